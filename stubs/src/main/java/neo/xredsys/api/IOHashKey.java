// Stand-in for the content engine's API: the key of an object: type, id and owner publication.
package neo.xredsys.api;

import java.io.Serializable;

public class IOHashKey implements Serializable {
    private final int mType;
    private final int mId;
    private final int mPublicationId;

    public IOHashKey(int pType, int pId, int pPublicationId) {
        mType = pType;
        mId = pId;
        mPublicationId = pPublicationId;
    }

    public int getObjectType() {
        return mType;
    }

    public int getObjectId() {
        return mId;
    }

    public int getPublicationId() {
        return mPublicationId;
    }

    public IOHashKey setObjectType(int pType) {
        return new IOHashKey(pType, mId, mPublicationId);
    }

    public boolean equals(Object pOther) {
        if (!(pOther instanceof IOHashKey)) {
            return false;
        }
        IOHashKey other = (IOHashKey) pOther;
        return mType == other.mType && mId == other.mId && mPublicationId == other.mPublicationId;
    }

    public int hashCode() {
        return (mType * 31 + mId) * 31 + mPublicationId;
    }

    public String toString() {
        return mType + ":" + mId + ":" + mPublicationId;
    }
}
