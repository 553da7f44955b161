/*
 * Handles the main menu parameters request. It returns the mapping's "success" forward without
 * reading the form or the request, so the result never depends on them.
 */
package neo.phoenix.mainmenu;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MainMenuParametersAction extends AuthenticatedAction {

	/**
	 * @see neo.phoenix.base.AuthenticatedAction#performAuthenticated(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)
	 */
	public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm,
		HttpServletRequest request, HttpServletResponse response) {
		
		// No error path exists, so every call gets this same forward.
		return mapping.findForward("success");
	}
}
