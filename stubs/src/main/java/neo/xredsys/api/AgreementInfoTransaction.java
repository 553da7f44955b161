// Stand-in for the content engine's API: a locked agreement.
package neo.xredsys.api;

public interface AgreementInfoTransaction extends AgreementInfo, IOTransaction {
    void setAgreementType(int pTypeId);
    void setAgreementInfo(String pText);
    void setDescription(String pText);
    void create() throws IllegalOperationException;
}
