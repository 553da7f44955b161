package neo.phoenix.userGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AbstractSearchForm;
import neo.phoenix.base.AuthenticatedAction;
import neo.phoenix.base.WorkItem;
import neo.util.StringUtil;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.IOTransaction;
import neo.xredsys.api.UserGroup;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class for deleting the user groups selected in a search form.
 * The selected items are keys of the form "name:pubId".
 */
public class DeleteUserGroupsAction extends AuthenticatedAction {


    /**
     * Deletes the selected user groups.
     * If some of the groups are in use or not accessible and deletion has not
     * been confirmed, a warning forward is returned instead.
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

        AbstractSearchForm form = (AbstractSearchForm)actionForm;
        // Check if there exists a saved search form

        String parentId = request.getParameter("parentWorkItemId");
        if (!StringUtil.isEmpty(parentId)) {
            WorkItem item = super.getWorkItemManager(request).getWorkItem(parentId);
            if (item.getForm() instanceof AbstractSearchForm) {
                form = (AbstractSearchForm)item.getForm();
            }
        }
        ArrayList allObjects = new ArrayList();
        HashSet   usedObjects = new HashSet();
        HashSet   access  = new HashSet();

        findObjects(form, request, allObjects, usedObjects, access);

        boolean used = false;
        if (!StringUtil.isEmpty(request.getParameter("deleteUsed"))) {
            used = true;
        }
        boolean possible = StringUtil.getBoolean(request.getParameter("deletePossible"));

        // If this parameter is true, the user has got a dialog asking for confirmation.
        boolean confirmed = StringUtil.getBoolean(request.getParameter("isConfirmed"));

        HashSet deleteSet = new HashSet();
        ArrayList nonDeleted = new ArrayList();

        if ((possible && usedObjects.size() == 0) ||
            confirmed) {
            // Delete the accessible objects, used ones only if deletePossible is set
            Iterator i = allObjects.iterator();
            IOObject next = null;
            while (i.hasNext()) {
                next = (IOObject)i.next();
                if (!access.contains(next)) {
                    if (!usedObjects.contains(next) ||
                        (usedObjects.contains(next) && possible)) {
                        if (deleteObject(next)) {
                            deleteSet.add(new Integer(next.getId()));
                        }
                    }
                    else {
                        nonDeleted.add(next);
                    }
                }
                else {
                    nonDeleted.add(next);
                }
            }
            List searchResult = (List)request.getSession().getAttribute("neo.phoenix.usergroup.SearchResult");
            if (searchResult != null) {
                ArrayList deleteList = new ArrayList();
                i = searchResult.iterator();
                UserGroup match = null;
                while (i.hasNext()) {
                    match = (UserGroup)i.next();
                    if (deleteSet.contains(match.getName())) {
                        deleteList.add(match);
                    }
                }
            }
            // Clear search result
            request.getSession().setAttribute("neo.phoenix.usergroup.SearchResult",new ArrayList());
            // Clear selected items
            form.clearSelectedItems();
            if (nonDeleted != null && nonDeleted.size() > 0) {
                request.setAttribute("nonDeletedItems",nonDeleted);
            }
            return (super.findSuccess(mapping, request));
        }
        // Otherwise ask if the objects should be deleted
        request.setAttribute("used", new Boolean(usedObjects.size() > 0));
        request.setAttribute("access", new Boolean(access.size() > 0));
        return (mapping.findForward("warning"));
    }

    private void findObjects(AbstractSearchForm  form,
                             HttpServletRequest  request,
                             ArrayList           objects,
                             HashSet             used,
                             HashSet             access) {
        Set selectedItems = form.getSelectedItems();
        Iterator i = selectedItems.iterator();
        String key = null;
        UserGroup next = null;
        int index = 0;
        String name = null;
        int pubId = 0;
        while (i.hasNext()) {
            key = i.next().toString();
            index = key.indexOf(":");
            name = key.substring(0, index);
            pubId = Integer.parseInt(key.substring(index + 1));
            next = getAPI().getObjectLoader().getUserGroup(name, pubId);
            objects.add(next);
            if (!isEmpty(next)) {
                used.add(next);
            }
            if (!super.getAccessChecker(request).isGlobalPublicationAdmin(next.getOwnerPublicationId())) {
                access.add(next);
            }
        }
    }

    private boolean isEmpty(UserGroup group) {
        if (group.getUserGroupMembers().size() == 0 &&
            group.getUserMembers().size() == 1) {
            return true;
        }
        else {
            return false;
        }
    }

    private boolean deleteObject(IOObject object) {
        IOTransaction trans = null;
        try {
            trans = object.lock();
            trans.delete();
            return true;
        }
        catch (Exception e) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Error when deleting object with id "+object.getId()+" and type "+object.getObjectType());
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("StackTrace:",e);
            }
            return false;
        }
        finally {
            if (trans != null && trans.isLocked()) {
                try {
                    trans.release();
                }
                catch (Exception e) {
                	e.printStackTrace();
                }
            }
        }
    }
}
