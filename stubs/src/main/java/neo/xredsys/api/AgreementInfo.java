// Stand-in for the content engine's API: the agreement text of a section.
package neo.xredsys.api;

public interface AgreementInfo {
    int getId();
    String getAgreementInfo();
    int getAgreementType();
    IOTransaction lock() throws IllegalOperationException;
}
