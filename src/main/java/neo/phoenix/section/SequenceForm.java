/*
 * A form for ordering related objects by priority. Validation requires each related object's
 * priority attribute to parse as an integer, and the remaining overrides declare that no work item
 * is involved.
 */
package neo.phoenix.section;

import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.base.MultiplePageForm;
import neo.phoenix.base.RelatedObject;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * Form handling for sequencing related objects
 */
public class SequenceForm extends MultiplePageForm {

    /**
     * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping,
     *                                                   javax.servlet.http.HttpServletRequest)
     */
    public ActionErrors validate(Set fields, ActionMapping mapping, HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();
        // Make sure that the priority value is a number
        Iterator i = getRelatedObjects().iterator();
        String index;
        RelatedObject obj;
        while (i.hasNext()) {
            index = i.next().toString();
            obj = getRelatedObject(index);
            try {
                // Each failing object adds its own global error carrying the parse message, so
                // "abc" yields one e.Invalid_format_x error. A null priority also throws
                // NumberFormatException.
                Integer.parseInt(obj.getAttribute("priority"));
            } catch (NumberFormatException nfe) {
                errors.add("global", new ActionError("e.Invalid_format_x", nfe.getMessage()));
            }
        }
        return errors;
    }

    /**
     * @see neo.phoenix.base.MultiplePageForm#getWorkItemType()
     */
    public String getWorkItemType() {
        // No workitem is needed here
        return "";
    }

    /**
     * @see neo.phoenix.base.MultiplePageForm#getObjectType()
     */
    public int getObjectType() {
        return 2;
    }

    /**
     * @see neo.phoenix.base.MultiplePageForm#createWorkItem()
     */
    public boolean createWorkItem() {
        // Goes with the empty work item type: this form never asks for a work item to be created.
        return false;
    }
}
