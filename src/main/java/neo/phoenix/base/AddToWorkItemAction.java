/*
 * Finishes a user choice by giving the submitted child form to the parent form of the work item
 * named by the "workItemId" parameter, then forwards to success. The hand-over only happens when
 * that work item holds a ParentForm.
 */
package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action hands the submitted child form to the parent form of a work item
 *
 */
public class AddToWorkItemAction extends AuthenticatedAction {

  @Override
  public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
      HttpServletResponse response) {
    ChildForm childForm = (ChildForm) actionForm;

    String id = request.getParameter("workItemId");
    WorkItem item = getWorkItemManager(request).getWorkItem(id);

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("Finishing user choice, restoring work item " + id);
    }

    if (item.getForm() instanceof ParentForm) {

      ParentForm parentForm = (ParentForm) item.getForm();
      parentForm.acceptChildForm(childForm);
    }

    // The selection is cleared after the parent has accepted the child form, so the next search
    // starts without the earlier choices.
    if (childForm instanceof AbstractSearchForm) {
      AbstractSearchForm form = (AbstractSearchForm) childForm;
      form.clearSelectedItems();
    }

    return (findSuccess(mapping, request));
  }
}
