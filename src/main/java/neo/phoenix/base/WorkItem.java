/*
 * Holds a suspended piece of work: an id, a display name, the form bean, the forward to resume
 * with, and the mapping's form name captured at construction.
 */
package neo.phoenix.base;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class stores work items
 */
public class WorkItem {
	
	String id;
	String name;
	ActionForm form;
	ActionForward forward;
	String formName;

	public WorkItem(String id,String name,ActionMapping mapping,ActionForm form,ActionForward forward) {
		this.id=id;
		this.name=name;
		this.form=form;
		this.forward=forward;
		this.formName=mapping.getName();
	}

	public String getId() {
		return id;
	}
		
	/**
	 * Package-private so WorkItemManager can assign ids when it adds an item to its list.
	 */
	void setId(String v) {
		id=v;
	}
	
	public String getName() {
		return name;
	}
	
	private void setName(String v) {
		name=v;
	}
	
	public ActionForm getForm() {
		return form;
	}
	
	private void setForm(ActionForm v) {
		form=v;
	}
	
	public ActionForward getForward() {
		return forward;
	}
	
	private void setForward(ActionForward v) {
		forward=v;
	}
	
	public String getFormName() {
		return formName;
	}
}
