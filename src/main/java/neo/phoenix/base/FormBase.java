package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;

import neo.util.StringUtil;
import neo.xredsys.api.Publication;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;

/**
 * <code> FormBase </code> is the common base class for all forms.
 */
public class FormBase extends ActionForm {
   /**
    * <code>LOGGER</code> member variable, which will log to the class' name.
    */
   public final Category LOGGER = Category.getInstance(getClass());

   /**
    * <code>notEmpty</code> method checks if a value is empty.  If it is, it will add the
    * key component.error.fieldname-empty to the errors.  The errors may be null.  if so, the
    * method creates the errors object.
    * @param component           The prefix of the resource key.
    * @param fieldNameToValidate The name of the field, used as property and in the resource key.
    * @param value               The value to check.
    * @param errors              The errors, may be null.
    * @return          An errors object that holds errors generated from this check, or the
    *                  originally given errors if the value was not empty.
    */
   protected ActionErrors notEmpty(
      String component,
      String fieldNameToValidate,
      String value,
      ActionErrors errors
   ) {
      if (StringUtil.isEmpty(value)) {
         // We are now in error, but we have to instantiate the errors object first.
         if (errors == null)
            errors = new ActionErrors();
         // The errors NOW exists.  We can go ahead and add the error to it.
         errors.add(
            fieldNameToValidate,
            new ActionError(
               component + ".error." + fieldNameToValidate + "-empty"
            )
         );
      }
      return errors;
   }

   protected Publication getPublication(HttpServletRequest servletRequest) {
      return (Publication) servletRequest
         .getSession()
         .getAttribute("drasatia-publication");
   }
}
