// Stand-in for the content engine's API: a locked person.
package neo.xredsys.api;

public interface PersonTransaction extends Person, IOTransaction {
    void setFirstName(String pValue);
    void setSurName(String pValue);
    void setUserName(String pValue);
    void setEmailAddress(String pValue);
    void setAddress(String pValue);
    void setPostNumber(String pValue);
    void setPostPlace(String pValue);
    void setDescription(String pValue);
    void setPhoneMobile(String pValue);
    void setPhonePrivate(String pValue);
    void setPhoneWorkDirect(String pValue);
    void setPassword(String pValue);
    void setOwnerPublicationId(int pPublicationId);
    void create() throws IllegalOperationException;
}
