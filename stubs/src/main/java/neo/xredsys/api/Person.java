// Stand-in for the content engine's API: a person, with or without a logon.
package neo.xredsys.api;

public interface Person extends IOObject, Member, ReferenceEntity {
    String getFirstName();
    String getSurName();
    String getUserName();
    String getEmailAddress();
    String getAddress();
    String getPostNumber();
    String getPostPlace();
    String getDescription();
    String getPhoneMobile();
    String getPhonePrivate();
    String getPhoneWorkDirect();
    String getSourceName();
    String getSourceId();
    boolean isUser();
    UserGroup[] getUserGroups();
    Article[] getArticlesByRoleKeeper();
}
