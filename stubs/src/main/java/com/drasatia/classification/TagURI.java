// Stand-in for the content engine's API: a tag URI, <identifier>:<tag> or tag:<identifier>:<tag>, and its structure's scheme.
package com.drasatia.classification;

import java.net.URI;
import java.net.URISyntaxException;

public class TagURI {
    private final URI mScheme;

    public TagURI(URI pURI) throws URISyntaxException {
        if (!pURI.isOpaque()) {
            throw new URISyntaxException(pURI.toString(), "Not a tag URI");
        }
        String identifier = pURI.getScheme();
        String rest = pURI.getSchemeSpecificPart();
        int colon = rest.indexOf(':');
        if (identifier.equalsIgnoreCase("tag") && colon > 0) {
            identifier = rest.substring(0, colon);
            rest = rest.substring(colon + 1);
        }
        if (!ClassificationURIHelper.isValidIdentifier(identifier) || rest.isEmpty()) {
            throw new URISyntaxException(pURI.toString(), "Not a tag URI");
        }
        mScheme = URI.create(ClassificationURIHelper.TAG + identifier);
    }

    public URI getScheme() {
        return mScheme;
    }
}
