// Stand-in for the content engine's API: the pool of XML parsers that imports share.
package com.drasatia.syndication.xml;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Builder;

/** Holds engine.import.parsers parsers (system property, default 2); an import waits for a free one. */
public class SAXReaderPool {
    private static final SAXReaderPool INSTANCE = new SAXReaderPool(Integer.getInteger("engine.import.parsers", 2));

    private final List<Builder> mFree = new ArrayList<Builder>();
    private final int mSize;
    private int mWaiting;

    private SAXReaderPool(int pSize) {
        mSize = pSize;
        for (int i = 0; i < pSize; i++) {
            mFree.add(new Builder());
        }
    }

    public static SAXReaderPool getInstance() {
        return INSTANCE;
    }

    /** The number of free parsers. */
    public synchronized int getCurrentSize() {
        return mFree.size();
    }

    /** The number of parsers the pool holds. */
    public synchronized int getQueueSize() {
        return mSize;
    }

    public synchronized int getWaitingThreads() {
        return mWaiting;
    }

    synchronized Builder take() throws InterruptedException {
        mWaiting++;
        try {
            while (mFree.isEmpty()) {
                wait();
            }
        }
        finally {
            mWaiting--;
        }
        return mFree.remove(mFree.size() - 1);
    }

    synchronized void give(Builder pBuilder) {
        mFree.add(pBuilder);
        notifyAll();
    }
}
