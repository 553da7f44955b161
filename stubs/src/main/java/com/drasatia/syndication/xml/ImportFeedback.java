// Stand-in for the content engine's API: the progress of an XML import, read by the status page.
package com.drasatia.syndication.xml;

import java.util.ArrayList;
import java.util.List;

public class ImportFeedback {
    private boolean mRunning;
    private boolean mStopped;
    private int mImported;
    private int mFailed;
    private final List<String> mMessages = new ArrayList<String>();

    public synchronized boolean isRunning() {
        return mRunning;
    }

    /** Asks the running import to stop after the object it is importing. */
    public synchronized void stop() {
        mStopped = true;
    }

    public synchronized boolean isStopped() {
        return mStopped;
    }

    /** The number of objects created or updated. */
    public synchronized int getImported() {
        return mImported;
    }

    /** The number of objects that could not be imported. */
    public synchronized int getFailed() {
        return mFailed;
    }

    public synchronized List<String> getMessages() {
        return new ArrayList<String>(mMessages);
    }

    synchronized void setRunning(boolean pRunning) {
        mRunning = pRunning;
    }

    synchronized void imported() {
        mImported++;
    }

    synchronized void failed(String pMessage) {
        mFailed++;
        mMessages.add(pMessage);
    }

    synchronized void message(String pMessage) {
        mMessages.add(pMessage);
    }
}
