/*
 * Empties the basket that getBasket returns for the request's "name" parameter, then always
 * forwards to "success".
 */
package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.util.basket.Basket;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ClearBasketAction extends AbstractBasketAction {
	public ActionForward performAuthenticated( ActionMapping mapping,
			 ActionForm 		actionForm,
			 HttpServletRequest request,
			 HttpServletResponse response) {

		final String basketName = request.getParameter( "name" );

		final Basket basket = getBasket( request, basketName );
		basket.clear();
		
        // Uses the fixed "success" forward rather than findSuccess.
        return mapping.findForward( "success" );
	}
}
