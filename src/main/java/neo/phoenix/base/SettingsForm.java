/*
 * Form bean carrying one setting as a key and an array of string values; SetSettingsAction reads
 * both to store the setting in the session.
 */
package neo.phoenix.base;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class SettingsForm extends MultiplePageForm {

	String[] mValue=null;
	String mKey=null;
	
	/**
	 * Always returns an empty error list, so any key and value pass validation.
	 */
	public ActionErrors validate(Set valFields,ActionMapping mapping,HttpServletRequest request) {
		ActionErrors errors=new ActionErrors();
		return errors;
	}
	
	private void init() {
		mValue=null;
		mKey=null;
	}
	
	/**
	 * Clears key and value before the superclass reset so a previous request's setting does not
	 * carry over.
	 */
	public void reset(ActionMapping mapping,HttpServletRequest request) {
		init();
		super.reset(mapping,request);
	}
	
	public String getKey() {
		return mKey;
	}
	
	public void setKey(String pKey) {
		mKey=pKey;
	}

	public String[] getValue() {
		return mValue;
	}
	
	public void setValue(String[] pValue) {
		mValue=pValue;
	}

	public String getWorkItemType() {
		return "";
	}
	
	public boolean createWorkItem() {
		return false;
	}
	
	public boolean displayInLists() {
		return false;
	}

	public int getObjectType() {
		return -1;
	}

}
