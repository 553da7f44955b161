package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RestoreWorkItemAction extends AuthenticatedAction {

    public RestoreWorkItemAction() {
        super();
    }

    @Override
    public ActionForward performAuthenticated(
        ActionMapping mapping,
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response) {

		// A missing id parameter is passed on as null. A null item sends the request to
		// internal-error.
		WorkItem item = getWorkItemManager(request).getWorkItem(request.getParameter("id"));
		
		
		/* Item may be null, e.g. when the work item has been removed.
		 */
		if (item == null)
			return mapping.findForward("internal-error");
		else {
			
			getWorkItemManager(request).restoreWork(item);
			
			/* Note that we do not use any forward parameters supplied by the recovered
			 * workitem.
			 */ 
							
			request.setAttribute(item.getFormName(),item.getForm());
			// Returns the forward held by the work item, not one looked up from this mapping.
			return item.getForward();
		} 
			
    }
}
