// Stand-in for the content engine's API: a service meant to run on one server at a time, guarded by a resource lock.
package neo.xredsys.api.services;

import neo.nursery.AbstractNurseryService;

public abstract class MutexService extends AbstractNurseryService {
    private String mServiceUri;
    private int mValidateInterval = 1;

    /** @return the URI of the resource lock the running server holds. */
    public String getServiceUri() {
        return mServiceUri;
    }

    public void setServiceUri(String pServiceUri) {
        mServiceUri = pServiceUri;
    }

    /** @return the minutes between tries to start while idle. */
    public int getValidateInterval() {
        return mValidateInterval;
    }

    public void setValidateInterval(int pValidateInterval) {
        mValidateInterval = pValidateInterval;
    }
}
