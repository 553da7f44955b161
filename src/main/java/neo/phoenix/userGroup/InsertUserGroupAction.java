/*
 * Creates a new user group named in the form, owned by the current publication, with the
 * requesting user as its initial member. If a group with that name already exists, or creation
 * fails, the errors are saved and the input page is shown again. On success the browser is
 * redirected to the "success" path with the group's name and publication id, so that page can load
 * the new group.
 */
package neo.phoenix.userGroup;

import java.security.AccessControlException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.UserGroup;
import neo.xredsys.api.UserGroupTransaction;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *  Action for inserting a new usergroup
 */
public class InsertUserGroupAction extends AuthenticatedAction {


    /**
     * Creates the user group unless one with the same name already exists
     * and redirects to the success forward
     *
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
        ActionErrors errors = new ActionErrors();
        int            pubId = getPublication(request).getId();
        UserGroupForm  form  = (UserGroupForm)actionForm;

        try {
            UserGroup exists = null;
            // A failed lookup is swallowed and counts as the group not existing, so creation is
            // attempted.
            try {
                exists = IOAPI.getAPI().getObjectLoader().getUserGroup(form.getName(), pubId);
            }
            catch (Exception e) {}
            if (exists != null) {
                errors.add("global", new ActionError("t.Error_Usergroup_already_exists"));
            }
            else {
                // The factory's new group is locked to get a transaction, and its fields are set
                // before create().
                UserGroupTransaction userGroup = (UserGroupTransaction)IOAPI.getAPI().getObjectFactory().createUserGroup().lock();
                userGroup.setName(form.getName());
                userGroup.setOwnerPublicationId(pubId);
                userGroup.setInitialMember(getUser(request));
                userGroup.create();
    
                if (userGroup.isLocked()) {
                    userGroup.release();
                }
            }
        }
            
        catch (Exception e) {
            // Access control failures are rethrown to the caller. Every other exception becomes a
            // form error.
            if (e instanceof AccessControlException) {
                throw (AccessControlException)e;    
            }

            LOGGER.warn("Error creating person:"+e);
            LOGGER.debug("details: ",e);
            errors.add("global",new ActionError("neo.phoenix.person.error.database",e));
        }
        if (!errors.isEmpty()) {
            saveErrors(request, errors);
            return new ActionForward(mapping.getInput());
        }
        ActionForward result = mapping.findForward("success");
        String parentWorkItemId = form.getParentWorkItemId();
        // The name is URL-encoded as UTF-8. For example, "Team A" with pubId 3 becomes
        // "...?name=Team+A&pubId=3". The parentWorkItemId is appended without encoding.
        String redirectURL      = result.getPath()+"?name="+java.net.URLEncoder.encode(form.getName(), java.nio.charset.StandardCharsets.UTF_8)+"&pubId="+pubId;
        if (parentWorkItemId != null) {
            redirectURL += "&parentWorkItemId="+parentWorkItemId;
        }
        // The second argument makes this a redirect rather than a forward.
        result = new ActionForward(redirectURL, true);
        return result;
    }

}
