/*
 * Removes an uploaded resource, named by the resource request parameter, from the session under
 * both the general and the publication upload prefixes. When the general entry keeps its bytes on
 * disk rather than in the map, its file is deleted first. Forwards to success in every case, even
 * with no parameter.
 */
package neo.phoenix.publication;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action removing an uploaded resource from session scope
 */
public class RemoveResourceFromSessionScopeAction extends Action {

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
      throws IOException {
    // Uploaded files live in a directory named after the session ID, a relative path resolved
    // against the process working directory.
    File binariesDirectory = new File(request.getSession().getId());
    String type =
      request.getParameter("resource");

    if (type != null) {
      Map resource = (Map)request.getSession()
      .getAttribute("uploaded-resource:" + type);

      // A general entry without a data key has its bytes in a file named after its type;
      // deleteQuietly ignores a missing file or a failed delete. Only the general entry is checked
      // for a file.
      if (resource != null && !resource.containsKey("data"))
        FileUtils.deleteQuietly(
          new File(binariesDirectory, (String)resource.get("type")));

      // Both prefixes are removed whichever of them holds the entry; removing an absent attribute
      // has no effect.
      request.getSession()
        .removeAttribute("uploaded-publication-resource:" + type);
      request.getSession()
        .removeAttribute("uploaded-resource:" + type);
    }

    return mapping.findForward("success");
  }
}
