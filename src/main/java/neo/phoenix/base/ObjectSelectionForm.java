package neo.phoenix.base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ObjectSelectionForm extends FormBase implements SubmittableForm{
	
	/*
	 * This form is the parent of forms that rely on a selection of objects.
	 * When submitting the form, the checkbox control is marked by the browser and
	 * transmitted with its value. Since the submit does not list the missing
	 * values for the unselected checkboxes, this form contains a hashmap mapping 
	 * hashkeys of selected (or missing) objects to a selection status.
	 */
	
	private HashMap selectionMap;

	public ObjectSelectionForm() {
		selectionMap = new HashMap();
	}
	
	/**
	 * Stores the submitted value as is. A later call for the same hashKey replaces it, so any
	 * value other than yes or on deselects the key.
	 */
	public void setSelected(String hashKey, String value) {
		selectionMap.put(hashKey, value);
	}
	
	public String getSelected(String hashKey) {
		return (String)selectionMap.get(hashKey);
	}
	
	/**
	 * Returns a collection of hashKeys whose status is yes or on. 
	 */
	public Collection getSelectedItems() {
		// The order of the returned keys follows HashMap iteration and is not stable between
		// calls.
		ArrayList tmp = new ArrayList();
		Iterator i = selectionMap.keySet().iterator();
		while (i.hasNext()) {
			Object key = i.next();
			String value = (String)selectionMap.get(key);
				if (match(value))
					tmp.add(key);
		}
		return tmp;
	}
	
	/**
	 * The match ignores case, so "YES" and "On" count as selected. Null and any other value, such
	 * as "true", do not.
	 */
	private boolean match(String status) {
		if (status==null)
			return false;
		else {
			if ((status.equalsIgnoreCase("yes")) || (status.equalsIgnoreCase("on")))
				return true;
			else
				return false;
		}
			
	}
	
	private String mSubmitButton;

    public void setSubmitButton(String pSubmitButton) {
        this.mSubmitButton = pSubmitButton;
    }

    @Override
    public String getSubmitButton() {
        return this.mSubmitButton;
    }
}
