// Stand-in for the content engine's API: creates and lists tag structures.
package com.drasatia.classification;

import java.net.URI;
import java.util.List;

public class TaggingBackend {
    private static final ClassificationURIHelper HELPER = new ClassificationURIHelper();

    public TagStructure createTagStructure(URI pScheme, String pName, String pDescription) {
        if (!HELPER.isValidTagScheme(pScheme.toString())) {
            throw new ClassificationException("'" + pScheme + "' is not a valid tag scheme");
        }
        return TaggingStore.create(pScheme, pName, pDescription);
    }

    public List<TagStructure> getTagStructures() {
        return TaggingStore.list();
    }
}
