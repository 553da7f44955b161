/*
 * Handles a POST that makes the publication stored in the user's session rescan its layouts. It
 * forwards to success, or to database-error when anything in the rescan step throws.
 */
package neo.phoenix.publication;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.Publication;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ImportLayoutsAction extends AuthenticatedAction {
  public ActionForward performAuthenticated(
    ActionMapping mapping,
    ActionForm form,
    HttpServletRequest request,
    HttpServletResponse response) {

    // Only POST is accepted; for any other method null is returned, so Struts performs no forward.
    if (isMethodNotAllowed(request, response, Arrays.asList(new String[]{"POST"})))
      return null;

    try {
      IOAPI.getAPI().getObjectLoader();
      neo.xredsys.api.Publication publication =
        (neo.xredsys.api.Publication) request
          .getSession()
          .getAttribute("drasatia-publication");

      // Rescan the layouts of the publication in the session
      publication.scanPublicationLayouts();
    } catch (Exception e) {
      // Every exception ends here, including the NullPointerException raised when the session
      // holds no publication. It logs a one-line warning, logs the stack trace at debug level,
      // then forwards to database-error.
      LOGGER.warn("Error occured when updating publication: " + e);
      LOGGER.debug("Error detail", e);
      return mapping.findForward("database-error");
    }

    return mapping.findForward("success");
  }
}
