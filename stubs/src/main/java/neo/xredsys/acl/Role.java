// Stand-in for the content engine's API: a named role of a role type (section, publication, contenttype, ...).
package neo.xredsys.acl;

import java.io.Serializable;

public final class Role implements Serializable {
    private final String mName;
    private final String mType;

    public Role(String pName, String pType) {
        mName = pName;
        mType = pType;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public boolean equals(Object pOther) {
        return pOther instanceof Role && mName.equals(((Role) pOther).mName);
    }

    public int hashCode() {
        return mName.hashCode();
    }

    public String toString() {
        return mName;
    }
}
