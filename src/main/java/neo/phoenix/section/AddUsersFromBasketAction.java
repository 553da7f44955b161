/*
 * Adds each person in the request's default basket to the section members form by hash key, then
 * forwards to the success mapping.
 */
package neo.phoenix.section;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AbstractBasketAction;
import neo.util.basket.Basket;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.Person;
import neo.xredsys.api.PersonBasketFilter;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddUsersFromBasketAction extends AbstractBasketAction {


  @Override
  public ActionForward performAuthenticated(ActionMapping pMapping,
                                            ActionForm pForm,
                                            HttpServletRequest pRequest,
                                            HttpServletResponse pResponse) {
    
    SectionMembersForm form = (SectionMembersForm) pForm;
    
    Basket basket = getDefaultBasket(pRequest);
    
    Iterator i = basket.iterate(new PersonBasketFilter());
    while(i.hasNext()) {
      Object o = i.next();
      
      // A basket entry can be a Person or a bare IOHashKey, and both are reduced to a key. For any
      // other object the key stays null and is still passed to addUser.
      IOHashKey key = null;
      if (o instanceof Person) {
        key = ((Person)o).getHashKey();
      } else if (o instanceof IOHashKey) {
        key = (IOHashKey)o;
      }
      form.addUser(key);
    }
    
    return findSuccess(pMapping, pRequest);
  }

}
