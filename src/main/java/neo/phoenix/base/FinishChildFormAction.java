package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <code>FinishChildFormAction</code> finishes child forms and returns their parents.
 * <p/>
 * Checks if there is work to restore.  If not, it returns the default success-page.  If there is
 * work pending, it lets the parent form accept the child form and restores the work item.
 */
public class FinishChildFormAction extends AuthenticatedAction {
   /**
    * <code>performAuthenticated</code> method finishes the child form for an authenticated user
    * and restores the parent work item, if there is one.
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
      ChildForm childForm = (ChildForm) actionForm;
      WorkItem item = getWorkItemManager(servletRequest).getWorkItem(
         childForm.getParentWorkItemId()
      );
      if (item != null) {
         LOGGER.debug(
            "Finishing user choice, restoring work item " + childForm.getParentWorkItemId()
         );

         // work item exists.  Now, what to do with its form?
         if (item.getForm() instanceof ParentForm) {
            // It is a parent form.  Let the parent form accept the childform.
            ((ParentForm)item.getForm()).acceptChildForm(childForm);
         }
         getWorkItemManager(servletRequest).restoreWork(item);
         servletRequest.setAttribute(item.getFormName(), item.getForm());

         return findForward(item, actionMapping, servletRequest);
      } else {
         // the work item could not be found.  Go to the success forward.
         return findSuccess(actionMapping, servletRequest);
      }
   }

   /**
    * <code>findForward</code> method returns the forward where the input page of the work item will
    * be reused.
    * @param item           The workitem forwarding to some child form.
    * @param actionMapping  The action mapping.
    * @param servletRequest The request.
    * @return               The forward stored in the work item.
    */
   protected ActionForward findForward(
      WorkItem item,
      ActionMapping actionMapping,
      HttpServletRequest servletRequest
   ) {
      return item.getForward();
   }
}
