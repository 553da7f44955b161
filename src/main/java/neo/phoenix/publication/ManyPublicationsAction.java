/*
 * Template for actions that apply one operation to each publication selected in an
 * ObjectSelectionForm. Subclasses supply the operation and a name for log lines. perform loads
 * each selected ID, passes the accumulating message set through the operation, and records a
 * database error for each item that fails. Messages are saved in every case; any failure sends the
 * user back to the input page, otherwise to success.
 */
package neo.phoenix.publication;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.ActionBase;
import neo.phoenix.base.ObjectSelectionForm;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.Publication;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;

public abstract class ManyPublicationsAction extends ActionBase {
  @Override
  public ActionForward perform(
    ActionMapping mapping,
    ActionForm form,
    HttpServletRequest request,
    HttpServletResponse response
  ) {
    ObjectSelectionForm fForm = (ObjectSelectionForm) form;

    ActionErrors errors = new ActionErrors();
    ActionMessages messages = new ActionMessages();

    // Items are publication IDs as strings. A non-numeric item fails in parseInt and is reported
    // like any other failure, without stopping the loop.
    for (Iterator i = fForm.getSelectedItems().iterator(); i.hasNext(); ) {
      String item = (String) i.next();
      try {
        neo.xredsys.api.Publication publication = IOAPI.getAPI()
          .getObjectLoader()
          .getPublication(Integer.parseInt(item));

        if (LOGGER.isDebugEnabled())
          LOGGER.debug(getOperationName() + " for " + publication.getName());

        // The returned set replaces the running one, so an implementation must return the set it
        // was given, or one holding its contents, for earlier messages to be kept.
        messages = performOperationOnPublication(publication, messages);
      } catch (Exception e) {
        LOGGER.warn(
          "Error occurred when " + getOperationName() + " for " + item + " : " + e);
        LOGGER.debug("Error detail", e);
        errors.add(
          "failure",
          new ActionError("t.Error_Database", e));
      }
    }

    saveMessages(request, messages);
    if (!errors.isEmpty()) {
      saveErrors(request, errors);
      return new ActionForward(mapping.getInput());
    } else {
      return mapping.findForward("success");
    }
  }

  /**
   * Used in this class only in log lines, for example Running Field Indexer for daily.
   */
  public abstract String getOperationName();

  public abstract ActionMessages
  performOperationOnPublication(
    neo.xredsys.api.Publication publication,
    ActionMessages messages)
    throws Exception;
}
