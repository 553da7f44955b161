package neo.phoenix.logon;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.ActionBase;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This is the action that handles the user logging off
 * the system. It just invalidates the session, it does
 * not invalidate any other session.
 *
 */
public class LogoffAction extends ActionBase {


  public ActionForward perform(ActionMapping mapping,
                               ActionForm actionForm,
                               HttpServletRequest request,
                               HttpServletResponse response) {
      LOGGER.debug("User logging off...");

      // With the "oracle" SSO provider and a container-authenticated user, status 470 is sent. A
      // failure to send is ignored, and the session is still invalidated below.
      if ("oracle".equals(System.getProperty("drasatia.sso.provider"))
          && request.getRemoteUser() != null) {
          try {
              response.sendError(470,
                                 "Oracle SSO");
          } catch (IOException ioe) {
              // Not much to do
          }
      }

    // The language is moved to the request before invalidation, so the page forwarded to can still
    // use it.
    if (request.getSession().getAttribute("language") != null) {
      request.setAttribute("language", request.getSession().getAttribute("language"));
    }
    request.getSession().invalidate();
    return mapping.findForward("success");
  }

}
