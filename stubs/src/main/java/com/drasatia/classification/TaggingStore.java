// Stand-in for the content engine's API: the in-memory tag structures shared by the registry and the backend.
package com.drasatia.classification;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TaggingStore {
    private static final Map<URI, TagStructure> STRUCTURES = new HashMap<>();

    private TaggingStore() {
    }

    static synchronized TagStructure get(URI pScheme) {
        return STRUCTURES.get(pScheme);
    }

    static synchronized TagStructure create(URI pScheme, String pName, String pDescription) {
        if (STRUCTURES.containsKey(pScheme)) {
            throw new ClassificationException("The tag structure '" + pScheme + "' already exists");
        }
        TagStructure structure = new TagStructure(pScheme, pName, pDescription);
        STRUCTURES.put(pScheme, structure);
        return structure;
    }

    static synchronized boolean remove(TagStructure pStructure) {
        return STRUCTURES.remove(pStructure.getScheme(), pStructure);
    }

    static synchronized List<TagStructure> list() {
        List<TagStructure> result = new ArrayList<>(STRUCTURES.values());
        result.sort(Comparator.comparing(TagStructure::getName, String.CASE_INSENSITIVE_ORDER)
            .thenComparing(pStructure -> pStructure.getScheme().toString()));
        return result;
    }
}
