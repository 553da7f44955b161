package neo.phoenix.userGroup;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.access.StoreRolesAction;
import neo.phoenix.base.RelatedObject;
import neo.phoenix.base.RelatedObjects;
import neo.util.StringUtil;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Person;
import neo.xredsys.api.UserGroup;
import neo.xredsys.api.UserGroupTransaction;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * This action stores a usergroup.
 */
public class StoreUserGroupAction extends StoreRolesAction
{
	/**
	 * @see neo.phoenix.base.AbstractAction#performAuthenticated(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)
	 */
	public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	{
		UserGroupForm form = (UserGroupForm) actionForm;
		ActionMessages errors = new ActionMessages();
		int pubId = getPublication(request).getId();
		UserGroup userGroup = getAPI().getObjectLoader().getUserGroup(form.getName(), form.getPubIdInt(getPublication(request).getId()));
		// Any button other than "saveAndClose" keeps the editor open and the lock held. A null
		// submit button throws here, outside both try blocks.
		boolean keepOpen = !form.getSubmitButton().equals("saveAndClose");
		
		// save the usergroup
		try
		{
			UserGroupTransaction lockedGroup = null;
			boolean rolesOnly = StringUtil.getBoolean(form.getEditRoles());
			// Only a group locked earlier for this request's user can be written. Without the lock
			// the save fails into the error branch and the input page is shown again.
			lockedGroup = (UserGroupTransaction)getLockedObject(request,userGroup.getHashKey());
			if(lockedGroup==null)
			{
				throw new RuntimeException("Usergroup was not locked!!!");
			}
			// From here on, userGroup is the locked transaction, so the member and role saves
			// below use it.
			userGroup = lockedGroup;
			if(!StringUtil.isEmpty(form.getNewName()))
			{
				lockedGroup.setName(form.getNewName());
			}
			if(!rolesOnly)
			{
				// Attributes are written only for groups owned by the current publication. Groups
				// shared from another publication are not updated here.
				if(lockedGroup.getOwnerPublicationId()==getPublication(request).getId())
				{
					// update only if user did not opt to edit roles only and the group is owned by this publication.
					lockedGroup.update();
					form.setName(lockedGroup.getName());
				}
			}
			// The lock is released before the member saves. Those go through the relation updater,
			// not through the transaction.
			if (!keepOpen && lockedGroup.isLocked())
			{
				lockedGroup.release();
			}				

			// In roles-only mode membership is never touched, so a roles submit cannot drop
			// members.
			if(!rolesOnly)
			{
				// now save users and groups
				// this is a really expensive operation on the server
				saveUsers(form, pubId, userGroup);
				saveGroups(form, pubId, userGroup);
			}
		}
		catch (Exception e)
		{
			LOGGER.warn("Error saving usergroup:"+e);
			LOGGER.debug("details: ", e);
			errors.add("global", new ActionMessage("neo.phoenix.logon.error.database", e));
		}

		// Rights and roles are stored even if saving the group failed above. Their own failures
		// are added to errors too.
		try
		{
			addUserGroupRights(form, pubId, userGroup, request);
			// assign global roles
			assignGlobalRoles(form, userGroup, pubId);
		}
		catch (Exception e)
		{
			if(LOGGER.isInfoEnabled())
			{
				LOGGER.info("Error when adding roles" + e);
				if(LOGGER.isDebugEnabled())
				{
					LOGGER.debug("StackTrace:", e);
				}
			}
			errors.add("global", new ActionMessage("t.Error_occurred_while_storing_rights_on_group", e));
		}

		// Failures from the group save and from the rights and roles are shown on the input page.
		if (!errors.isEmpty())
		{
			saveErrors(request, errors);
			return new ActionForward(mapping.getInput());
		}
		
		// figure out where to go
		ActionForward result = null;
		// Staying open returns to the "inputPage" request attribute when one is set. Otherwise, or
		// when closing, the "success" forward is used.
		if(keepOpen)
		{
			// return to previous page of editor
			result = (ActionForward) request.getAttribute("inputPage");
		}
		if(result==null)
		{
			if(LOGGER.isDebugEnabled())
			{
				LOGGER.debug("No inputePage to return to, going for success");
			}
			result = mapping.findForward("success");
		}
		return result;
	}


	/**
	 * Makes the group's user members equal the form's users. Form entries that are not yet members
	 * are added, members missing from the form are removed, and entries in both are left alone.
	 * Example: members {A,B} and form {B,C} give add C, remove A, keep B.
	 */
	protected void saveUsers(UserGroupForm form, int pubId, UserGroup group) throws Exception
	{

		ObjectLoader	loader = getAPI().getObjectLoader();
		Iterator		i = group.getUserMembers().iterator();
		// create a set of old keys (which will be verified by the actions of new keys)
		// every loop reads all objects in memory - this is horribly expensive
		// Hence, we store all keys and perform Set operations
		Set				existingMembers = new HashSet();
		while (i.hasNext())
		{
			IOObject	object = (IOObject) i.next();
			IOHashKey key = object.getHashKey();
			existingMembers.add(key);
		}
		// add the new ones
		Iterator newMembers = form.getUsers().iterator();
		while(newMembers.hasNext())
		{
			String next = (String)newMembers.next();
			RelatedObject rel = form.getUser(next);
			// The key is rebuilt from the form entry's type, id and publication strings. A
			// non-numeric value throws and stops the remaining changes. For contains to match,
			// this key must equal the member's own getHashKey.
			IOHashKey key = new IOHashKey(Integer.parseInt(rel.getType()),Integer.parseInt(rel.getId()),Integer.parseInt(rel.getPublicationId()));
			if(!existingMembers.contains(key))
			{
				Person person = (Person)loader.getObject(key);
				if(LOGGER.isDebugEnabled())
				{
					LOGGER.debug("Adds member "+person.getName()+" to group "+group.getName());
				}
				getAPI().getRelationUpdater().addUserToGroup(person,group);
			}
			else
			{
				if(LOGGER.isDebugEnabled())
				{
					LOGGER.debug("Member "+key+" is already added to group "+group.getName());
				}
				// remove key from list
				existingMembers.remove(key);
			}
		}
		// all keys that are still in the list were not touched by the loop and should be removed from
		// the group
		Iterator toDelete = existingMembers.iterator();
		while(toDelete.hasNext())
		{
			IOHashKey next = (IOHashKey)toDelete.next();
			Person person = (Person)loader.getObject(next);
			getAPI().getRelationUpdater().removeUserFromGroup(person,group);
			if(LOGGER.isDebugEnabled())
			{
				LOGGER.debug("Removes member "+person.getName()+" from group "+group.getName());
			}
		}
	}

	/**
	 * Same add/keep/remove sync as saveUsers, but for nested groups. Here members are matched by
	 * name and owning publication instead of by hash key.
	 */
	protected void saveGroups(UserGroupForm form, int pubId, UserGroup group) throws Exception
	{
		ObjectLoader	loader = getAPI().getObjectLoader();
		Iterator		i = group.getUserGroupMembers().iterator();

		// Gives value equality on name plus pubId, so HashSet lookups match groups loaded
		// separately. A null name makes hashCode throw.
		class GroupMember
		{
			String name;
			int pubId;

			public boolean equals(Object o)
			{
				if(o instanceof GroupMember)
				{
					GroupMember other = (GroupMember)o;
					if(other.name.equals(this.name))
					{
						if(other.pubId==this.pubId)
						{
							return true;
						}
					}
				}
				return false;
			}

			public int hashCode()
			{
				// Example: for pubId 1 the second term is 37*(37+1) = 1406. Equal objects share
				// name and pubId, so they always hash equally.
				return 37*name.hashCode()+37*(37+pubId);
			}

			public String toString()
			{
				return name+ " "+pubId;
			}


		}

        // create a set of old keys (which will be verified by the actions of new keys)
		// every loop reads all objects in memory - this is horribly expensive
		// Hence, we store all names and perform Set operations
		Set existingMembers = new HashSet();
		while (i.hasNext())
		{
			UserGroup object = (UserGroup) i.next();
            GroupMember member = new GroupMember();
            member.name = object.getName();
            member.pubId = object.getOwnerPublicationId();
			existingMembers.add(member);
		}
		// add the new ones
		Iterator newGroups = form.getUserGroups().iterator();
		while(newGroups.hasNext())
		{
			String next = (String)newGroups.next();
			RelatedObject rel = form.getUserGroup(next);
            String name = rel.getAttribute("name");
            GroupMember member = new GroupMember();
            member.name = name;
            // A form entry without a "name" attribute leaves name null, which throws when the set
            // is probed.
            member.pubId = Integer.parseInt(rel.getPublicationId());
			if(!existingMembers.contains(member))
			{
				UserGroup newGroup = loader.getUserGroup(name,member.pubId);
				if(LOGGER.isDebugEnabled())
				{
					LOGGER.debug("Adds groupmember "+name+" to group "+group.getName());
				}
				getAPI().getRelationUpdater().addUserGroupToUserGroup(newGroup,group);
			}
			else
			{
				if(LOGGER.isDebugEnabled())
				{
					LOGGER.debug("UserMemberMember "+name+" is already added to group "+group.getName());
				}
				// remove key from list
				existingMembers.remove(member);
			}
		}
		// all keys that are still in the list were not touched by the loop and should be removed from
		// the group
		Iterator toDelete = existingMembers.iterator();
		while(toDelete.hasNext())
		{
            GroupMember member = (GroupMember)toDelete.next();
		    UserGroup newGroup = loader.getUserGroup(member.name,member.pubId);
			getAPI().getRelationUpdater().removeUserGroupFromUserGroup(newGroup,group);
			if(LOGGER.isDebugEnabled())
			{
				LOGGER.debug("Removes groupmember "+member.name+" from group "+group.getName());
			}
		}

	}
	
	/**
	 * Adds usergroup rights to passed usergroup.
	 * 
	 * Section relations are added; publication admins also store
	 * tag structure and content type roles.
	 * 
	 * @param form which holds the information
	 * @param pubId first valid pubId
	 * @param group which is owned by pubId
	 * @param request the current request
	 */
	protected void addUserGroupRights(UserGroupForm form, int pubId, UserGroup group, HttpServletRequest request) throws Exception
	{
		if(LOGGER.isDebugEnabled())
		{
			LOGGER.debug("adds usergroups for group with name "+group.getName());
		}
		RelatedObjects relations = form.getDefaultRelations();
        super.addUserRights(group,relations, "section", request);

        // Section rights are always stored. Tag structure and content type roles are stored only
        // for publication admins; for anyone else, changes to those lists are ignored.
        if(getAccessChecker(request).isPublicationAdmin())
		{
            // publication admin may also change tagstructures and contenttypes
            storeTagStrucureRoles(form.getTagStructures(), group);
            storeContentTypeRoles(form.getContentTypes(), group, getPublication(request));
		}

	}

}
