// Stand-in for the content engine's API: who holds the lock of an object.
package neo.xredsys.api;

import neo.xredsys.store.Store;

public class LockManager {
    private final Store mStore;

    LockManager(Store pStore) {
        mStore = pStore;
    }

    /** Whether the transaction still holds its lock (false once released or broken). */
    public boolean isActive(IOTransaction pTransaction) {
        IOObject object = (IOObject) pTransaction;
        return mStore.lockHolder(object.getObjectType(), object.getId()) == pTransaction;
    }

    /** The lock of an object (an IOObject or IOHashKey), or null when it is not locked. */
    public LockInfo getLockInfoFromIdentifier(Object pObject) {
        IOHashKey key = pObject instanceof IOHashKey ? (IOHashKey) pObject : ((IOObject) pObject).getHashKey();
        final String holder = mStore.lockedBy(key.getObjectType(), key.getObjectId());
        return holder == null ? null : () -> holder;
    }

    public void breakLock(IOObject pObject) {
        mStore.breakLock(pObject.getObjectType(), pObject.getId());
    }
}
