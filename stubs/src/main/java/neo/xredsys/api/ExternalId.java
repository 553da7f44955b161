// Stand-in for the content engine's API: the id an object has in the system it was exported from.
package neo.xredsys.api;

import java.net.URI;
import java.net.URISyntaxException;

/** A source (the exporting publication) and the object's id there, as the URI external://source/sourceId. */
public class ExternalId {
    private static final String SCHEME = "external";

    private final String mSource;
    private final String mSourceId;

    public ExternalId(String pSource, String pSourceId) {
        mSource = pSource;
        mSourceId = pSourceId;
    }

    public static ExternalId valueOf(URI pURI) {
        String path = pURI.getPath();
        if (!SCHEME.equals(pURI.getScheme()) || pURI.getAuthority() == null || path == null || path.length() < 2) {
            throw new IllegalArgumentException("Not an external id: " + pURI);
        }
        return new ExternalId(pURI.getAuthority(), path.substring(1));
    }

    public String getSource() {
        return mSource;
    }

    public String getSourceId() {
        return mSourceId;
    }

    public URI toURI() {
        try {
            return new URI(SCHEME, mSource, "/" + mSourceId, null, null);
        }
        catch (URISyntaxException e) {
            throw new IllegalArgumentException("No external id for " + mSource + " " + mSourceId, e);
        }
    }
}
