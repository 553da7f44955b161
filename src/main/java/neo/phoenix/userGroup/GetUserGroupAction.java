/*
 * Loads a user group and fills the user group form for display or editing. The group is named by
 * the request's "name" parameter, in the publication given by "pubId" or otherwise the current
 * one. The group is locked for editing unless the form is read only. User members go into the form
 * as hash keys and member groups as group objects. After that, rights, tag structure roles,
 * content type roles and global roles are resolved. Lookup and other failures return the
 * "display-error" forward with a message, before any role work is done.
 */
package neo.phoenix.userGroup;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.access.GetRolesAction;
import neo.util.StringUtil;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.UserGroup;
import neo.xredsys.api.UserGroupTransaction;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Action for getting user group from db and present with form
 */
public class GetUserGroupAction extends GetRolesAction {

    /**
     * Loads the user group, locks it unless read only and fills the form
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

        UserGroupForm form = (UserGroupForm)actionForm;
        UserGroup userGroup = null;

        try {
            String name          = request.getParameter("name");
            Collection              users;
            Collection              usergroups;
            Iterator                i;
            // Try to find pubId
            String pubParam = request.getParameter("pubId");
            // The current publication is the default. A parsable pubId parameter overrides it,
            // while an unparsable one such as "abc" is only logged, and the current publication id
            // stays.
            int pubId = getPublication(request).getId();
            if (pubParam != null && pubParam.length() > 0) {
                try {
                    pubId = Integer.parseInt(pubParam);
                }
                catch (Exception e) {
                    LOGGER.info("Error when parsing pubId"+e);
                }
            }
            boolean readOnly = StringUtil.getBoolean(request.getParameter("readOnly"));

            try {
                userGroup = IOAPI.getAPI().getObjectLoader().getUserGroup(name,pubId);
            }
            catch (NoSuchObjectException nsoe) {
                ActionMessages errors = new ActionMessages();
                // A missing group gets its own message key, unlike the generic "e.Message_x" used
                // by the outer catch.
                errors.add("global", new ActionMessage("e.NoSuchObjectException"));
                super.saveErrors(request, errors);
                return mapping.findForward("display-error");
            }
            
            // A lock is taken when editing is wanted, or when roles are to be edited even in
            // read-only mode.
            if (!readOnly || StringUtil.getBoolean(form.getEditRoles())) {
                try {
                    UserGroupTransaction tx = (UserGroupTransaction)lockObject(request,userGroup);
                }
                catch (Exception e) {
                    // If locking fails and the request holds no lock on this group's key, the form
                    // falls back to read only. If a lock for the key is already held, the form
                    // stays editable.
                    if (super.getLockedObject(request, userGroup.getHashKey()) == null) {
                        readOnly = true;
                        if (LOGGER.isInfoEnabled()) {
                            LOGGER.info("Error when locking object "+e);
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("StackTrace:",e);
                            }
                        }
                    }
                }
            }
            form.setReadOnly(String.valueOf(readOnly));
            form.setName(userGroup.getName());
            // The name and newName fields both start as the current name.
            form.setNewName(userGroup.getName());
            form.setPubId(""+pubId);
            users = userGroup.getUserMembers();

            i = users.iterator();
            IOObject object;
            IOHashKey key;
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Finds usermembers of group "+name);
            }
            while (i.hasNext()) {

                object = (IOObject)i.next();
                key = object.getHashKey();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("    UserMember:"+key);
                }
                form.addUser(key);
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("No more usermembers of group "+name);
            }
            // Member groups are added as whole UserGroup objects, unlike user members, which are
            // added as hash keys.
            usergroups = userGroup.getUserGroupMembers();

            i = usergroups.iterator();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Finds groupmembers of group "+name);
            }
            while (i.hasNext()) {
                object = (IOObject)i.next();
                key = object.getHashKey();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("    GroupMember:"+key);
                }
                form.addUserGroup((UserGroup)object);
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("No more groupmembers of group "+name);
            }
        }
        catch (Exception e) {
            LOGGER.warn("Error getting object:"+e,e);
            LOGGER.debug("details: ",e);
            ActionMessages errors = new ActionMessages();
            errors.add("global", new ActionMessage("e.Message_x", e.getMessage()));
            super.saveErrors(request, errors);
            return mapping.findForward("display-error");
        }
        // Set rights
        setRights(form, userGroup,  request);
        // Get accesschecker and set content type and tagStructure access
        if (super.getAccessChecker(request).isPublicationAdmin()) {
            resolveTagStrucureRoles(form.getTagStructures(), userGroup);
        }
        // Content type roles and global roles use the current publication's id, not the pubId
        // parsed from the request.
        int pubId = getPublication(request).getId();
        if (super.getAccessChecker(request).isGlobalPublicationAdmin(pubId)) {
            resolveContentTypeRoles(form.getContentTypes(),  userGroup, getPublication(request));
        }
        setGlobalRoles(form, userGroup,  pubId);
        return mapping.findForward("success");
    }
}
