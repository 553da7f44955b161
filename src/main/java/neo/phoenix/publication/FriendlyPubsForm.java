/*
 * Multi-page form that records which friendly publications are checked; it creates no work item
 * and accepts any input.
 */
package neo.phoenix.publication;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.base.MultiplePageForm;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class FriendlyPubsForm extends MultiplePageForm
{
	/*
	 * (non-Javadoc)
	 * 
	 * @see neo.phoenix.base.MultiplePageForm#validate(java.util.Set,
	 *      org.apache.struts.action.ActionMapping,
	 *      javax.servlet.http.HttpServletRequest)
	 */
	public ActionErrors validate
	    (Set itemData, ActionMapping mapping, HttpServletRequest request)
	{
		// Validation always succeeds: an empty ActionErrors is returned for any item data.
		ActionErrors actionErrors = new ActionErrors();

		return actionErrors;
	}

    public String getWorkItemType()
    {
        return "";
    }

    public int getObjectType()
    {
        return -1;
    }

    /**
     * Selections are kept in a TreeMap keyed by item, so getSelectedItems gives them as a
     * read-only view in string order, which puts 10 before 9.
     */
    public String getSelected(String item)
    {
        return (String)selectedItems.get(item);
    }
    
    public void setSelected(String item, String value)
    {
        selectedItems.put(item, value);
    }
    
    public Set getSelectedItems()
    {
        return Collections.unmodifiableSet(selectedItems.keySet());
    }


    private Map selectedItems = new TreeMap();


    public boolean createWorkItem()
    {
        return false;
    }


    /**
     * Clearing before the superclass reset drops earlier choices, so an item counts as selected
     * only if the current request sets it.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        selectedItems.clear();
        
        super.reset(mapping, request);
    }

}
