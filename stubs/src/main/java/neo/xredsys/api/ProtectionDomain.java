// Stand-in for the content engine's API: the scope in which roles are held: a publication, section, content type or tag structure.
package neo.xredsys.api;

import java.io.Serializable;

public final class ProtectionDomain implements Serializable {
    private final String mType;
    private final int mPublicationId;
    private final String mContext;

    public ProtectionDomain(String pType, int pPublicationId, String pContext) {
        mType = pType;
        mPublicationId = pPublicationId;
        mContext = pContext;
    }

    public String getType() {
        return mType;
    }

    public int getPublicationId() {
        return mPublicationId;
    }

    public String getContext() {
        return mContext;
    }

    public boolean equals(Object pOther) {
        if (!(pOther instanceof ProtectionDomain)) {
            return false;
        }
        ProtectionDomain other = (ProtectionDomain) pOther;
        return mType.equals(other.mType) && mPublicationId == other.mPublicationId
            && mContext.equals(other.mContext);
    }

    public int hashCode() {
        return (mType.hashCode() * 31 + mPublicationId) * 31 + mContext.hashCode();
    }

    public String toString() {
        return mType + ":" + mPublicationId + ":" + mContext;
    }
}
