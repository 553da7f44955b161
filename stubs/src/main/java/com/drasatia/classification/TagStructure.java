// Stand-in for the content engine's API: a tag structure (scheme tag:<identifier>, name, description) holding a tree of tags.
package com.drasatia.classification;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TagStructure {
    private final URI mScheme;
    private final String mName;
    private final String mDescription;
    private final Tag mRoot = new Tag();

    TagStructure(URI pScheme, String pName, String pDescription) {
        mScheme = pScheme;
        mName = pName;
        mDescription = pDescription;
    }

    public URI getScheme() {
        return mScheme;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public void delete() {
        if (!TaggingStore.remove(this)) {
            throw new ClassificationException("The tag structure '" + mScheme + "' does not exist");
        }
    }

    public synchronized int getChildrenCount(boolean pRecursive) {
        return mRoot.count(pRecursive);
    }

    /** Creates the missing tags along a path of names from the top; returns how many it created. */
    public synchronized int addTags(List<String> pPath) {
        int created = 0;
        Tag parent = mRoot;
        for (String name : pPath) {
            Tag child = parent.mChildren.get(name);
            if (child == null) {
                child = new Tag();
                parent.mChildren.put(name, child);
                created++;
            }
            parent = child;
        }
        return created;
    }

    private static final class Tag {
        private final Map<String, Tag> mChildren = new LinkedHashMap<>();

        int count(boolean pRecursive) {
            int count = mChildren.size();
            if (pRecursive) {
                for (Tag child : mChildren.values()) {
                    count += child.count(true);
                }
            }
            return count;
        }
    }
}
