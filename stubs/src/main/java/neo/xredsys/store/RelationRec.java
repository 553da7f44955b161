// Stand-in for the content engine's API: a relation between two objects, with a role.
package neo.xredsys.store;

import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IORelation;

public class RelationRec implements IORelation {
    private final IOHashKey mLeft;
    private final IOHashKey mRight;
    private final String mRole;

    public RelationRec(IOHashKey pLeft, IOHashKey pRight, String pRole) {
        mLeft = pLeft;
        mRight = pRight;
        mRole = pRole;
    }

    public IOHashKey getLeft() {
        return mLeft;
    }

    public IOHashKey getRight() {
        return mRight;
    }

    public Object getAttribute(String pName) {
        return "role".equals(pName) ? mRole : null;
    }
}
