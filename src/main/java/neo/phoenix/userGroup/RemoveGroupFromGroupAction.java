package neo.phoenix.userGroup;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.xredsys.api.UserGroup;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Removes a member group from the user group form
 */
public class RemoveGroupFromGroupAction extends AuthenticatedAction {


    /**
     * Gets values from request, retrieves the user group from db,
     * removes it from the form and returns the page again

     * @param   mapping        The ActionMapping used to select this instance.
     * @param   actionForm     The optional ActionForm bean for this request (if any).
     * @param   request        The HTTP request we are processing.
     * @param   response       The HTTP response we are creating.
     */
    @Override
    public ActionForward performAuthenticated(ActionMapping  mapping,
                                              ActionForm     actionForm,
                                              HttpServletRequest  request,
                                              HttpServletResponse response) {
        try {
            UserGroupForm form = (UserGroupForm)actionForm;

            String groupName   = request.getParameter("groupName");
            String pubParam = request.getParameter("pubId");
            int pubId = getPublication(request).getId();
            if (pubParam != null) {
                try {
                    pubId = Integer.parseInt(pubParam);
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            UserGroup toRemove = getAPI().getObjectLoader().getUserGroup(groupName, pubId);
            form.removeUserGroup(toRemove);
        }
        catch (Exception e) {
            LOGGER.warn("Error while removing person from usergroup "+e);
            LOGGER.error("Details:",e);
        }
        
        return findSuccess(mapping, request);
    }
}
