// Stand-in for the content engine's API: looks tag structures up by scheme and gives their protection domain.
package com.drasatia.classification;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import neo.xredsys.api.ProtectionDomain;

public class TaggingRegistry {
    public Iterable<URI> getTagSchemes() {
        List<URI> schemes = new ArrayList<>();
        for (TagStructure structure : TaggingStore.list()) {
            schemes.add(structure.getScheme());
        }
        return schemes;
    }

    public TagStructure getTagStructure(URI pScheme) {
        return TaggingStore.get(pScheme);
    }

    public ProtectionDomain getProtectionDomainFor(TagStructure pStructure) {
        return new ProtectionDomain("tagstructure", -1, pStructure.getScheme().toString());
    }
}
