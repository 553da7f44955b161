package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.util.basket.Basket;
import neo.xredsys.api.IOHashKey;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RemoveObjectFromBasketAction extends AbstractBasketAction {
	
	/*
	 * Removes the object given by the objectType, objectId and pubId request
	 * parameters from the basket named by the basket parameter, or from the
	 * default basket if no name is given.
	 */

	@Override
	public ActionForward performAuthenticated(
		ActionMapping mapping,
		ActionForm actionForm,
		HttpServletRequest request,
		HttpServletResponse response) {
			
			// A missing or non-numeric parameter, or any failure during lookup or removal, is
			// caught and printed. The action still forwards to success.
			try {
				int objectType = Integer.parseInt(request.getParameter("objectType"));
				int objectID = Integer.parseInt(request.getParameter("objectId"));
				int pubId = Integer.parseInt(request.getParameter("pubId"));
				String basketName = request.getParameter("basket");
				
				Basket basket = null;
				
				// An empty basket parameter is treated like an absent one and selects the default
				// basket.
				if (basketName!=null && basketName.length()>0)
					basket =  getBasket(request, basketName);
				else
					basket =  getDefaultBasket(request);
							
				basket.remove(new IOHashKey(objectType,objectID,pubId));
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
					
			return super.findSuccess(mapping,request);
	}

	
}
