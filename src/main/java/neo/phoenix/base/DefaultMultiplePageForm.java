package neo.phoenix.base;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * Default implementation of the multipagable form
 * used for forms not using the workitem system.
 */
public class DefaultMultiplePageForm extends MultiplePageForm {

	/**
	 * Default validation always returns no errors.
	 */
	public ActionErrors validate(
		Set					currentFields,
		ActionMapping			actionMapping,
		HttpServletRequest		request ) {

		return new ActionErrors();
	}

	public int getObjectType() {
		return -1;
	}

	public String getWorkItemType() {
		return "";
	}

	public boolean displayInLists() {
		return false;
	}
}
