package neo.phoenix.person;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AbstractBasketAction;
import neo.util.basket.Basket;
import neo.xredsys.api.IOHashKey;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action used to add a person to the basket
 */
public class AddPersonToBasketAction extends AbstractBasketAction {
	/**
	 * Add a person to the default basket. The id is the id of the person
	 */
	public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm,
		HttpServletRequest request, HttpServletResponse response) {
		try {
			// A missing or non-numeric id throws here and nothing is added to the basket.
			int id = Integer.parseInt(request.getParameter("id"));
			Basket b = getBasket(request, "default");
			// The key is built from type 9, the person id and the current publication's id.
			b.add(new IOHashKey(9, id, getPublication(request).getId()));
		} catch (Exception e) {
			LOGGER.warn("Error while adding person to basket " + e);
			LOGGER.error("Details:", e);
		}
		// Any failure is only logged, so "success" is returned either way.
		return mapping.findForward("success");
	}
}
