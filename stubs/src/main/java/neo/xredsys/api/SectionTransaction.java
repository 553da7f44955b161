// Stand-in for the content engine's API: a locked section.
package neo.xredsys.api;

import java.util.Properties;

public interface SectionTransaction extends Section, IOTransaction {
    void setName(String pValue);
    void setSectionUrl(String pValue);
    void setDirectoryName(String pValue);
    void setUniqueName(String pValue);
    void setState(int pValue);
    void setPriority(int pValue);
    void setParent(Section pParent);
    void setInheritAccess(boolean pValue);
    void setHidden(boolean pValue);
    void setSectionLayout(Layout pLayout);
    void setArticleLayout(Layout pLayout);
    void setOwnerPublicationId(int pPublicationId);
    void setVirtualSource(boolean pValue);
    void setAgreementRequired(boolean pValue);
    void setAgreementId(int pId);
    int getAgreementId();
    void setParameters(Properties pParameters);
    void create() throws IllegalOperationException;
}
