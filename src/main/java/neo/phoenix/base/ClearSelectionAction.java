/*
 * Empties the selected items of the search form bound to this action and continues through
 * findSuccess; the mapping's form must be an AbstractSearchForm, or the cast throws
 * ClassCastException.
 */
package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Clears an abstractsearchform's selected items on request.
 */
public class ClearSelectionAction extends AuthenticatedAction {
	public ActionForward performAuthenticated( 
			ActionMapping mapping,
			ActionForm 	actionForm,
			HttpServletRequest 	request,
			HttpServletResponse	response) {
		final AbstractSearchForm form = (AbstractSearchForm)actionForm;
		form.clearSelectedItems();
		return findSuccess( mapping, request );
	}
}
