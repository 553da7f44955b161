// Stand-in for the content engine's API: a user group, and its transaction.
package neo.xredsys.store;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.User;
import neo.xredsys.api.UserGroup;
import neo.xredsys.api.UserGroupTransaction;

/** A group's id is the hash of the name it was created with. */
public class GroupObj extends Obj implements UserGroupTransaction {

    GroupObj(Store pStore, int pId) {
        super(pStore, Store.USER_GROUP, pId);
    }

    public Obj fresh() {
        super.fresh();
        mDraft.put("users", new LinkedHashSet<Integer>());
        mDraft.put("groups", new LinkedHashSet<Integer>());
        return this;
    }

    public String getName() {
        return cur().s("name");
    }

    public UserGroup[] getUserGroups() {
        List groups = mStore.views(Store.USER_GROUP, mStore.groupsOf(Store.USER_GROUP + ":" + mId));
        return (UserGroup[]) groups.toArray(new UserGroup[groups.size()]);
    }

    public Collection getUserGroupMembers() {
        return members("groups", Store.USER_GROUP);
    }

    public Collection getUserMembers() {
        return members("users", Store.PERSON);
    }

    private Collection members(String pField, int pType) {
        Set<Integer> ids = Store.ids(cur(), pField);
        return mStore.views(pType, mStore.find(pType, r -> ids.contains(r.i("id"))));
    }

    public void setName(String pName) {
        set("name", pName);
    }

    public void setOwnerPublicationId(int pPublicationId) {
        set("pub", pPublicationId);
    }

    public void setInitialMember(User pUser) {
        Set<Integer> users = Store.ids(mDraft, "users");
        users.add(pUser.getId());
        set("users", users);
    }

    protected int newId() throws IllegalOperationException {
        return mDraft.s("name").hashCode();
    }

    protected void beforeWrite() throws IllegalOperationException {
        String name = mDraft.s("name");
        if (name == null || name.length() == 0) {
            throw new IllegalOperationException("A user group needs a name");
        }
        boolean creating = !mStore.isActive(this);
        if (mStore.first(Store.USER_GROUP, g -> g.i("id") == mId ? creating : name.equals(g.s("name"))) != null) {
            throw new IllegalOperationException("A user group named " + name + " exists already");
        }
    }

    protected void onDelete() {
        for (Rec group : mStore.groupsOf(Store.USER_GROUP + ":" + mId)) {
            changeMembers(mStore, group.i("id"), "groups", mId, false);
        }
    }

    /** Adds or removes a member id in a group's "users" or "groups" without a lock. */
    public static void changeMembers(Store pStore, int pGroupId, String pField, int pMemberId, boolean pAdd) {
        synchronized (pStore) {
            Rec group = pStore.require(Store.USER_GROUP, pGroupId).copy();
            Set<Integer> ids = Store.ids(group, pField);
            if (pAdd) {
                ids.add(pMemberId);
            }
            else {
                ids.remove(pMemberId);
            }
            group.put(pField, ids);
            pStore.write(Store.USER_GROUP, group);
        }
    }
}
