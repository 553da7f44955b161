// Stand-in for the content engine's API: the entry point to the engine.
package neo.xredsys.api;

import neo.xredsys.store.Store;

public class IOAPI {
    private static IOAPI sInstance;

    private final ObjectLoader mObjectLoader;
    private final ObjectFactory mObjectFactory;
    private final ObjectUpdater mObjectUpdater;
    private final RelationLoader mRelationLoader;
    private final RelationUpdater mRelationUpdater;
    private final LockManager mLockManager;
    private final TypeManager mTypeManager;
    private final ResourceLockManager mResourceLockManager;
    private final ProfileLoader mProfileLoader;

    private IOAPI(Store pStore) {
        mObjectLoader = new ObjectLoader(pStore);
        mObjectFactory = new ObjectFactory(pStore);
        mObjectUpdater = new ObjectUpdater(pStore);
        mRelationLoader = new RelationLoader(pStore);
        mRelationUpdater = new RelationUpdater(pStore);
        mLockManager = new LockManager(pStore);
        mTypeManager = new TypeManager(pStore);
        mResourceLockManager = new ResourceLockManager(pStore);
        mProfileLoader = new ProfileLoader(pStore);
    }

    public static synchronized IOAPI getAPI() {
        if (sInstance == null) {
            sInstance = new IOAPI(Store.get());
        }
        return sInstance;
    }

    public ObjectLoader getObjectLoader() {
        return mObjectLoader;
    }

    public ObjectFactory getObjectFactory() {
        return mObjectFactory;
    }

    public ObjectUpdater getObjectUpdater() {
        return mObjectUpdater;
    }

    public RelationLoader getRelationLoader() {
        return mRelationLoader;
    }

    public RelationUpdater getRelationUpdater() {
        return mRelationUpdater;
    }

    public LockManager getLockManager() {
        return mLockManager;
    }

    public TypeManager getTypeManager() {
        return mTypeManager;
    }

    public ResourceLockManager getResourceLockManager() {
        return mResourceLockManager;
    }

    public ProfileLoader getProfileLoader() {
        return mProfileLoader;
    }
}
