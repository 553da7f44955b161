package neo.phoenix.userGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.base.AbstractSearchForm;
import neo.phoenix.base.WorkItemForm;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.UserGroup;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * Search form for find UserGroup action.<BR>
 */
public class UserGroupSearchForm extends AbstractSearchForm implements WorkItemForm
{

    /**
     * Performs no validation.
     */
	public void validate(ActionMapping mapping, HttpServletRequest request, ActionErrors errors)
	{
	
	}
	
	/**
	 * @param newPublications The selected publications
	 */
	public void setPublications(String[] newPublications)
	{
		publications = newPublications;
	}
	/**
	 * @return String[] The selected publications
	 */
	public String[] getPublications()
	{
		return publications;
	}
	
	/**
	 * @param newDoPubSearch
	 */
	public void setDoPubSearch(String newDoPubSearch)
	{
		doPubSearch = newDoPubSearch;
	}
	/**
	 * @return String
	 */
	public String getDoPubSearch()
	{
		return doPubSearch;
	}
	private String publications[];

	/**
	 * Kept as the string "false", not a boolean.
	 */
	private String doPubSearch = "false";
	
    /**
     * Fetches the UserGroup objects according to the usergroup name and the pubId
     * of each selected item ("name:pubId").<BR>
     * @return UserGroup[] The UserGroup objects corresponding to the usergroup names and the pubIds.
     */
    public UserGroup[] getUserGroups()
    {
		// Iterates in the selected set's own order, so the result's order follows that set. An
		// empty selection gives an empty array.
		Set selected = this.getSelectedItems();
		UserGroup[] groups = new UserGroup[selected.size()];
		
		int count = 0;
		Iterator iter = selected.iterator();
		while (iter.hasNext())
		{
			String itemString = (String)iter.next();
			// The name is everything before the first colon, e.g. "editors:3" gives "editors". An
			// item with no colon makes indexOf return -1 and substring throw.
			int colon = itemString.indexOf(":");
			String name = itemString.substring(0, colon);
			int pubId = this.findPubId(itemString);

			IOAPI api = IOAPI.getAPI();
			UserGroup group = api.getObjectLoader().getUserGroup(name, pubId);
			groups[count] = group;
			count++;
		}

		return groups;
    }

	private HashMap roles = new HashMap();
	
	private String hidePubs;

	/**
	 * @param name The name of the role
	 * @param value The value of the role
	 */
	public void setRole(String name, String value)
	{
		// A repeated role name replaces the earlier value.
		roles.put(name, value);
	}

	/**
	 * @param name The name of the role
	 * @return String The value of the role, or null if no role by the specified name is found.
	 */
	public String getRole(String name)
	{
		return (String)roles.get(name);
	}

	/**
	 * @return the object type id of user groups
	 */
	public int getObjectType()
	{
		return 14;
	}

	/**
	 * @param newHidePubs
	 */
	public void setHidePubs(String newHidePubs)
	{
		hidePubs = newHidePubs;
	}
	/**
	 * @return String
	 */
	public String getHidePubs()
	{
		return hidePubs;
	}

	/**
	 * @see org.apache.struts.action.ActionForm#reset(ActionMapping, HttpServletRequest)
	 */
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		// Roles and publications are cleared before the superclass reset, so selections from an
		// earlier request do not carry over. doPubSearch, hidePubs and pubId are left as they are.
		roles.clear();

		setPublications(null);

		super.reset(mapping, request);
	}

	/**
	 * @see neo.phoenix.base.WorkItemForm#getWorkItemName()
	 */
    public String getWorkItemName()
    {
        return "personSearchForm";
    }

	/**
	 * @see neo.phoenix.base.WorkItemForm#getWorkItemType()
	 */
    public String getWorkItemType()
    {
        return "test";
    }

	/**
	 * @see neo.phoenix.base.WorkItemForm#createWorkItem()
	 */
	public boolean createWorkItem()
	{
		return true;
	}

	/**
	 * @return false
	 */
	public boolean displayInLists()
	{
		return false;
	}
    
    /**
     * @see neo.phoenix.base.AbstractSearchForm#getSearchResultKey()
     */
    protected String getSearchResultKey()
    {
        return "neo.phoenix.usergroup.SearchResult";
    }

    /**
     * @return Returns the pubId.
     */
    public String getPubId()
    {
        return pubId;
    }
    
    /**
     * @param aPubId The pubId to set.
     */
    public void setPubId(String aPubId)
    {
        pubId = aPubId;
    }

    /**
     * @return Int representation of the pubId, or defaultPubId if it is missing or not a number
     */
    public int getPubIdInt(int defaultPubId)
    {
        // Any parse failure falls back to the default, e.g. "12" gives 12, "abc" or null gives
        // defaultPubId.
        int ret = defaultPubId;
        if (getPubId() != null)
        {
            try
            {
                ret = Integer.parseInt(getPubId());
            }
            catch (Exception e)
            {
                ret = defaultPubId;
            }
        
        }
        return ret;
    }
    
    private String pubId;
}
