// Stand-in for the content engine's API: a Struts form validated by its public validateXxx(ActionErrors) methods.
package com.drasatia.tools.struts;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public abstract class ValidateForm extends ActionForm {

    /** Calls every public method validateXxx(ActionErrors) of the form, in name order. */
    public ActionErrors validate(ActionMapping pMapping, HttpServletRequest pRequest) {
        ActionErrors errors = new ActionErrors();
        Method[] methods = getClass().getMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods) {
            if (method.getName().startsWith("validate") && method.getName().length() > "validate".length()
                && Arrays.equals(method.getParameterTypes(), new Class[] {ActionErrors.class})) {
                try {
                    method.invoke(this, errors);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(method.getName() + " failed", e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return errors;
    }

    /**
     * Adds errors.required, with the field as argument, when the value is empty or shorter than
     * pMinLength.
     */
    protected void required(String pField, String pValue, ActionErrors pErrors, int pMinLength) {
        if (pValue == null || pValue.length() == 0 || pValue.length() < pMinLength) {
            pErrors.add(pField, new ActionMessage("errors.required", pField));
        }
    }
}
