/*
 * Brings a section's user and user group roles in line with what the members form holds. For each
 * kind, it builds a set of RelatedObject entries from the form and another from the section's
 * current relations. Set arithmetic on these gives the added, changed and deleted members. It then
 * applies removals first, then additions, then role changes through the RelationUpdater, checking
 * each section role against the loader's view of current rights. Users are saved before groups. A
 * failure in either is reported on the input page, but changes already written for users are not
 * undone here.
 */
package neo.phoenix.section;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.phoenix.base.RelatedObject;
import neo.phoenix.base.RoleUtil;
import neo.util.StringUtil;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.IORelation;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Person;
import neo.xredsys.api.RelationUpdater;
import neo.xredsys.api.Section;
import neo.xredsys.api.UserGroup;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Stores the user/usergroup access list to the specified section
 */
public class StoreMembersAction extends AuthenticatedAction {
    /**
     * Attribute key holding a group's name. Member attributes double as role flags, so every role
     * loop skips this key.
     */
    private static final String NAME = "name";


    /**
     * @see neo.phoenix.base.AuthenticatedAction#performAuthenticated(org.apache.struts.action.ActionMapping,
     *                                                                org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
     *                                                                javax.servlet.http.HttpServletResponse)
     */

    public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm,
                                              HttpServletRequest request, HttpServletResponse response) {
        SectionMembersForm form = (SectionMembersForm) actionForm;
        int pubId = getPublication(request).getId();
        ActionErrors errors = new ActionErrors();
        // Synchronize the user and usergroup roles of this section with the form
        try {
            // An exception from either save skips the rest of that step; if saveUsers fails,
            // saveUserGroups never runs.
            saveUsers(form, pubId);

            saveUserGroups(form, pubId);
        } catch (Exception e) {
            LOGGER.warn("Error when saving users ", e);
            LOGGER.error("Details:", e);
            errors.add("global", new ActionError("neo.phoenix.logon.error.database", e));
        }
        if (!errors.isEmpty()) {
            saveErrors(request, errors);
            // On error the request must already carry an "inputPage" attribute holding the
            // ActionForward to return to.
            return (ActionForward) request.getAttribute("inputPage");
        }
        return mapping.findForward("success");
    }

    /**
     * Returns a set of type RelatedObject containing the users on the form
     */
    protected Set getCurrentUsers(SectionMembersForm form) {
        Set current = new HashSet();
        RelatedObject member;
        Iterator i = form.getUsers().iterator();
        String key;
        while (i.hasNext()) {
            // Keys are read with toString, and each maps to the form's RelatedObject. Entries that
            // compare equal collapse into one set element.
            key = i.next().toString();
            member = form.getUser(key);
            current.add(member);
        }
        return current;
    }

    /**
     * Returns a set of type RelatedObject containing the usergroups on the form
     */
    protected Set getCurrentUserGroups(SectionMembersForm form) {
        Set current = new HashSet();
        RelatedObject member;
        Iterator i = form.getUserGroups().iterator();
        String key;
        while (i.hasNext()) {
            key = i.next().toString();
            member = form.getUserGroup(key);
            current.add(member);
        }
        return current;
    }

    /**
     * Gets the Set of users associated to the section
     */
    protected Set getExistingUsers(SectionMembersForm form) {
        // The section is found by parsing the form's id string, so a non-numeric id throws
        // NumberFormatException, which performAuthenticated catches.
        Section sec = getAPI().getObjectLoader().getSection(Integer.parseInt(form.getId()));
        Set exists = new HashSet();
        Collection rels = getAPI().getRelationLoader().getRelatedUsers(sec);
        Iterator i = rels.iterator();
        Object o;
        RelatedObject member;
        while (i.hasNext()) {
            o = i.next();
            // Only IORelation entries become members; the left side of the relation is the user's
            // hash key. Other entries are skipped.
            if (o instanceof IORelation) {
                member = new RelatedObject();
                member.setTargetObject(((IORelation) o).getLeft());
                // Members whose target has object type 5 get their type set to "9". Other members
                // keep their default type.
                if (member.getTargetObject().getObjectType() == 5) {
                    member.setType(String.valueOf(9));
                }
                exists.add(member);
            }
        }
        return exists;
    }

    /**
     * Gets the Set of usergroups associated to the section
     */
    protected Set getExistingUserGroups(SectionMembersForm form) {
        Section sec = getAPI().getObjectLoader().getSection(Integer.parseInt(form.getId()));
        Set exists = new HashSet();
        RelatedObject current;
        IORelation tmp;
        Collection groupRels = getAPI().getRelationLoader().getRelatedUserGroups(sec);
        // A null relation collection yields an empty existing set, so every form group then counts
        // as added.
        if (groupRels != null) {
            Iterator i = groupRels.iterator();
            while (i.hasNext()) {
                tmp = (IORelation) i.next();
                IOHashKey left = tmp.getLeft();
                // Each related group is loaded to copy its name, id and owner publication id onto
                // the member. handleDeletedMembers later relies on the name and publication id to
                // find the group again.
                UserGroup group = getAPI().getObjectLoader().getUserGroup(left.getObjectId(), left.getPublicationId());
                current = new RelatedObject();
                current.setTargetObject(left);
                current.setAttribute(NAME, group.getName());
                current.setId(String.valueOf(group.getId()));
                current.setPublicationId("" + group.getOwnerPublicationId());
                exists.add(current);
            }
        }
        return exists;
    }

    /**
     * Returns the objects that have been added
     */
    protected Set createAdded(Set current, Set existing) {
        // Example: current {A,B} and existing {B,C} give added {A}, changed {B} and deleted {C}.
        // All three rely on RelatedObject equals and hashCode.
        Set added = new HashSet(current);
        added.removeAll(existing);
        return added;
    }

    /**
     * Returns the objects present both on the form and in the section
     */
    protected Set createChanged(Set current, Set existing) {
        // Copies current before retainAll, so the kept elements are the form's objects and carry
        // the submitted role attributes, not the loaded ones.
        Set changed = new HashSet(current);
        changed.retainAll(existing);
        return changed;
    }

    /**
     * Returns the objects present both on the form and in the section
     */
    protected Set createChangedGroups(Set current, Set existing) {
        Set changed = new HashSet(current);
        changed.retainAll(existing);
        return changed;
    }


    /**
     * Returns the objects that have been deleted
     */
    protected Set createDeleted(Set current, Set existing) {
        // Copies existing, so deleted members are the objects built from the section's relations,
        // including a group's name and publication id.
        Set deleted = new HashSet(existing);
        deleted.removeAll(current);
        return deleted;
    }

    /**
     * prints some debug output
     */
    protected void debugOutput(Set current, Set existing, Set added, Set changed, Set deleted) {
        // Writes every object and its attributes in each of the five sets at debug level. Unlike
        // the handle methods, it does not check isDebugEnabled first.
        Iterator i = current.iterator();
        RelatedObject key;
        Iterator j;
        String attributeName;
        String value;
        LOGGER.debug("Prints current objects:");
        while (i.hasNext()) {
            key = (RelatedObject) i.next();
            LOGGER.debug(key);
            j = key.getAttributeNames().iterator();
            while (j.hasNext()) {
                attributeName = j.next().toString();
                value = key.getAttribute(attributeName);
                LOGGER.debug("  " + attributeName + "=" + value);
            }
        }
        LOGGER.debug("Finished printing current");
        i = existing.iterator();
        LOGGER.debug("Prints existing objects:");
        while (i.hasNext()) {
            key = (RelatedObject) i.next();
            LOGGER.debug(key);
            j = key.getAttributeNames().iterator();
            while (j.hasNext()) {
                attributeName = j.next().toString();
                value = key.getAttribute(attributeName);
                LOGGER.debug("  " + attributeName + "=" + value);
            }
        }
        LOGGER.debug("Finished printing existing");
        i = added.iterator();
        LOGGER.debug("Prints added objects:");
        while (i.hasNext()) {
            key = (RelatedObject) i.next();
            LOGGER.debug(key);
            j = key.getAttributeNames().iterator();
            while (j.hasNext()) {
                attributeName = j.next().toString();
                value = key.getAttribute(attributeName);
                LOGGER.debug("  " + attributeName + "=" + value);
            }
        }
        LOGGER.debug("Finished printing added");
        i = changed.iterator();
        LOGGER.debug("Changed objects:");
        while (i.hasNext()) {
            key = (RelatedObject) i.next();
            LOGGER.debug(key);
            j = key.getAttributeNames().iterator();
            while (j.hasNext()) {
                attributeName = j.next().toString();
                value = key.getAttribute(attributeName);
                LOGGER.debug("  " + attributeName + "=" + value);
            }
        }
        LOGGER.debug("Finished printing changed");
        i = deleted.iterator();
        LOGGER.debug("Deleted objects:");
        while (i.hasNext()) {
            key = (RelatedObject) i.next();
            LOGGER.debug(key);
            j = key.getAttributeNames().iterator();
            while (j.hasNext()) {
                attributeName = j.next().toString();
                value = key.getAttribute(attributeName);
                LOGGER.debug("  " + attributeName + "=" + value);
            }
        }
        LOGGER.debug("Finished printing deleted");
    }

    protected HashMap getUserGroups(SectionMembersForm form) {
        HashMap map = new HashMap();
        Iterator i = form.getUserGroups().iterator();
        String key;
        RelatedObject member;
        while (i.hasNext()) {
            key = (String) i.next();
            member = form.getUserGroup(key);
            // Members are keyed by target hash key, so a later form entry with the same target
            // replaces an earlier one.
            map.put(member.getTargetObject(), member);
        }
        return map;
    }

    protected HashMap getUsers(SectionMembersForm form) {
        HashMap map = new HashMap();
        Iterator i = form.getUsers().iterator();
        String key;
        RelatedObject member;
        while (i.hasNext()) {
            key = (String) i.next();
            member = form.getUser(key);
            map.put(member.getTargetObject(), member);
        }
        return map;
    }


    protected void handleAddMembers(Set added, Section section, ObjectLoader loader, RelationUpdater updater)
        throws Exception {
        Iterator add = added.iterator();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Starts adding members");
        }
        while (add.hasNext()) {
            RelatedObject member = (RelatedObject) add.next();
            IOHashKey target = member.getTargetObject();
            IOObject current = null;
            // Type 9 targets are loaded directly and type 14 by group name and publication id. Any
            // other type leaves current null, so no role is added for it.
            if (target.getObjectType() == 9) {
                current = loader.getObject(member.getTargetObject());
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Added user is " + ((Person) current).getName() + " "
                                 + current.getHashKey());
                }
            } else if (target.getObjectType() == 14) {
                String name = member.getAttribute(NAME);
                current = loader.getUserGroup(name, Integer.parseInt(member.getPublicationId()));
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Added usergroup is " + ((UserGroup) current).getName() + " "
                                 + current.getHashKey());
                }
            }
            Map roleMap = member.getAttributes();
            // Here the roles come from the member's own attribute keys, not from the section role
            // list. Every key with a non-empty value is granted, and for groups the name key is
            // skipped.
            Iterator roleIterator = roleMap.keySet().iterator();
            while (roleIterator.hasNext()) {
                String roleName = roleIterator.next().toString();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Adds to section with role " + roleName);
                }
                if (!StringUtil.isEmpty((String) roleMap.get(roleName))) {
                    if (current instanceof Person) {
                        updater.addUserToSection((Person) current, section, roleName);
                    } else if (current instanceof UserGroup && !roleName.equalsIgnoreCase(NAME)) {
                        updater.addUserGroupToSection((UserGroup) current, section, roleName);
                    }
                }
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("finished adding members");
        }
    }

    protected void handleDeletedMembers(Set deleted, Collection roles, Section section, ObjectLoader loader, RelationUpdater updater)
        throws Exception {
        Iterator delete = deleted.iterator();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Starts deleting users");
        }
        while (delete.hasNext()) {
            RelatedObject key = (RelatedObject) delete.next();
            IOObject current = null;
            IOHashKey hashkey = key.getTargetObject();
            // Any target that is not type 14 is loaded as an object and treated as a Person in the
            // debug log.
            if (hashkey.getObjectType() == 14) {
                String name = key.getAttribute(NAME);
                current = loader.getUserGroup(name, Integer.parseInt(key.getPublicationId()));
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Deleted group is " + ((UserGroup) current).getName() + " "
                                 + current.getHashKey());
                }
            } else {
                current = loader.getObject(key.getTargetObject());
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Deleted user is " + ((Person) current).getName() + " "
                                 + current.getHashKey());
                }
            }
            // Only roles the member actually holds are removed, because hasRole or isAuthorized is
            // checked before each removal call.
            Iterator i = roles.iterator();
            while (i.hasNext()) {
                String roleName = i.next().toString();
                if (current instanceof Person) {
                    if (!roleName.equalsIgnoreCase(NAME)
                        && loader.hasRole((Person) current, section, roleName)) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Removes user " + ((Person) current).getName()
                                         + " from role " + roleName);
                        }
                        updater.removeUserFromSection((Person) current, section, roleName);
                    }
                } else if (current instanceof UserGroup && !roleName.equalsIgnoreCase(NAME)
                           && loader.isAuthorized((UserGroup) current, section, roleName)) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Removes usergroup " + ((UserGroup) current).getName()
                                     + " from role " + roleName);
                    }
                    updater.removeUserGroupFromSection((UserGroup) current, section, roleName);
                }
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("finished deleting users");
        }
    }

    protected void handleChangedMembers(Set changed, Collection roles, Section section, ObjectLoader loader, RelationUpdater updater)
        throws Exception {
        Iterator change = changed.iterator();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Starts changing users");
        }
        while (change.hasNext()) {
            RelatedObject member = (RelatedObject) change.next();
            IOHashKey hashkey = member.getTargetObject();
            IOObject current = null;
            if (hashkey.getObjectType() == 14) {
                String name = member.getAttribute(NAME);
                current = loader.getUserGroup(name, Integer.parseInt(member.getPublicationId()));
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Changed usergroup is " + ((UserGroup) current).getName() + " "
                                 + current.getHashKey());
                }
            } else {
                current = loader.getObject(member.getTargetObject());
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Changed person is " + ((Person) current).getName() + " "
                                 + current.getHashKey());
                }
            }
            Map roleMap = member.getAttributes();
            Iterator i = roles.iterator();
            while (i.hasNext()) {
                String roleName = i.next().toString();
                // The name attribute is not a role, so it never causes an add or a remove.
                if (roleName.equalsIgnoreCase(NAME)) {
                    continue;
                }
                boolean hasRight = false;
                // A role counts as requested when the form gives it any non-empty value. A missing
                // key or an empty string means not requested.
                if (!StringUtil.isEmpty((String) roleMap.get(roleName))) {
                    hasRight = true;
                }
                boolean authorized = false;
                if (current instanceof Person) {
                    authorized = loader.hasRole((Person) current, section, roleName);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Authorized person " + ((Person) current).getName()
                                     + " with role " + roleName + " " + authorized + " " + hasRight);
                    }
                } else if (current instanceof UserGroup && !roleName.equalsIgnoreCase(NAME)) {
                    authorized = loader.isAuthorized((UserGroup) current, section, roleName);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Authorized group " + ((UserGroup) current).getName() + " "
                                     + authorized + " " + hasRight);
                    }
                }
                // Only mismatches cause writes. For example, form {"editor":"on"} with only
                // "reader" held adds editor, removes reader and leaves the rest alone. Roles
                // outside RoleUtil's section roles are ignored here even if the form sends them.
                if (!authorized && hasRight) {
                    if (current instanceof Person) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("adds user " + ((Person) current).getName()
                                         + " to section with role " + roleName);
                        }
                        updater.addUserToSection((Person) current, section, roleName);
                    } else if (current instanceof UserGroup && !roleName.equalsIgnoreCase(NAME)) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("adds usergroup " + ((UserGroup) current).getName()
                                         + " to section with role " + roleName);
                        }
                        updater.addUserGroupToSection((UserGroup) current, section, roleName);
                    }
                } else if (authorized && !hasRight) {
                    if (current instanceof Person) {
                        if (!roleName.equalsIgnoreCase(NAME)) {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("removes user " + ((Person) current).getName()
                                             + " from section with role " + roleName);
                            }
                            updater.removeUserFromSection((Person) current, section, roleName);
                        }
                    } else if (current instanceof UserGroup && !roleName.equalsIgnoreCase(NAME)) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("removes usergroup " + ((UserGroup) current).getName()
                                         + " from section with role " + roleName);
                        }
                        updater.removeUserGroupFromSection((UserGroup) current, section, roleName);
                    }
                }
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("finished changing users");
        }
    }

    /**
     * handles the saving of users
     */

    protected void saveUsers(SectionMembersForm form, int pubId) throws Exception {
        Set current = getCurrentUsers(form);
        Set existing = getExistingUsers(form);
        Set added = createAdded(current, existing);
        Set changed = createChanged(current, existing);
        Set deleted = createDeleted(current, existing);

        ObjectLoader loader = getAPI().getObjectLoader();
        RelationUpdater updater = getAPI().getRelationUpdater();
        // The section is loaded by getIdInt, while getExistingUsers parsed getId; both must name
        // the same section.
        Section section = loader.getSection(form.getIdInt());
        Collection roles = RoleUtil.getInstance().getSectionRoles();

        // Runs removals, then additions, then role changes. The three sets are disjoint, so each
        // member is handled by exactly one of these calls.
        handleDeletedMembers(deleted, roles, section, loader, updater);

        handleAddMembers(added, section, loader, updater);

        handleChangedMembers(changed, roles, section, loader, updater);

    }

    /**
     * handles the saving of usergroups
     */

    protected void saveUserGroups(SectionMembersForm form, int pubId) throws Exception {
        Set current = getCurrentUserGroups(form);
        Set existing = getExistingUserGroups(form);
        Set added = createAdded(current, existing);
        Set changed = createChangedGroups(current, existing);
        Set deleted = createDeleted(current, existing);

        ObjectLoader loader = getAPI().getObjectLoader();
        RelationUpdater updater = getAPI().getRelationUpdater();
        Section section = loader.getSection(form.getIdInt());
        Collection roles = RoleUtil.getInstance().getSectionRoles();

        handleDeletedMembers(deleted, roles, section, loader, updater);

        handleAddMembers(added, section, loader, updater);

        // Groups use the group-specific change handler, which always looks the member up as a user
        // group by name.
        handleChangedUserGroups(changed, roles, section, loader, updater);

    }

    protected void handleChangedUserGroups(Set changed, Collection roles, Section section, ObjectLoader loader, RelationUpdater updater)
        throws Exception {
        Iterator change = changed.iterator();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Starts changing groups.Number of changed is " + changed.size());
        }
        while (change.hasNext()) {
            RelatedObject key = (RelatedObject) change.next();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Object which has changed is:" + key);
                LOGGER.debug(" Attributes:" + key.getAttributeNames());
            }

            key.getTargetObject();
            String name = key.getAttribute(NAME);
            // The group is found again by its name attribute and publication id. This relies on
            // the form object carrying both, since changed members come from the form.
            UserGroup current = loader.getUserGroup(name, Integer.parseInt(key.getPublicationId()));
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Changed usergroup is " + current.getName() + " "
                             + current.getHashKey());
            }
            Map roleMap = key.getAttributes();
            Iterator i = roles.iterator();
            while (i.hasNext()) {
                String roleName = i.next().toString();
                if (roleName.equalsIgnoreCase(NAME)) {
                    continue;
                }
                boolean hasRight = false;
                if (!StringUtil.isEmpty((String) roleMap.get(roleName))) {
                    hasRight = true;
                }
                boolean authorized = false;
                if (!roleName.equalsIgnoreCase(NAME)) {
                    // The loader gives the group's current right, which is compared with the form
                    // flag. Equal values leave the role untouched.
                    authorized = loader.isAuthorized(current, section, roleName);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Authorized group " + current.getName()
                                     + " with role " + roleName + " A:" + authorized + " R:"
                                     + hasRight);
                    }
                }
                if (!authorized && hasRight) {
                    if (!roleName.equalsIgnoreCase(NAME)) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("adds usergroup " + current.getName()
                                         + " to section with role " + roleName);
                        }
                        updater.addUserGroupToSection(current, section, roleName);
                    }
                } else if (authorized && !hasRight && !roleName.equalsIgnoreCase(NAME)) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("removes usergroup " + current.getName()
                                     + " from section with role " + roleName);
                    }
                    updater.removeUserGroupFromSection(current, section, roleName);
                }
            }
        }
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("finished changing usergroups");
        }
    }
}
