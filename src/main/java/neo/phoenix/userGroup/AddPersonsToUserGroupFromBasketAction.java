package neo.phoenix.userGroup;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AbstractBasketAction;
import neo.util.basket.Basket;
import neo.xredsys.api.IOHashKey;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Adds the persons in the default basket as members of the group in the form
 */
public class AddPersonsToUserGroupFromBasketAction extends AbstractBasketAction {


    /**
     * Adds every user key found in the basket to the form
     *
     * @param   mapping        The ActionMapping used to select this instance.
     * @param   actionForm     The optional ActionForm bean for this request (if any).
     * @param   request        The HTTP request we are processing.
     * @param   response       The HTTP response we are creating.
     */
    @Override
    public ActionForward performAuthenticated(ActionMapping  mapping,
                                              ActionForm     actionForm,
                                              HttpServletRequest  request,
                                              HttpServletResponse response) {
        try {
            UserGroupForm form = (UserGroupForm)actionForm;

            Basket b = getDefaultBasket(request);
            String name          = request.getParameter("name");
            getAPI().getObjectLoader().getUserGroup(name, getPublication(request).getId());
                
            Iterator i = b.iterate();
            while (i.hasNext()) {
                Object o = i.next();
                if (o instanceof IOHashKey) {
                    IOHashKey key = (IOHashKey)o;
                    // object type 9 is a user
                    if (key.getObjectType() == 9) {
                        form.addUser(key);
                    }
                }
            }
        }
        catch (Exception e) {
            LOGGER.warn("An error occured while adding persons from basket to usergroup "+e);
            LOGGER.error("Details:",e);
        }
        return findSuccess(mapping, request);
    }
}
