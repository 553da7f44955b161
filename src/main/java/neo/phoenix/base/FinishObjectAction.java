package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <code>FinishObjectAction</code> finishes an object form and restores its parent work item.
 */
public class FinishObjectAction extends AuthenticatedAction {
   /**
    * <code>performAuthenticated</code> method restores the parent work item of the object form
    * for an authenticated user, if there is one.
    *
    * @param actionMapping  The mapping for the action.
    * @param actionForm     The form.
    * @param servletRequest The request.
    * @param servletResponse The response.
    * @return               The forward to the possible parent.
    */
   public ActionForward performAuthenticated(
      ActionMapping actionMapping,
      ActionForm actionForm,
      HttpServletRequest servletRequest,
      HttpServletResponse servletResponse
   ) {
      ObjectForm childForm = (ObjectForm) actionForm;
      WorkItem item = getWorkItemManager(servletRequest).getWorkItem(
         childForm.getParentWorkItemId()
      );
      if (item != null) {
         getWorkItemManager(servletRequest).restoreWork(item);
         servletRequest.setAttribute(item.getFormName(), item.getForm());
         return item.getForward();
      } else {
         // the work item could not be found.  Go to the success forward.
         return actionMapping.findForward("success");
      }
   }
}
