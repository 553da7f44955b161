// Stand-in for the content engine's API: a mutex service that runs while it holds its service lock, and idles while another server holds it.
package neo.xredsys.api.services;

import neo.xredsys.api.IOAPI;
import neo.xredsys.api.ResourceLockManager;

public class SingleServerService extends MutexService {
    private String mServerName = "localhost";

    /** The holder this server takes the lock as. */
    public void setServerName(String pServerName) {
        mServerName = pServerName;
    }

    protected boolean startService() {
        ResourceLockManager locks = IOAPI.getAPI().getResourceLockManager();
        synchronized (locks) {
            if (!locks.getLocks(getServiceUri()).isEmpty()) {
                return false;
            }
            locks.acquire(getServiceUri(), mServerName);
            return true;
        }
    }

    protected void stopService() {
        if (isServiceRunning()) {
            IOAPI.getAPI().getResourceLockManager().release(getServiceUri());
        }
    }
}
