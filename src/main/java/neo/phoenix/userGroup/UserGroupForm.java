package neo.phoenix.userGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.access.RoleForm;
import neo.phoenix.base.ChildForm;
import neo.phoenix.base.MultiplePageForm;
import neo.phoenix.base.PagedForm;
import neo.phoenix.base.ParentForm;
import neo.phoenix.base.RelatedObject;
import neo.phoenix.base.RelatedObjects;
import neo.phoenix.basket.BasketSearchForm;
import neo.phoenix.person.PersonSearchForm;
import neo.util.StringUtil;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.Person;
import neo.xredsys.api.UserGroup;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * This is the Form for the UserGroupEditor
 * It manages mutliple pages composed out of sub forms.
 */
public class UserGroupForm 
	extends MultiplePageForm	
	implements ParentForm, PagedForm, RoleForm
{

	/** The name of the usergroup */
	private String name;
    
    private final RelatedObjects tagStructures = new RelatedObjects();
    private final RelatedObjects contentTypes = new RelatedObjects();         

	/** The new name of the usergroup */
	private String newName;
    
	public String getNewName()
	{
		return newName;
	}
    
	public void setNewName(String newName)
	{
		this.newName = newName;
	}
    
	/** List of users in this group */
	private final RelatedObjects users			= new RelatedObjects();

	/** List of usergroup members in this group */
	private final RelatedUserGroupObjects  userGroups	= new RelatedUserGroupObjects();

	/** Creates an empty UserGroupForm */
	public UserGroupForm()
	{
		init();
	}

	/** Set a new name for the UserGroup linked to this form */
	public void setName(String newName)
	{
		name = newName;
	}

	/** Gets the UserGroup name as set on the form. */
	public String getName()
	{
		return name;
	}

	/**
	 * Validates the given fields of the form.
	 */
	public ActionErrors validate (Set fields, ActionMapping mapping, HttpServletRequest request)
	{
		ActionErrors errors = new ActionErrors();

		if (fields.contains("name"))
		{
			validateName("name", getName(), errors);
		}
        if (fields.contains("newName"))
		{
			validateName("newName", getNewName(), errors);
		}
		return errors;
	}
    
	/**
	 * An empty value, or one containing ".", adds an error under the given key.
	 */
	private void validateName(String key, String value, ActionErrors errors)
	{
        if (StringUtil.isEmpty(value))
        {
          errors.add(key, new ActionError("t.Field_x_not_set", "name"));
        }
        else if (value.indexOf(".")>=0)
        {
          errors.add(key, new ActionError("e.Invalid_character_x", "."));
        }
	}

	/**
	 * @see org.apache.struts.action.ActionForm#reset(ActionMapping, HttpServletRequest)
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		init();
		super.reset(mapping, request);
	}

	/** 
	 * Initialize resets the Form to empty values 
	 */
	private void init()
	{
		// init clears only the name, tag structures and content types. newName, users, user
		// groups, roles, include and paging values survive a reset.
		name			= null;

        tagStructures.clear();
        contentTypes.clear();
	}

	/**
	 * @see neo.phoenix.base.MultiplePageForm#getWorkItemName()
	 */
	public String getWorkItemName()
	{
		// A form without a name yet, such as a new group, is labelled "UserGroup".
		if(StringUtil.isEmpty(getName()))
		{
			return "UserGroup";
		}
		return getName();
	}
	
	/**
	 * @see neo.phoenix.base.ParentForm#acceptChildForm(ChildForm)
	 */
	public void acceptChildForm(ChildForm form)
	{
		// Merges selections from a child search form. Persons go through addUser, so non-users and
		// persons that fail to load are dropped silently. Basket objects that are neither persons
		// nor groups are only logged.
		if(form instanceof PersonSearchForm)
		{
			PersonSearchForm personForm = (PersonSearchForm)form;
			IOHashKey[] persons = personForm.getPersons();
			for (int i = 0; i < persons.length; i++)
			{
				addUser(persons[i]);
			}
		}
		else if(form instanceof UserGroupSearchForm)
		{
			UserGroupSearchForm groupForm = (UserGroupSearchForm)form;
			UserGroup[] groups = groupForm.getUserGroups();
			for (int i = 0; i < groups.length; i++)
			{
				addUserGroup(groups[i]);
			}
		}
		else if(form instanceof BasketSearchForm)
		{
			BasketSearchForm basketForm = (BasketSearchForm)form;
			Collection addedIOObjects = basketForm.getAddedIOObjects();
			Iterator i = addedIOObjects.iterator();
			while(i.hasNext())
			{
				IOObject object = (IOObject)i.next();
				if(object instanceof Person)
				{
					IOHashKey key = object.getHashKey();
					addUser(key);
				}
				else if(object instanceof UserGroup)
				{
					addUserGroup((UserGroup)object);
				}
				else
				{
					LOGGER.info("Added object is not recognized."+object.getClass().getName());
				}	
			}
		}
	}


	/**
	 * Looks op a user on the form. Returns null if it is not found.
	 */
	public RelatedObject getUser(String index)
	{
		return users.getItem(index);
	}

	/**
	 * Add a person if it is a user
	 */
	public RelatedObject addUser(IOHashKey key)
	{
		// Adding a key already on the form returns the existing entry without reloading it, so
		// duplicates are harmless. Returns null when the object is not a user or loading fails;
		// every exception is swallowed, including a failed cast when the key is not a person.
		RelatedObject rel = null;
		if(!users.contains(key))
		{
			try
			{
				Person p = (Person)IOAPI.getAPI().getObjectLoader().getObject(key);
				if(p.isUser())
				{
					rel = users.addItem(key);
				}
			}
			catch(Exception e)
			{
				// add nothing
			}
		}
		else
		{
			rel = users.getItem(key);
		}
		return rel;
	}


	/**
	 * Remove a person 
	 */
	public void removeUser(RelatedObject o)
	{
		users.remove(o);
	}

	/**
	 * Look op a user using its hash key. Returns null if not found.
	 */
	public RelatedObject getUser(IOHashKey key)
	{
		return users.getItem(key);
	}

	/**
	 * Return a list of all user keys present in this form
	 */
	public List<String> getUsers()
	{
		// These keys are what StoreUserGroupAction passes back to getUser(String) when syncing
		// members.
		return users.getKeys();
	}

	/**
	 * Looks op a usergroup on the form. Returns null if it is not found.
	 */
	public RelatedObject getUserGroup(String index)
	{
		return userGroups.getItem(index);
	}

	/**
	 * Add a usergroup 
	 */
	public void addUserGroup(UserGroup user)
	{
		userGroups.addUserGroup(user);
	}

	/**
	 * Remove a usergroup 
	 */
	public void removeUserGroup(RelatedObject o)
	{
		userGroups.remove(o);
	}

	/**
	 * Look op a usergroup using its hash key. Returns null if not found.
	 */
	public RelatedObject getUserGroup(IOHashKey key)
	{
		return userGroups.getItem(key);
	}

	/**
	 * Removes a usergroup using its own object representation. 
	 * This is a convenience method.
	 */
	public void removeUserGroup(UserGroup o)
	{
	    userGroups.removeUserGroup(o);
	}

	/**
	 * Return a list of all usergroup keys present in this form
	 */
	public List<String> getUserGroups()
	{
		return userGroups.getKeys();
	}

	private String include = null;
	public void setInclude(String s)
	{
		include = s;
	}
	public String getInclude()
	{
		return include;
	}

  	public String getWorkItemType()
	{
		return "userGroup";
	}

	public int getObjectType()
	{
		return 14;
	}

	private String showAllGroups = "false";
	public void setShowAllGroups(String s)
	{
		showAllGroups = s;
	}
	public String getShowAllGroups()
	{
		return showAllGroups;
	}

	private String showAllMembers = "false";
	public void setShowAllMembers(String s)
	{
		showAllMembers = s;
	}
	public String getShowAllMembers()
	{
		return showAllMembers;
	}

	public void setTopicRole(String name, String value)
	{
		topicRoles.put(name,value);
	}

	public String getTopicRole(String name)
	{
		return topicRoles.get(name);
	}

	public List<String> getTopicRoles()
	{
		// Returns a copy of the keys, so changing the list does not affect the form.
		return new ArrayList<String>(topicRoles.keySet());
	}

	public void setGlobalRole(String name, String value)
	{
		globalRoles.put(name,value);
	}

	public String getGlobalRole(String name)
	{
		return globalRoles.get(name);
	}
    
	public boolean isGlobalRoleSet(String name)
	{
		String value = globalRoles.get(name);
		// Only "on" or "yes", in any case, count as set. "ON" gives true; "true", any other value,
		// or no value gives false.
		return ((value!=null)&&
				(("on".equalsIgnoreCase(value))||
				 ("yes".equalsIgnoreCase(value))));
	}
    
    
	public List<String> getGlobalRoles()
	{
		return new ArrayList<String>(globalRoles.keySet());
	}
    
	/**
	 * Save only changed roles put in separate section
	 */
	public void setEditRoles(String editRoles)
	{
        // StoreUserGroupAction reads this with StringUtil.getBoolean. When true, the group update
        // and member sync are skipped and only rights and roles are stored.
        this.editRoles = editRoles;
	}
	public String getEditRoles()
	{
        return editRoles;
	} 
    
	private Map<String, String> globalRoles = new HashMap<String, String>();
	private Map<String, String> topicRoles = new HashMap<String, String>();
	private String editRoles;
	/**
	 * @see neo.phoenix.base.MultiplePageForm#createWorkItem()
	 */
	public boolean createWorkItem()
	{
		// A read-only form never creates a work item.
		if(StringUtil.getBoolean(getReadOnly()))
		{
			return false;
		}
		return super.createWorkItem();
	}
	
	/**
	 * @see neo.phoenix.base.PagedForm#getPageLength()
	 */
	public String getPageLength()
	{
		return pageLength;
	}

	/**
	 * @see neo.phoenix.base.PagedForm#setPageLength(String)
	 */
	public void setPageLength(String newPageLength)
	{
		pageLength = newPageLength;
	}


	/**
	 * @see neo.phoenix.base.PagedForm#getPageStart()
	 */
	public String getPageStart()
	{
		return pageStart;
	}
	
	/**
	 * @see neo.phoenix.base.PagedForm#setPageStart(String)
	 */
	public void setPageStart(String newPageStart)
	{
		pageStart = newPageStart;
	}

	/** Holds current paging start */
	private String pageStart = "0";
	/** Holds current paging length */
	private String pageLength = "10";
    

    /**
     * get related tagStructures for this UserGroup
     * @return RelatedObjects with relations to tagStructure as type
     */
    public RelatedObjects getTagStructures()
    {
        return tagStructures;
    }
    
    /**
     * get RelatedObjects for ContentTypes
     * @return RelatedObjects with relations to contentType as type
     */
    public RelatedObjects getContentTypes()
    {
        return contentTypes;
    }

}
