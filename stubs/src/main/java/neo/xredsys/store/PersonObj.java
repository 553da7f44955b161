// Stand-in for the content engine's API: a person or user, and its transaction.
package neo.xredsys.store;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import neo.xredsys.acl.Role;
import neo.xredsys.api.Article;
import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.ProtectionDomain;
import neo.xredsys.api.UserGroup;
import neo.xredsys.api.UserTransaction;

public class PersonObj extends Obj implements UserTransaction {

    PersonObj(Store pStore, int pId) {
        super(pStore, Store.PERSON, pId);
    }

    public String getName() {
        String first = getFirstName();
        String sur = getSurName();
        return ((first == null ? "" : first) + " " + (sur == null ? "" : sur)).trim();
    }

    public String getFirstName() {
        return cur().s("firstName");
    }

    public String getSurName() {
        return cur().s("surName");
    }

    public String getUserName() {
        return cur().s("userName");
    }

    public String getEmailAddress() {
        return cur().s("email");
    }

    public String getAddress() {
        return cur().s("address");
    }

    public String getPostNumber() {
        return cur().s("postNumber");
    }

    public String getPostPlace() {
        return cur().s("postPlace");
    }

    public String getDescription() {
        return cur().s("description");
    }

    public String getPhoneMobile() {
        return cur().s("phoneMobile");
    }

    public String getPhonePrivate() {
        return cur().s("phonePrivate");
    }

    public String getPhoneWorkDirect() {
        return cur().s("phoneWorkDirect");
    }

    public String getSourceName() {
        return cur().s("source");
    }

    public String getSourceId() {
        return cur().s("sourceId");
    }

    public boolean isUser() {
        String userName = getUserName();
        return userName != null && userName.length() > 0;
    }

    public UserGroup[] getUserGroups() {
        List groups = mStore.views(Store.USER_GROUP, mStore.groupsOf(Store.PERSON + ":" + mId));
        return (UserGroup[]) groups.toArray(new UserGroup[groups.size()]);
    }

    public Article[] getArticlesByRoleKeeper() {
        List articles = mStore.views(Store.ARTICLE, mStore.find(Store.ARTICLE, a -> ArticleObj.keepers(a).contains(mId)));
        return (Article[]) articles.toArray(new Article[articles.size()]);
    }

    public Article[] getArticles() {
        return getArticlesByRoleKeeper();
    }

    public Collection getFriendlyPublicationIds() {
        return new ArrayList(Store.ids(mStore.require(Store.PUBLICATION, getOwnerPublicationId()), "friendly"));
    }

    public Map<ProtectionDomain, List<Role>> getRoles() {
        return mStore.rolesOf(mStore.memberships(Store.PERSON + ":" + mId));
    }

    public void refresh() {
        // a view reads the stored person on every call
    }

    public void setFirstName(String pValue) {
        set("firstName", pValue);
    }

    public void setSurName(String pValue) {
        set("surName", pValue);
    }

    public void setUserName(String pValue) {
        set("userName", pValue);
    }

    public void setEmailAddress(String pValue) {
        set("email", pValue);
    }

    public void setAddress(String pValue) {
        set("address", pValue);
    }

    public void setPostNumber(String pValue) {
        set("postNumber", pValue);
    }

    public void setPostPlace(String pValue) {
        set("postPlace", pValue);
    }

    public void setDescription(String pValue) {
        set("description", pValue);
    }

    public void setPhoneMobile(String pValue) {
        set("phoneMobile", pValue);
    }

    public void setPhonePrivate(String pValue) {
        set("phonePrivate", pValue);
    }

    public void setPhoneWorkDirect(String pValue) {
        set("phoneWorkDirect", pValue);
    }

    public void setPassword(String pValue) {
        set("password", pValue);
    }

    public void setOwnerPublicationId(int pPublicationId) {
        set("pub", pPublicationId);
    }

    protected void beforeWrite() throws IllegalOperationException {
        String userName = mDraft.s("userName");
        if (userName != null && userName.length() > 0
            && mStore.first(Store.PERSON, p -> userName.equals(p.s("userName")) && p.i("id") != mId) != null) {
            throw new IllegalOperationException("The user name " + userName + " is taken");
        }
        if (!mDraft.containsKey("pub")) {
            throw new IllegalOperationException("A person needs an owner publication");
        }
        mDraft.put("modified", new Date());
    }

    protected void onDelete() {
        for (neo.xredsys.store.Rec group : mStore.groupsOf(Store.PERSON + ":" + mId)) {
            GroupObj.changeMembers(mStore, group.i("id"), "users", mId, false);
        }
    }

    boolean checkPassword(String pPassword) {
        return pPassword != null && pPassword.equals(cur().s("password"));
    }
}
