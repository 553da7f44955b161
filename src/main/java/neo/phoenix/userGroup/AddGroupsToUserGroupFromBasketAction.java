package neo.phoenix.userGroup;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AbstractBasketAction;
import neo.util.basket.Basket;
import neo.xredsys.api.UserGroup;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Adds the user groups in the default basket as members of the group in the form
 */
public class AddGroupsToUserGroupFromBasketAction extends AbstractBasketAction {


    /**
     * Adds every user group found in the basket to the form, except the
     * group itself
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
            String name          = form.getName();
            UserGroup group = getAPI().getObjectLoader().getUserGroup(name, getPublication(request).getId());
            
            Iterator i = b.iterate();
            while (i.hasNext()) {
                Object o = i.next();
                if (o instanceof UserGroup) {
                    UserGroup g = (UserGroup)o;
                    String memberName  = g.getName();
                    if (memberName.equals(group.getName())){
                        LOGGER.warn("Can not add a group as a member of itself");    
                    }
                    else {
                        form.addUserGroup(g);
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
