/*
 * Deletes one user group named by the "name" request parameter in the current publication, then
 * drops it from the group search result kept in the session. A group with members is only deleted
 * once the request carries confirm=true. Any failure in the lookup, locking or deleting sends the
 * user to the error page with the exception message.
 */
package neo.phoenix.userGroup;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.util.StringUtil;
import neo.xredsys.api.UserGroup;
import neo.xredsys.api.UserGroupTransaction;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 *  Action for deleting a user group
 */
public class DeleteGroupAction extends AuthenticatedAction {


    /**
     * Deletes the user group, asking for confirmation first if it has members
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
        String name = request.getParameter("name");
        int    pubId = getPublication(request).getId();
        try {
            UserGroup group = getAPI().getObjectLoader().getUserGroup(name, pubId);
            // A group is only treated as empty with no member groups and at most one user member.
            // For example, 0 groups and 1 user is deleted at once, while 0 groups and 2 users asks
            // for confirmation first.
            if (group.getUserGroupMembers().size() > 0 ||
                group.getUserMembers().size() > 1) {
                String confirm = request.getParameter("confirm");
                if (StringUtil.isEmpty(confirm) || !confirm.equals("true")) {
                    // The name is passed on to the "unconfirmed" view, and only a later request
                    // with confirm exactly "true" passes this check.
                    request.setAttribute("name", name);
                    return (mapping.findForward("unconfirmed"));
                }
            }
            UserGroupTransaction trans = (UserGroupTransaction)group.lock();
            // The release sits in finally so the lock is given back even when delete throws.
            try {
                trans.delete();
            }
            finally {
                if (trans.isLocked()) {
                    trans.release();
                }
            }
            try {
                // The session list is copied before removal, and the copy replaces it. If the
                // attribute is missing, the ArrayList constructor throws a NullPointerException,
                // which the inner catch absorbs, so the deletion still counts as a success.
                List searchResult = new ArrayList((List)request.getSession().getAttribute("neo.phoenix.usergroup.SearchResult"));
                searchResult.remove(group);
                request.getSession().setAttribute("neo.phoenix.usergroup.SearchResult", searchResult);
            }
            catch (Exception e) {
            	e.printStackTrace();
                LOGGER.warn("Could not remove deleted group from searchresult"+e);
            }
        }
        catch (Exception e) {
            LOGGER.warn("Error when deleting usergroup with name "+name+" in publication with id "+pubId+" "+e);
            LOGGER.error("Details:",e);
            // The exception message fills the "e.Message_x" template shown on the error page.
            ActionMessages errors = new ActionMessages();
            errors.add("global", new ActionMessage("e.Message_x", e.getMessage()));
            saveErrors(request, errors);
            return mapping.findForward("display-error");
        }

        return mapping.findForward("success");
    }
}
