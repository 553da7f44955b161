package neo.phoenix.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import neo.phoenix.userGroup.UserGroupForm;
import neo.util.StringUtil;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkItemManager {
	
	private List items=new ArrayList();
	private List oldItems=new ArrayList();
	private final int MAX_OLDITEMS=10;
	private int nextId=1;

	/**
	 * Create or find and return a work item
	 * @param mapping The mapping of the action
	 * @param form The form of the action
	 * @param returnTo The forward the action would do at the moment it gets suspended
	 * @return A string reference of the newly found or created work item
	 */
	public String storeWork(ActionMapping mapping,WorkItemForm form,ActionForward returnTo) {
		String id=findWorkItem(form);
		if (StringUtil.isEmpty(id)) { 
				WorkItem item=new WorkItem(Integer.toString(nextId++),form.getWorkItemName(),mapping,(ActionForm)form,returnTo); 
		  items.add(item);
		  id=item.getId();
		}
		return id;
	}
	
	/**
	 * Add a work item to the work list
	 * @param item The item to add to the work list
	 */
	public void addWorkItem(WorkItem item) {
		item.setId(String.valueOf(nextId++));
		items.add(item);
	}
	
	/**
	 * Find and return the work item of the given form
	 * @param form The form of the wanted work item
	 * @return The id of the work item or null
	 */
	private String findWorkItem(WorkItemForm form) {
		for (Iterator i=items.iterator();i.hasNext();) {
			WorkItem next=(WorkItem)i.next();
			if (next.getForm().equals(form))
				return next.getId();
		}
		return null;
	}
	
	/**
	 * Return the list of work items to display (for the work list in a session)
	 * @return List of work items allowed to display in the list
	 */
	public List getWorkItems() {
		List newList=new ArrayList();
		for (Iterator i=items.iterator();i.hasNext();) {
			WorkItem next=(WorkItem)i.next();
			WorkItemForm form=(WorkItemForm)next.getForm();
			if (form.displayInLists())
				newList.add(next);
		}
		return newList;
	}
	
	/**
	 * Return the work item with the given id
	 * @param id The work item search id
	 * @return The work item or null
	 */
 	public WorkItem getWorkItem(String id) {
		WorkItem item=findWorkItem(items,id);
		if (item==null)
			item=findWorkItem(oldItems,id);
		return item;
	}
	
	/**
	 * Return the work item with the given id and the given list
	 * @param searchList The list to search
	 * @param id The work item search id
	 * @return The work item or null
	 */
	private WorkItem findWorkItem(List searchList,String id) {
		for (Iterator i=searchList.iterator();i.hasNext();) {
			WorkItem item=(WorkItem)i.next();
			if (item.getId().equals(id))
				return item;
		}
		return null;
	}

	/**
	 * Find the work item of ,type. and id ,id. 
	 * @param type The work items type 
	 * @param id The workitems db id 
	 * @return Found work item or null
	 */
	public WorkItem findWorkItem(String type,String id) {
		for (Iterator i=items.iterator();i.hasNext();) {
			WorkItem item=(WorkItem)i.next();
			if (item.getForm() instanceof WorkItemForm && type.equals(((WorkItemForm)item.getForm()).getWorkItemType()) &&
					item.getForm() instanceof ObjectForm) {
				if (id.equals(((ObjectForm)item.getForm()).getId()))
					return item;
				else if (item.getForm() instanceof UserGroupForm) {
					UserGroupForm form=(UserGroupForm)item.getForm();
					if ((form.getName()+":"+form.getPubId()).equals(id))
						return item;
				}
			}
		}
		return null;
	}

	public void restoreWork(WorkItem item) {
		if (item!=null) {
			items.remove(item);
			oldItems.add(0,item);
			if (oldItems.size()>MAX_OLDITEMS)
				oldItems.remove(oldItems.size()-1);
		}
	}
	
	public void restoreWork(String id) {
		restoreWork(getWorkItem(id));
	}

	/**
	 * Returns a List of work items having any of the ,types. given.
	 */
	public List getWorkItemsOfType(String[] types) {
		List typeList=Arrays.asList(types);
		List open=new ArrayList();
		for (Iterator i=getWorkItems().iterator();i.hasNext();) {
			WorkItem wi=(WorkItem)i.next();
			if (typeList.contains(((WorkItemForm)wi.getForm()).getWorkItemType()))
				open.add(wi);
		}
		return open;
	}
}
