/*
 * Copies every user group in the request's default basket into the section members form, then
 * forwards to the success mapping.
 */
package neo.phoenix.section;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AbstractBasketAction;
import neo.util.basket.Basket;
import neo.xredsys.api.UserGroup;
import neo.xredsys.api.UserGroupBasketFilter;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddGroupsFromBasketAction extends AbstractBasketAction {


  @Override
  public ActionForward performAuthenticated(ActionMapping pMapping,
                                            ActionForm pForm,
                                            HttpServletRequest pRequest,
                                            HttpServletResponse pResponse) {
    
    SectionMembersForm form = (SectionMembersForm) pForm;
    
    Basket basket = getDefaultBasket(pRequest);
    
    Iterator i = basket.iterate(new UserGroupBasketFilter());
    while(i.hasNext()) {
      Object o = i.next();
      // The check guards the cast, so any basket entry that is not a UserGroup is skipped instead
      // of raising a ClassCastException.
      if (o instanceof UserGroup) {
        UserGroup group = (UserGroup)o;
        form.addUserGroup(group);
      }
    }
    return findSuccess(pMapping, pRequest);
  }

}
