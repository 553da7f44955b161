package neo.phoenix.base;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Hook that is called around the processing of an authenticated action.
 */
public interface ActionHook {

  /**
   * Initializes the hook with the servlet context.
   */
  void init(ServletContext servletContext);

  /**
   * This method is called before the action processes the request.
   * @return the forward to use instead of processing the action, or null
   */
  ActionForward beforeAction(
      AuthenticatedAction action, ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response);

  /**
   * This method is called after the action has processed the request.
   */
  void afterAction(
      AuthenticatedAction action, ActionMapping mapping, ActionForm form, ActionForward actionforward,
      HttpServletRequest request, HttpServletResponse response);
}
