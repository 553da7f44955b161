package neo.phoenix.base;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.logon.LogonManager;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Category;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Base for the Struts actions here. Struts calls execute, which only forwards to perform, so
 * subclasses override perform.
 */
public class ActionBase extends Action {

  protected final Category LOGGER = Category.getInstance(this.getClass());
  public static final String INTERNAL_ERROR = "internal-error";
  public static final String DATABASE_ERROR = "database-error";

  /**
   * Performs the action processing for this request
   *
   * @param mapping The ActionMapping used to select this instance
   * @param form    The ActionForm for this request (if any)
   * @param request The servlet request we are processing
   * @return null; subclasses return their ActionForward
   */
  public ActionForward perform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response)
      throws IOException, ServletException {
    // Subclasses override this; a null forward makes Struts take no forward.
    return null;
  }

  /**
   * Delegates to {@link #perform}.
   */
  @Override
  public ActionForward execute(
      ActionMapping actionMapping, ActionForm actionForm,
      HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
    return perform(actionMapping, actionForm, httpServletRequest, httpServletResponse);
  }

  /**
   * Convenience method to retrieve the logon manager.
   *
   * @return Instance of LogonManager
   */
  public LogonManager getLogonManager(HttpServletRequest request) {
    return LogonManager.getInstance(request);
  }


  /**
   * Convenience method for the common approach of returning an error if a particular method is not allowed for this
   * action.
   *
   * @param pHttpServletRequest
   * @param pAllowedMethods
   * @return True if the method is not allowed
   */
  public boolean isMethodNotAllowed(HttpServletRequest pHttpServletRequest, HttpServletResponse pHttpServletResponse,
      List<String> pAllowedMethods) {
    // Throws IllegalArgumentException on a null or empty list. This also keeps
    // getAllowedMethodsName from cutting a too-short string.
    Validate.notEmpty(pAllowedMethods, "Allowed methods may not be empty or null");
    // Exact, case-sensitive match against the request method.
    if (!pAllowedMethods.contains(pHttpServletRequest.getMethod())) {
      // Set before sendError, because the response is committed after it. A 405 reply must carry
      // the Allow header.
      pHttpServletResponse.setHeader("Allow", getAllowedMethodsName(pAllowedMethods));
      try {
        pHttpServletResponse.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
      } catch (IOException e) {
        // Still returns true: the 405 was attempted and the caller should stop.
        LOGGER.error("Exception while writing response", e);
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Joins the methods, for example ["GET", "POST"] gives "GET, POST". Needs a non-empty list, or
   * setLength gets -2 and throws.
   */
  private String getAllowedMethodsName(List<String> pAllowedMethods) {
    // create "X, Y, " string
    StringBuilder allowedMethodNames = new StringBuilder();
    for (String allowedMethod : pAllowedMethods) {
      allowedMethodNames.append(allowedMethod);
      allowedMethodNames.append(", ");
    }
    // remove last ", "
    allowedMethodNames.setLength(allowedMethodNames.length() - 2);
    return allowedMethodNames.toString();
  }

}
