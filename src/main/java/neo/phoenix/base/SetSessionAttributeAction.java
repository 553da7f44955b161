/*
 * Stores the request parameters "attribute" and "value" as one session entry, then returns the
 * success forward.
 */
package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SetSessionAttributeAction extends AuthenticatedAction {
	
	public ActionForward performAuthenticated(ActionMapping mapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response) {
		
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Setting "+request.getParameter("attribute")+" to "+request.getParameter("value"));
		
		// Key and value are the raw request strings; an existing session attribute under the same
		// key is overwritten.
		request.getSession().setAttribute(request.getParameter("attribute"),request.getParameter("value"));
		
		return findSuccess(mapping,request);
	}
}
