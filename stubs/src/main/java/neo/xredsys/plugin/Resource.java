// Stand-in for the content engine's API: a resource a plugin offers, e.g. ("action", "drasatia", <action class>, <hook class>).
package neo.xredsys.plugin;

public class Resource {
    private final String mType;
    private final String mArea;
    private final String mName;
    private final String mUri;

    public Resource(String pType, String pArea, String pName, String pUri) {
        mType = pType;
        mArea = pArea;
        mName = pName;
        mUri = pUri;
    }

    public String getArea() {
        return mArea;
    }

    public String getUri() {
        return mUri;
    }

    /** @return whether this resource has every non-null field of the pattern. */
    boolean isLike(Resource pPattern) {
        return (pPattern.mType == null || pPattern.mType.equals(mType))
               && (pPattern.mArea == null || pPattern.mArea.equals(mArea))
               && (pPattern.mName == null || pPattern.mName.equals(mName))
               && (pPattern.mUri == null || pPattern.mUri.equals(mUri));
    }

    public String toString() {
        return "Resource(" + mType + ", " + mArea + ", " + mName + ", " + mUri + ")";
    }
}
