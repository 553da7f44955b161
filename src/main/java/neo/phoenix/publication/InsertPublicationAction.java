/*
 * Creates a new publication from a submitted PublicationForm plus files uploaded earlier into the
 * session. The publisher is matched by name, and the publication is inserted through
 * PublicationManager with the uploaded publication resources and the admin password. After that,
 * an uploaded section-parameter resource is stored on the new top section, and an uploaded content
 * file is imported on a background thread into the incoming section. Any exception returns to the
 * input page with a database error message; otherwise the request forwards to success while the
 * import may still be running.
 */
package neo.phoenix.publication;

import com.drasatia.syndication.xml.XMLImportConfiguration;
import com.drasatia.syndication.xml.XMLImporter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.nursery.GlobalBus;
import neo.phoenix.base.ActionBase;
import neo.xredsys.Publication;
import neo.xredsys.Publisher;
import neo.xredsys.Section;
import neo.xredsys.config.ServerConfig;
import neo.xredsys.content.PublicationManager;
import neo.xredsys.content.SectionManager;
import neo.xredsys.persistent.PersistentPublication;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Action class for inserting a publication
 */
public class InsertPublicationAction extends ActionBase {
  /**
   * Type path shared by the uploaded-resource key looked up below and the section resource name
   * built from it.
   */
  private static final String DRASATIA_SECTION_PARAMETER = "/drasatia/section-parameter";

  public ActionForward perform(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {

    // Non-POST requests get no forward.
    if (isMethodNotAllowed(request, response, Arrays.asList(new String[]{"POST"})))
      return null;

    PublicationForm fForm = (PublicationForm) form;
    PublicationManager pm = PublicationManager.getPublicationManager();
    Publication p = new PersistentPublication();

    p.setPublicationName(fForm.getName());

    try {
      List publishers = pm.getPublishers();
      // Linear scan by exact publisher name; if none matches, the publisher ID is left unset and
      // the insert still goes ahead.
      for (Object publisher1 : publishers) {
        Publisher publisher = (Publisher) publisher1;
        if (fForm.getPublisherName().equals(publisher.getName())) {
          p.setPublisherID(publisher.getPublisherID());
          break;
        }
      }

      // Resources are keyed by their type path, each value being the uploaded data; the admin
      // password travels in the same map under the key password.
      Map<String, Object> resources = getUploadedResources(request, "uploaded-publication-resource");
      resources.put("password", fForm.getAdminPassword());

      // The section and import steps below run only after this returns, and they read sections
      // from the inserted publication.
      pm.insertPublication(
        p,
        (ServerConfig) GlobalBus.lookupSafe("/ServerConfig"),
        resources);

      // The map is rebuilt from the general uploaded-resource session entries, a different prefix
      // from the publication resources used for insertion.
      resources = getUploadedResources(request, "uploaded-resource");
      // Uploaded section parameters are found under the type path prefixed with /0.
      String resourceName = "/0" + DRASATIA_SECTION_PARAMETER;
      if (resources.get(resourceName) != null) {
        Section s = p.getTopSection();
        // With top section ID 5, the stored name becomes section:/5 followed by the type path.
        String name = "section:/" + s.getSectionID() + DRASATIA_SECTION_PARAMETER;
        SectionManager.getSectionManager().getResourceManager().setResource(
          p,
          name,
          (byte[]) resources.get(resourceName));
      }

      resourceName = "/drasatia/content";
      if (resources.get(resourceName) != null) {
        final XMLImporter importer = new XMLImporter();
        XMLImportConfiguration config = new XMLImportConfiguration();
        config.setPublicationId(p.getPublicationID());
        config.setDefaultSectionId(p.getIncomingSection().getSectionID());
        config.setDefaultUserName(p.getPublicationName() + "_admin");
        // The import directory is the session ID, the platform file separator, then a fixed
        // subdirectory name; for example, session ABC123 gives ABC123/ followed by that name on
        // Unix.
        config.setImportDirectory(String.format("%s%s%s", request.getSession().getId(), File.separator, "drasatia"));
        // The feedback object is put in the session under feedback before the thread starts, next
        // to the thread itself stored below as importThread.
        request.getSession().setAttribute("feedback", importer.getImportFeedback());

        final byte[] data = (byte[]) resources.get(resourceName);
        final URI systemId = URI.create(resourceName);
        // The import runs on its own thread, so this request returns at once. Errors inside it are
        // only logged at debug level and never reach the error page.
        Thread t = new Thread(new Runnable() {
          public void run() {
            try {
              importer.importData(new ByteArrayInputStream(data), systemId, config);
            } catch (Exception e) {
              LOGGER.debug("Error occured in importData", e);
            }
          }
        }, "Import Content Thread");
        t.start();
        request.getSession().setAttribute("importThread", t);
      }
    } catch (Exception e) {
      LOGGER.warn("Error occured when inserting publication: " + e);
      LOGGER.debug("Error detail", e);
      ActionMessages errors = new ActionMessages();
      errors.add(
        "global",
        new ActionMessage("t.Error_Database", e));
      saveErrors(request, errors);
      return new ActionForward(mapping.getInput());
    }

    return mapping.findForward("success");
  }

  /**
   * Collects session attributes whose name starts with the prefix and a colon, such as
   * uploaded-resource:/x. Each such attribute is a map whose type and data entries become one key
   * and value of the result. Two entries with the same type keep whichever the enumeration reaches
   * last, and with no match the map is empty.
   */
  private Map<String, Object> getUploadedResources(HttpServletRequest pRequest, String pResource) {
    Map<String, Object> resources = new HashMap<>();
    Enumeration e = pRequest.getSession().getAttributeNames();
    while (e.hasMoreElements()) {
      String name = (String) e.nextElement();
      if (name.startsWith(pResource + ":")) {
        Map<String, Object> resource = (Map) pRequest.getSession().getAttribute(name);
        resources.put((String) resource.get("type"), resource.get("data"));
      }
    }
    return resources;
  }
}
