/*
 * Action for new-object pages: it copies a ParentWorkItem request attribute into a ChildForm's
 * parent work item id, then returns the success forward.
 */
package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BasicNewObjectAction extends AuthenticatedAction {

    @Override
    public ActionForward performAuthenticated(
        ActionMapping mapping, 
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response) 
    {
        // Transfer ParentWorkItem from the request to the action form
        
        if (actionForm != null && actionForm instanceof ChildForm) {
            // The attribute must hold a String. Without it, or for a form that is not a ChildForm,
            // the form is left as it is.
            String parentId = (String) request.getAttribute("ParentWorkItem");
            if (parentId != null) {
                request.setAttribute("ParentWorkItem", parentId);
                ((ChildForm) actionForm).setParentWorkItemId(parentId);
            }            
        }
        
        return mapping.findForward("success");
    }
}
