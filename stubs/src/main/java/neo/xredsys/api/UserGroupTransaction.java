// Stand-in for the content engine's API: a locked user group.
package neo.xredsys.api;

public interface UserGroupTransaction extends UserGroup, IOTransaction {
    void setName(String pName);
    void setOwnerPublicationId(int pPublicationId);
    void setInitialMember(User pUser);
    void create() throws IllegalOperationException;
}
