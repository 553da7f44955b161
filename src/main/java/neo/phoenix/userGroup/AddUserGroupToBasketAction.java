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
 * Adds a user group to the default basket
 */
public class AddUserGroupToBasketAction extends AbstractBasketAction {


    /**
     * Loads the user group named in the request and adds it to the basket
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
            String name          = request.getParameter("name");
            Basket b = getDefaultBasket(request);
            UserGroup group = getAPI().getObjectLoader().getUserGroup(name, getPublication(request).getId());
            b.add(group);
        }
        catch (Exception e) {
            LOGGER.warn("An error occured while adding group to basket "+e);
            LOGGER.error("Details:",e);
        }
        return mapping.findForward("success");
    }
}
