/*
 * Handles a POST that applies the reader and editor flags of a UserRoleForm to one user across the
 * listed publications. For each publication it reads which of the two roles the user holds now,
 * compares them with what the form asks for, and adds or removes only the difference through the
 * relation updater. On success the user name and the submitted roles are put back on the request,
 * where UserRoleForm.reset picks up the user name. On any exception an error is saved and the
 * input page is shown again.
 */
package neo.phoenix.publication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.nursery.GlobalBus;
import neo.phoenix.base.ActionBase;
import neo.xredsys.acl.ACLManager;
import neo.xredsys.acl.Role;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Publication;
import neo.xredsys.api.RelationUpdater;
import neo.xredsys.api.User;
import neo.xredsys.content.PublicationManager;

import org.apache.commons.collections.CollectionUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class UserRoleAction extends ActionBase {
    /**
     * These are the only role names this action checks or grants. Both lists are merged into the
     * set of managed roles, so any other role the user holds is left untouched.
     */
    private static final List<String> WRITE_ROLES = Arrays.asList("editor");
    private static final List<String> READ_ROLES = Arrays.asList("reader");
    /**
     * The services are looked up once per action instance, when it is constructed, and not on each
     * request.
     */
    private final ObjectLoader mObjectLoader = IOAPI.getAPI().getObjectLoader();
    private final RelationUpdater mRelationUpdater = IOAPI.getAPI().getRelationUpdater();
    private final ACLManager mACLManager = (ACLManager) GlobalBus.lookupSafe("/neo/io/managers/ACLManager");
    private final PublicationManager mPublicationManager = (PublicationManager) GlobalBus.lookupSafe("/neo/io/managers/PublicationManager");

    @Override
    public ActionForward execute(ActionMapping pActionMapping, ActionForm pActionForm, HttpServletRequest pRequest,
            HttpServletResponse pResponse) {
    	if (isMethodNotAllowed(pRequest, pResponse, Arrays.asList("POST")))
			return null;
			
        UserRoleForm form = (UserRoleForm) pActionForm;

        try {
            String userName = form.getUserName();
            User user = mObjectLoader.getUser(userName);

            int userPublicationId = user.getOwnerPublicationId();

            UserRoleForm.PublicationRole[] roles = form.getPublicationRoles();
            
            for (UserRoleForm.PublicationRole publicationRole : roles) {
                // get publication from publication id
                int publicationId = publicationRole.getPublicationId();
                Publication publication = mObjectLoader.getPublicationById(publicationId);

                // Get current roles for user and publication
                Set<String> allRoles = new HashSet<String>();
                allRoles.addAll(READ_ROLES);
                allRoles.addAll(WRITE_ROLES);

                List<String> currentRoles = new ArrayList<String>();
                for (String roleName : allRoles) {
	                if (mObjectLoader.hasRole(user, publication, roleName)) {
	                    currentRoles.add(roleName);
	                }
                }

                // Get roles to assign
                List<String> newRoles = new ArrayList<String>();
                if (publicationRole.isWrite()) {
                    newRoles.addAll(WRITE_ROLES);
                }
                if (publicationRole.isRead()) {
                    newRoles.addAll(READ_ROLES);
                }

                // Compute difference
                Collection<String> rolesToAdd = CollectionUtils.subtract(newRoles, currentRoles);
                // With current [reader] and only write set, new is [editor], so editor is added
                // and reader removed. Sending the same flags again gives two empty deltas and
                // makes no updates.
                Collection<String> rolesToRemove = CollectionUtils.subtract(currentRoles, newRoles);

                // Add the publication as a friendly publication of the user's own publication
                // when a role on it is being granted.
                if (publicationId != userPublicationId && !rolesToAdd.isEmpty() && !user.getFriendlyPublicationIds().contains(publicationId)) {
                    mPublicationManager.addFriendlyId(userPublicationId, publicationId);
                }

                // Now do a delta update to active roles
                for (String roleName: rolesToAdd) {
                    // Roles are resolved by name in the "section" context and applied to the
                    // publication's protection domain.
                    Role role = mACLManager.getRole(roleName, "section");

                    mRelationUpdater.addMemberToProtectionDomain(user, publication.getProtectionDomain(), role);
                }
                for (String roleName: rolesToRemove) {
                    Role role = mACLManager.getRole(roleName, "section");

                    mRelationUpdater.removeMemberFromProtectionDomain(user, publication.getProtectionDomain(), role);
                }

            }
            // UserRoleForm.reset reads this attribute, so a form reset on the forwarded request
            // shows this user's roles.
            pRequest.setAttribute("userName", userName);
            pRequest.setAttribute("roles", roles);
            return pActionMapping.findForward("success");
        } catch (Exception e) {
            // Changes already made for earlier publications in the loop stay in place; the user
            // sees only the generic e.user_role message.
            LOGGER.error("Error in assigning role to user", e);

            ActionMessages actionMessages = new ActionMessages();
            actionMessages.add("global", new ActionMessage("e.user_role"));
            saveErrors(pRequest, actionMessages);
        }
        return pActionMapping.getInputForward();
    }
}
