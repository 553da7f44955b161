/*
 * Handles a POST that either picks an existing user or creates a new one, and publishes the chosen
 * name as the "userName" request attribute. Creation locks a new UserTransaction, fills it from
 * the form and calls create. It then forwards to success with a confirmation message. Any failure
 * returns to the input page with an error message. The lock is released in finally on both paths.
 */
package neo.phoenix.publication;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.ActionBase;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.UserTransaction;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Either selects an existing user or creates a new one from the form.
 */
public class CreateOrSelectUserAction extends ActionBase {


  public ActionForward execute(ActionMapping pActionMapping, ActionForm pActionForm, HttpServletRequest pRequest, HttpServletResponse pResponse) {
    // A null forward tells Struts the response is already complete, so nothing else is rendered.
    if (isMethodNotAllowed(pRequest, pResponse,
            Arrays.asList(new String[]{"POST"}))) {
      return null;
    }

    CreateOrSelectUserForm form = (CreateOrSelectUserForm)pActionForm;
    if (!form.isNewUser()) {
      pRequest.setAttribute("userName", form.getOldUserName());
      return pActionMapping.findForward("success");
    } else {
      UserTransaction userTransaction = null;
      try {
        // add user
        userTransaction = (UserTransaction)IOAPI.getAPI().getObjectFactory().createUser().lock();
        userTransaction.setUserName(form.getUserName());
        userTransaction.setPassword(form.getPassword());
        userTransaction.setFirstName(form.getFirstName());
        userTransaction.setSurName(form.getLastName());
        userTransaction.setOwnerPublicationId(form.getHomePublication());
        userTransaction.create();

        // Set only after create returns, so the success page sees only the name of a user that was
        // actually created.
        pRequest.setAttribute("userName", form.getUserName());

        ActionMessages actionMessages = new ActionMessages();
        actionMessages.add("user", new ActionMessage("t.user_created", form.getUserName()));
        // The confirmation is stored through saveErrors, so it appears wherever the page shows
        // error messages.
        saveErrors(pRequest, actionMessages);
        return pActionMapping.findForward("success");
      } catch (Exception e) {
        LOGGER.error("Error in assigning role to user", e);
        ActionMessages actionMessages = new ActionMessages();
        actionMessages.add("global", new ActionMessage("e.user_role"));
        saveErrors(pRequest, actionMessages);
        return pActionMapping.getInputForward();
      } finally {
        // Runs on success and on failure whenever the lock is still held. Release failures are
        // ignored so they cannot replace the forward already returned.
        if (userTransaction != null && userTransaction.isLocked()) {
          try {
            userTransaction.release();
          } catch (Exception ignore) {
          }
        }

      }
    }

  }
}
