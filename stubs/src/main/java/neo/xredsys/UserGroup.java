// Stand-in for the content engine's API: a user group as the group DAO finds it.
package neo.xredsys;

public class UserGroup {
    private final int mId;
    private final int mOwnerPublicationId;

    public UserGroup(int pId, int pOwnerPublicationId) {
        mId = pId;
        mOwnerPublicationId = pOwnerPublicationId;
    }

    public int getId() {
        return mId;
    }

    public int getOwnerPublicationId() {
        return mOwnerPublicationId;
    }
}
