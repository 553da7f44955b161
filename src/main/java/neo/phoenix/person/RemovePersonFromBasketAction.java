package neo.phoenix.person;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AbstractBasketAction;
import neo.util.basket.Basket;
import neo.xredsys.api.IOHashKey;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Removes one person from the default basket
 */
public class RemovePersonFromBasketAction extends AbstractBasketAction {

	/**
	 * @see neo.phoenix.base.AuthenticatedAction#performAuthenticated(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {

		// Any failure, such as a missing or non-numeric id, is shown as an error on the success
		// page.
		try {
			int id = Integer.parseInt(request.getParameter("id"));
			// Only the basket entry for this person in the current publication is removed.
			IOHashKey key = new IOHashKey(9,id,getPublication(request).getId());
			Basket b = getDefaultBasket(request);
			b.remove(key);
		}catch (Exception e) {
			e.printStackTrace();
			ActionMessages errors = new ActionMessages();
			errors.add("global", new ActionMessage("e.Message_x", e.getMessage()));
			saveErrors(request, errors);
		}
		return mapping.findForward("success");
	}

}
