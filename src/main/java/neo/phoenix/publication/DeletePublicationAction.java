/*
 * Deletes each publication selected in an ObjectSelectionForm, and accepts only POST. It collects
 * a success message for each deleted id and an error for each failure. It then returns to the
 * input page if anything failed, and forwards to success otherwise.
 */
package neo.phoenix.publication;

import java.util.Arrays;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.ActionBase;
import neo.phoenix.base.ObjectSelectionForm;
import neo.xredsys.api.IOAPI;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class DeletePublicationAction extends ActionBase
{
    public ActionForward perform(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
    {
        if(isMethodNotAllowed(request, response, Arrays.asList("POST")))
        {
            return null;
        }
        
        // cast form to access the selected items
        ObjectSelectionForm form = (ObjectSelectionForm) actionForm;
        ActionErrors errors = new ActionErrors();
        ActionMessages messages = new ActionMessages();

        // iterate over all selected items
        for (Iterator i = form.getSelectedItems().iterator(); i.hasNext();)
        {
            String item = (String) i.next();

            // Each item is deleted in its own try block, so one failure does not stop the rest.
            // With items 3, 5 and 7 and a failure on 5, publications 3 and 7 are deleted, and two
            // success messages and one failure error are kept.
            try
            {
                IOAPI.getAPI().getObjectUpdater().deletePublication(Integer.parseInt(item));
                messages.add("success", new ActionMessage("t.Publication_deleted_0", item));
            } 
            catch (Exception e)
            {
                LOGGER.warn("Error occured when deleting publication " + item + " : " + e);
                LOGGER.debug("Error detail", e);
                errors.add("failure", new ActionError("t.Error_Database", e));
            }
        }

        // Success messages are saved even when errors exist, so the input page can show both what
        // was deleted and what failed.
        saveMessages(request, messages);
        if (!errors.isEmpty())
        {
            saveErrors(request, errors);
            return new ActionForward(mapping.getInput());
        }
        else
        {
            return mapping.findForward("success");
        }
    }
}
