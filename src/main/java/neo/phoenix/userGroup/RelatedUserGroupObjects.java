/*
 * Keeps a form's list of member user groups as related items keyed by group hash key, each holding
 * a "name" attribute and a publication id. Items are added without duplicating a name within the
 * same publication, and removed by matching both name and publication.
 */
package neo.phoenix.userGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import neo.phoenix.base.RelatedObject;
import neo.phoenix.base.RelatedObjects;
import neo.xredsys.api.UserGroup;

/**
 * Similar to RelatedObjects but works (from the form) with wrappers of
 * UserGroup objects
 */

public class RelatedUserGroupObjects extends RelatedObjects {


    /**
     * Delegates to the base class item lookup for the given key string.
     */
    public RelatedObject getUserGroup(
        String index) {
        return (super.getItem(index));
    }



    @Override
    protected RelatedObject createItem() {

        // Items compare equal by their "name" attribute alone, so same-named groups from different
        // publications are equal.
        return new RelatedObject() {
            @Override
            public boolean equals(Object o) {
                if (!(o instanceof RelatedObject)) {
                    return false;
                }
                RelatedObject x = (RelatedObject)o;
                if (!getAttribute("name").equals(x.getAttribute("name"))) {
                    return false;
                }
                return true;
                
            }
        };
        
    }

    /**
     * The existing items are grouped as publication id to list of names. The stored item is reused
     * only when the group's owner publication already holds that name. For example, with
     * ("editors", 1) stored, adding ("editors", 2) creates a new item. Each stored publication id
     * must be numeric, or parseInt throws.
     */
    public RelatedObject addUserGroup (UserGroup group) {
        // Build a map with pubId->names of existing groups
        HashMap existing = new HashMap();
        Iterator i = getUserGroups().iterator();
        while (i.hasNext()) {
            String next = (String)i.next();
            RelatedObject rel = getUserGroup(next);
            Integer pubId = new Integer(Integer.parseInt(rel.getPublicationId()));
            ArrayList list = (ArrayList)existing.get(pubId);
            if (list == null) {
                list = new ArrayList();
                existing.put(pubId,list);
            }
            list.add(rel.getAttribute("name"));
        }
        Integer pubId = new Integer(group.getOwnerPublicationId());
        ArrayList list = (ArrayList)existing.get(pubId);
        RelatedObject groupRel = null;
        if (list != null && list.contains(group.getName())) {
            groupRel = super.getItem(group.getHashKey());
        }
        else {
            groupRel = super.addItem(group.getHashKey());
            groupRel.setAttribute("name",group.getName());
        }
        return groupRel;
    }

    /**
     * Removes the first item whose name and publication match. With no match, nothing changes.
     */
    public void removeUserGroup(UserGroup group) {
        Iterator i = getUserGroups().iterator();
        RelatedObject toRemove = null;
        while (i.hasNext()) {
            String next = i.next().toString();
            RelatedObject rel = getUserGroup(next);
            if (rel.getAttribute("name").equals(group.getName()) &&
                Integer.parseInt(rel.getPublicationId()) == group.getOwnerPublicationId()) {
                toRemove = rel;
                break;
            }
        }
        if (toRemove != null) {
            removeUserGroup(toRemove);
        }
    }

    public List getUserGroups() {
        return super.getKeys();
    }

    public void removeUserGroup(RelatedObject object) {
        super.remove(object);    
    }

}
