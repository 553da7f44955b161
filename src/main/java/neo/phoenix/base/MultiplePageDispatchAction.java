package neo.phoenix.base;

import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.util.StringUtil;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * <code>MultiplePageDispatchAction</code> is an action that simply forwards to the right place, or
 * returns errors if the fields that should be validated were not filled correctly.
 */
public class MultiplePageDispatchAction extends AuthenticatedAction {
   /**
    * <code>performAuthenticated</code> method validates the form of an authenticated user and
    * forwards according to the submit button.
    *
    * @param actionMapping  The mapping for the action.
    * @param actionForm     The form.
    * @param servletRequest The request.
    * @param servletResponse The response.
    * @return               The forward to the possible input, the error or the success.
    */
   public ActionForward performAuthenticated(
      ActionMapping actionMapping,
      ActionForm actionForm,
      HttpServletRequest servletRequest,
      HttpServletResponse servletResponse
   ) {
      // we always have a multiple page form, so we can cast it very easily.  However, we
      // better do some sort of a test for that ;-)
      
      if (!(actionForm instanceof MultiplePageFormInterface)){
          LOGGER.error("A MultiplePageDispatchAction MUST be configured with a form that implements MultiplePageFormInterface.");
      }
      
      MultiplePageFormInterface form = (MultiplePageFormInterface) actionForm;
      
      if (LOGGER.isDebugEnabled()) {
         LOGGER.debug("Validating MultiplePageForm");
      }

      ActionMessages actionErrors = form.validate(actionMapping, servletRequest);

      // without a submit button there is nowhere to go; report a global error.
      if (form.getSubmitButton() == null){
          if (actionErrors == null)
              actionErrors = new ActionErrors();
          actionErrors.add("global", new ActionMessage("none"));
      }
      
      // if the form generated errors, return right now, by forwarding to the validation input
      if (actionErrors != null && !actionErrors.isEmpty()) {
         saveErrors(servletRequest, actionErrors);
         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Validation resulted in " + actionErrors.size() + " errors:");
            for( Iterator iterator = actionErrors.get(); iterator.hasNext();){
                ActionMessage error = (ActionMessage) iterator.next();
                LOGGER.debug(
                   "Validation error: " + error.getKey() + "."
                );
            }
         }
         return getInputActionForward(actionMapping, form);
      }

      // if we are here, then the form is OK.
      if (LOGGER.isDebugEnabled()) {
         LOGGER.debug(
            "Validation succeeded.  Forwarding action to: " + form.getSubmitButton()
         );
      }
      // check if this is an external reference.  All submit buttons that are NOT listed in the
      // mapping's parameter are external.
      boolean external = true;
      if (!StringUtil.isEmpty(actionMapping.getParameter())) {
         StringTokenizer tokens = new StringTokenizer(actionMapping.getParameter());
         while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            if (token.equals(form.getSubmitButton())) {
               external = false;
            }
         }
      }

      // if the form's submit button starts with "action:", then let's forward to the sub-action
      // immediately, without storing a work item.
      if (form.getSubmitButton().startsWith("action:")) {
         external = false;
         String action = form.getSubmitButton().substring(form.getSubmitButton().indexOf(":") + 1);
         servletRequest.setAttribute(
            "successOverride",
            getInputActionForward(actionMapping, form)
         );
         return new ActionForward(action);
      }

      if (form.getSubmitButton().startsWith("redirect:")) {
         external = false;
         ActionForward forward = redirect(form, servletRequest);
         return forward;
      }

      // If the submit button is external, store the form as a work item so that this page can
      // be reentered.
      if (external && form instanceof WorkItemForm) {
            if (((WorkItemForm) form).createWorkItem()) {
               if (LOGGER.isDebugEnabled())
                  LOGGER.debug("Creates work item of form " + form + " SubmitButton is:" + form.getSubmitButton());
               String id = getWorkItemManager(servletRequest).storeWork(actionMapping, (WorkItemForm)form, getInputActionForward(actionMapping, form));
               servletRequest.setAttribute("ParentWorkItem", id);
            } else if (LOGGER.isDebugEnabled())
               LOGGER.debug("Did not create workitem of form " + form);
      }

      // a submit button starting with "external:" is a redirect to another page of this application.
      if (form.getSubmitButton().startsWith("external:")) {

         ActionForward forward = redirect(form, servletRequest);

         return forward;
      } else {
         // if there is a preconfigured forward for the button, use it.  If not, report an error
         // and return to the input.

         // keep the last input page
         servletRequest.setAttribute("inputPage", this.getInputActionForward(actionMapping, form) );

         ActionForward forward = actionMapping.findForward(form.getSubmitButton());
         if (forward == null) {
            if (actionErrors == null)
               actionErrors = new ActionErrors();
            actionErrors.add("global", new ActionError("e.missing_object_type"));
            saveErrors(servletRequest, actionErrors);
            forward = getInputActionForward(actionMapping, form);
         }
         return forward;
      }
   }

   private ActionForward redirect(MultiplePageFormInterface form, HttpServletRequest servletRequest) {
      String action = form.getSubmitButton().substring(form.getSubmitButton().indexOf(":") + 1);
      // the address is a path from this application's root, never another host taken from the request
      action = "/" + action.replaceFirst("^[\\s/\\\\]+", "");

      String delimiter = "?";
      if(action.indexOf("?") > 0)
         delimiter = "&";
      if (!StringUtil.isEmpty((String)servletRequest.getAttribute("ParentWorkItem")))
         action += delimiter + "parentWorkItemId=" + servletRequest.getAttribute("ParentWorkItem");
      ActionForward forward = new ActionForward(action);
      forward.setRedirect(true);

      return forward;

   }

   /**
    * <code>getInputActionForward</code> returns the forward to the input page or action that is connected
    * to the form passed to this method.
    * @param actionMapping The action mapping to find the forward to the input in.
    * @param form          The form in question.  If the form has either <code>getValidateInput()</code> or
    *                      <code>getValidateInputAction()</code> set, then a forward will be created from
    *                      this.
    * @return              The forward, or the "internal-error" forward if no input is defined.
    */
   private ActionForward getInputActionForward(
      ActionMapping actionMapping,
      MultiplePageFormInterface form
   ) {
      if (form.getValidateInput() != null) {
         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(
               "Returning mapping to form's input page: " + form.getValidateInput()
            );
         }
         return actionMapping.findForward(form.getValidateInput());
      } else if (form.getValidateInputAction() != null) {
         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(
               "Returning mapping to form's input action: " + form.getValidateInputAction()
            );
         }
         return new ActionForward(form.getValidateInputAction());
      } else {
         LOGGER.error(
            "Falling back to error page, because no input page is defined in form that was submitted to " + actionMapping.getPath()
         );
         return actionMapping.findForward("internal-error");
      }
   }
}
