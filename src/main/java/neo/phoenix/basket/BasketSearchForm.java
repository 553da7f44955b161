/*
 * Holds the related objects found by a basket search and which of them the user marked as added.
 * getAddedIOObjects turns the marked indexes back into loaded objects. Validation always passes.
 */
package neo.phoenix.basket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.base.ChildForm;
import neo.phoenix.base.MultiplePageForm;
import neo.phoenix.base.RelatedObject;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOObject;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class BasketSearchForm extends MultiplePageForm implements ChildForm {

	/**
	 * Maps a related-object index to "true". Only marked entries are ever stored.
	 */
	private HashMap added = new HashMap();

	String parentWorkItemId;

	public void setAdded(String index, String added) {
		// The value must be non-null. Any value other than "true" is ignored and does not remove
		// an earlier mark.
		if (added.equalsIgnoreCase("true")) {
			this.added.put(index, added);
		}
	}

	public String getAdded(String index) {
		return (String) added.get(index);
	}

	/**
	 * Iterates in HashMap key order, not index order. An entry that fails to resolve is logged and
	 * skipped, and a null lookup result is dropped, so one bad index does not lose the others.
	 */
	public Collection getAddedIOObjects() {
		ArrayList addedObjects = new ArrayList();
		Iterator i = added.keySet().iterator();
		while (i.hasNext()) {
			String key = i.next().toString();
			try {
				RelatedObject obj = getRelatedObject(key);
				IOObject current = null;
				// Type-14 targets are looked up by their stored "name" attribute within the
				// target's publication. Every other target is loaded by its key.
				if (obj.getTargetObject().getObjectType() == 14) {
					String name = obj.getAttribute("name");
					current = IOAPI.getAPI().getObjectLoader().getUserGroup(name, obj.getTargetObject().getPublicationId());
				} else {
					current = IOAPI.getAPI().getObjectLoader().getObject(obj.getTargetObject());

				}
				if (current != null) {
					addedObjects.add(current);
				}
			} catch (Exception e) {
				LOGGER.info("Error when getting object from basketsearchresult " + e);
				LOGGER.debug("StackTrace:", e);
				e.printStackTrace();
			}
		}
		return addedObjects;
	}

	public ActionErrors validate(Set fields, ActionMapping mapping, HttpServletRequest request) {
		ActionErrors errors = new ActionErrors();

		return errors;
	}

	public void setParentWorkItemId(String id) {
		this.parentWorkItemId = id;
	}

	public String getParentWorkItemId() {
		return this.parentWorkItemId;
	}

	public String getWorkItemType() {
		return "";
	}

	public int getObjectType() {
		return -1;
	}

}
