// Stand-in for the content engine's API: the locks services hold on shared resources, by service URI.
package neo.xredsys.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceLockManager {
    private final Map<String, List<ResourceLock>> mLocks = new HashMap<String, List<ResourceLock>>();

    ResourceLockManager(neo.xredsys.store.Store pStore) {
    }

    public synchronized List<ResourceLock> getLocks(String pServiceUri) {
        List<ResourceLock> locks = mLocks.get(pServiceUri);
        return locks == null ? new ArrayList<ResourceLock>() : new ArrayList<ResourceLock>(locks);
    }

    /** Records that a holder (a host running the service) has taken the service's lock; the lock's message names it. */
    public synchronized void acquire(String pServiceUri, String pHolder) {
        List<ResourceLock> locks = new ArrayList<ResourceLock>();
        locks.add(() -> pHolder);
        mLocks.put(pServiceUri, locks);
    }

    public synchronized void release(String pServiceUri) {
        mLocks.remove(pServiceUri);
    }
}
