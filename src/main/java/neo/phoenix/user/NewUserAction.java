package neo.phoenix.user;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.access.GetRolesAction;
import neo.phoenix.person.PersonForm;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *  Action used when creating a new user
 */
public class NewUserAction extends GetRolesAction {

    /**
     * Resolves the tag structure and content type roles for a new user.
     *
     * @param   mapping        The ActionMapping used to select this instance.
     * @param   actionForm     The optional ActionForm bean for this request (if any).
     * @param   request        The HTTP request we are processing.
     * @param   response       The HTTP response we are creating.
     * @return                 Forward.
     */
    @Override
    public ActionForward performAuthenticated(
        ActionMapping  mapping,
        ActionForm     actionForm,
        HttpServletRequest  request,
        HttpServletResponse response) {

        PersonForm form = (PersonForm)actionForm;

        resolveTagStrucureRoles(form.getTagStructures(), null);
        resolveContentTypeRoles(form.getContentTypes(),  null, getPublication(request));
        return mapping.findForward("success");
    }

}
