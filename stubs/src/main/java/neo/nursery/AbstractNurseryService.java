// Stand-in for the content engine's API: base of bus services, keeping their state, enabled flag, message and description.
package neo.nursery;

import org.apache.log4j.Logger;

public abstract class AbstractNurseryService implements NurseryService {
    private static final Logger LOGGER = Logger.getLogger(AbstractNurseryService.class);

    private enum State { CONSTRUCTED, RUNNING, IDLE, FAILED, STOPPED, SHUTDOWN_FAILED }

    private volatile State mState = State.CONSTRUCTED;
    private volatile String mMessage = "The service has not been started";
    private boolean mEnabled = true;
    private String mDescription;

    /**
     * Starts the service through {@link #startService()}: running when it returns true, idle when
     * it returns false, failed when it throws. A disabled service is not started.
     */
    public final void doStartService() throws Exception {
        if (!mEnabled) {
            mMessage = "The service is not enabled";
            return;
        }
        try {
            if (startService()) {
                mState = State.RUNNING;
                mMessage = null;
            } else {
                mState = State.IDLE;
                mMessage = "The service cannot be started right now";
            }
        } catch (Exception e) {
            mState = State.FAILED;
            mMessage = "Starting the service failed: " + e;
            throw e;
        }
    }

    public final void doStopService() {
        try {
            stopService();
            mState = State.STOPPED;
            mMessage = "The service has been stopped";
        } catch (Exception e) {
            LOGGER.error("Stopping " + getClass().getName() + " failed", e);
            mState = State.SHUTDOWN_FAILED;
            mMessage = "Stopping the service failed: " + e;
        }
    }

    /** @return false when the service cannot run right now and stays idle. */
    protected boolean startService() throws Exception {
        return true;
    }

    protected void stopService() throws Exception {
    }

    public boolean isServiceRunning() {
        return mState == State.RUNNING;
    }

    public boolean isServiceIdle() {
        return mState == State.IDLE;
    }

    public boolean isServiceFailed() {
        return mState == State.FAILED;
    }

    public boolean isServiceStopped() {
        return mState == State.STOPPED;
    }

    public boolean isServiceShutdownFailed() {
        return mState == State.SHUTDOWN_FAILED;
    }

    public boolean isServiceEnabled() {
        return mEnabled;
    }

    public void setServiceEnabled(boolean pEnabled) {
        mEnabled = pEnabled;
    }

    public String getServiceMessage() {
        return mMessage;
    }

    public String getServiceDescription() {
        return mDescription;
    }

    public void setServiceDescription(String pDescription) {
        mDescription = pDescription;
    }
}
