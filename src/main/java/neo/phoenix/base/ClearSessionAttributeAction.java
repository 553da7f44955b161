/*
 * Removes the session attribute named by the request's "attribute" parameter and continues through
 * findSuccess.
 */
package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ClearSessionAttributeAction extends AuthenticatedAction {
 
	public ActionForward performAuthenticated( 
			ActionMapping mapping,
			ActionForm 	actionForm,
			HttpServletRequest 	request,
			HttpServletResponse	response) {
		
		// Under the servlet API, removing a name that is not bound changes nothing.
		request.getSession().removeAttribute( request.getParameter( "attribute" ) );
		
		return findSuccess( mapping, request );
	}
 }
