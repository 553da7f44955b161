/*
 * Removes the user group given by the request's "name" parameter, looked up in the current
 * publication, from the request's default basket. Any failure in that lookup or removal is logged
 * and swallowed, so the user still reaches the "success" page.
 */
package neo.phoenix.userGroup;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AbstractBasketAction;
import neo.util.basket.Basket;
import neo.xredsys.api.UserGroup;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action removes a usergroup from a basket
 */
public class RemoveUserGroupFromBasketAction extends AbstractBasketAction
{
  /**
   *  @see neo.phoenix.base.AbstractAction#performAuthenticated(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)
   */
  public ActionForward performAuthenticated(
    ActionMapping mapping, 
    ActionForm actionForm, 
    HttpServletRequest request, 
    HttpServletResponse response)
  {
    try
    {
      String name = request.getParameter("name");
      // The lookup is scoped to the current publication's id, so a same-named group owned by
      // another publication is not the one removed.
      UserGroup group = 
        getAPI().getObjectLoader().
        getUserGroup(name,getPublication(request).getId());
      Basket basket = getDefaultBasket(request);
      basket.remove(group);
    }
    catch(Exception e)
    {
      LOGGER.warn("An error occured while removing usergroup from basket "+e);
      LOGGER.error("Details:",e);
    }
	// This goes straight to the mapping's "success" forward rather than through findSuccess.
	return mapping.findForward("success");
  }
}
