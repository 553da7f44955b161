/*
 * Describes what a multi-page form supplies: its validation errors, the input page or input action
 * to return to, and the pressed submit button.
 */
package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public interface MultiplePageFormInterface {
   public ActionErrors validate(ActionMapping actionMapping, HttpServletRequest request);
   public String getValidateInput();
   public String getValidateInputAction();
   public String getSubmitButton();

}
