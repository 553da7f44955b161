/*
 * Removes the user group named by the request's name and pubIdOfGroup parameters from the person
 * form, then forwards to success.
 */
package neo.phoenix.person;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.xredsys.api.UserGroup;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Removes a user group from the person form.
 */
public class RemoveUserGroupAction extends AuthenticatedAction {

	public ActionForward performAuthenticated(
		ActionMapping mapping,
		ActionForm actionForm,
		HttpServletRequest request,
		HttpServletResponse response) {

		PersonForm form = (PersonForm) actionForm;
		String name = request.getParameter("name");
		// A missing or non-numeric pubIdOfGroup makes parseInt throw NumberFormatException, and
		// nothing here catches it.
		int pubId = Integer.parseInt(request.getParameter("pubIdOfGroup"));
		// The group is looked up by its name together with the publication id.
		UserGroup group = getAPI().getObjectLoader().getUserGroup(name, pubId);
		form.removeUserGroup(group);

		return findSuccess(mapping, request);
	}
}
