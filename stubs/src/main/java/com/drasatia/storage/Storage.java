// Stand-in for the content engine's API: the binary storage that article links point into.
package com.drasatia.storage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/** One storage per engine: every instance reads and writes the same in-memory resources. */
public class Storage {
    private static final Map<String, Resource> RESOURCES = new HashMap<String, Resource>();
    private static int sNext = 1;

    /** The resource stored at href, or null. The second argument is not used by the stand-in. */
    public Resource get(String pHref, Object pContext) {
        synchronized (RESOURCES) {
            return RESOURCES.get(pHref);
        }
    }

    /** Stores the data and returns the href that finds it again. */
    public String put(String pName, byte[] pData) {
        synchronized (RESOURCES) {
            String href = "/storage/" + sNext++ + "/" + pName;
            RESOURCES.put(href, new Resource(pData));
            return href;
        }
    }

    public static class Resource {
        private final byte[] mData;

        Resource(byte[] pData) {
            mData = pData;
        }

        public InputStream getData() {
            return new ByteArrayInputStream(mData);
        }
    }
}
