/*
 * Turns a submitted form's pressed button into the Struts forward registered under that same name,
 * so each button on a page can lead to its own configured target.
 */
package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.util.StringUtil;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ForwardAction extends ActionBase {
   public ForwardAction() {
      super();
   }

   public ActionForward perform(
      ActionMapping actionMapping,
      ActionForm actionForm,
      HttpServletRequest servletRequest,
      HttpServletResponse servletResponse
   ) {
      SubmittableForm form = (SubmittableForm) actionForm;
      if (StringUtil.isEmpty(form.getSubmitButton())) {
         // With no button pressed there is no forward to choose, so no forward is returned.
         return null;
      } else {
         if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(
               "Forwarding to "
                  + form.getSubmitButton()
                  + " which resolves to "
                  + actionMapping.findForward(form.getSubmitButton())
            );
         }
         // The button's value is used directly as the forward name, so it must match a forward in
         // the mapping.
         return actionMapping.findForward(form.getSubmitButton());
      }
   }
}
