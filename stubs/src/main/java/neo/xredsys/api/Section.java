// Stand-in for the content engine's API: a section of a publication.
package neo.xredsys.api;

import java.util.Collection;
import java.util.Set;

public interface Section extends ReferenceEntity {
    String getName();
    String getUniqueName();
    String getDirectoryName();
    String getSectionUrl();
    String getLayoutName();
    String getArticleLayoutName();
    int getLayoutId();
    int getArticleLayoutId();
    int getState();
    int getPriority();
    int getParentId();
    Section getParent();
    boolean isAgreementRequired();
    boolean getIsVirtualSource();
    boolean getInheritAccess();
    boolean isHidden();
    AgreementInfo getAgreementInfo();
    Type getType();
    Section[] getSubSections();
    ProtectionDomain getProtectionDomain();
    Set getParameterNameSet();
    String getParameter(String pName);
    Set getDeclaredParameterNameSet();
    String getDeclaredParameter(String pName);
    Collection<? extends Pool> getLists();
    Collection<? extends Pool> getInboxes();
    Collection<? extends Pool> getIndexPages();
}
