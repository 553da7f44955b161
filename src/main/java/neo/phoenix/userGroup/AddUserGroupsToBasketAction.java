/*
 * Supplies the lookup step for a base action that adds objects to the basket: the id is used as a
 * user group name within the given publication.
 */
package neo.phoenix.userGroup;

import neo.phoenix.base.AddObjectsToBasketAction;
import neo.xredsys.api.UserGroup;

/**
 * Adds user groups to the basket
 */
public class AddUserGroupsToBasketAction extends AddObjectsToBasketAction {

    @Override
    protected Object getObject(int objectType,
                               String  id,
                               int pubId) {

        UserGroup group = null;
        try {
            group = getAPI().getObjectLoader().getUserGroup(id, pubId);
        }
        catch (Exception e) {
            LOGGER.warn("Error when getting usergroup with name "+id+" "+e);
            LOGGER.error("Details:",e);
        }
        return group;
    }
    
}
