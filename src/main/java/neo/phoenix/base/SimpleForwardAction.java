/*
 * Forwards to a mapping forward whose name is looked up in the request parameters, then request
 * attributes, then the session.
 */
package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SimpleForwardAction extends AuthenticatedAction {
	
	public ActionForward performAuthenticated(ActionMapping mapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response) {
		String forward=request.getParameter("forward");
		if (forward==null)
			forward=(String)request.getAttribute("forward");
		if (forward==null)
			forward=(String)request.getSession().getAttribute("forward");
		// If all three lookups give null, the null name is passed on to findForward.
		return mapping.findForward(forward);
	}
}
