// Stand-in for the content engine's API: an in-memory cache service.
package neo.util.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import neo.nursery.AbstractNurseryService;

public class Cache extends AbstractNurseryService {
    private final Map<Object, Object> mEntries = new ConcurrentHashMap<Object, Object>();

    public void put(Object pKey, Object pValue) {
        mEntries.put(pKey, pValue);
    }

    /** @return the cached value, or null when there is none. */
    public Object get(Object pKey) {
        return mEntries.get(pKey);
    }

    public void remove(Object pKey) {
        mEntries.remove(pKey);
    }

    public int getSize() {
        return mEntries.size();
    }

    public void flushCache() {
        mEntries.clear();
    }
}
