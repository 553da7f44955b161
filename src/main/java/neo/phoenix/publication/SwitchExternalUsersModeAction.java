/*
 * Handles a POST that flips the person search form between the "unimport" mode and an empty mode,
 * then forwards through findSuccess.
 */
package neo.phoenix.publication;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.phoenix.person.PersonSearchForm;
import neo.util.StringUtil;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SwitchExternalUsersModeAction extends AuthenticatedAction {
	@Override
	public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) {
		if(isMethodNotAllowed(request, response, Arrays.asList("POST"))) return null;
		
		PersonSearchForm form = (PersonSearchForm) actionForm;
		// An empty mode becomes "unimport", and any other value, including "unimport" itself,
		// becomes the empty string.
		if (StringUtil.isEmpty(form.getMode()))
			form.setMode("unimport");
		else
			form.setMode("");
		return findSuccess(mapping, request);
	}
}
