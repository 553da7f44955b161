// Stand-in for the content engine's API: a publication.
package neo.xredsys.api;

import java.io.InputStream;
import java.util.List;
import java.util.Vector;

public interface Publication extends IOObject {
    String getName();
    String getFeature(String pName);
    ProtectionDomain getProtectionDomain();
    Section getRootSection();
    List getSectionLayouts();
    List getArticleLayouts();
    Vector getSections();
    List getResourceNames();
    InputStream getResourceAsStream(String pName);
    void scanPublicationLayouts() throws Exception;
}
