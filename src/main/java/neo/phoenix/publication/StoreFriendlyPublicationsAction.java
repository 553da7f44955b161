/*
 * Handles a POST that adds the publications chosen in a FriendlyPubsForm as friendly publications
 * of the current publication, with one object-updater call per selected id. Any other submit
 * button just forwards to the mapping it names, and any failure forwards to "database-error" with
 * a global error.
 */
package neo.phoenix.publication;

import java.util.Arrays;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Adds the selected publications as friendly publications of the current publication.
 */
public class StoreFriendlyPublicationsAction extends AuthenticatedAction {
    @Override
    public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
    	if(isMethodNotAllowed(request, response, Arrays.asList("POST"))) return null;

    	FriendlyPubsForm form = (FriendlyPubsForm) actionForm;
        // The button value doubles as the forward name, so a button value of "cancel" forwards to
        // a "cancel" mapping without changing anything.
        if (!form.getSubmitButton().equals("success")) {
            return mapping.findForward(form.getSubmitButton());
        }
        int pubId = getPublication(request).getId();
        // Nothing here undoes earlier adds: with items "3" and "x", publication 3 is added, then
        // parsing "x" throws and the request goes to "database-error".
        try {
            for (Iterator i = form.getSelectedItems().iterator(); i.hasNext();) {
                String s = (String) i.next();
                getAPI().getObjectUpdater().addFriendlyPub(pubId, Integer.parseInt(s));
            }
        } catch (Exception e) {
            if (LOGGER.isInfoEnabled()) LOGGER.info("Exception while adding friendly pub");
            if (LOGGER.isDebugEnabled()) LOGGER.debug("StackTrace:", e);
            ActionErrors errors = new ActionErrors();
            errors.add("global", new ActionError("t.Error_Database", e));
            saveErrors(request, errors);
            return mapping.findForward("database-error");
        }
        return mapping.findForward("success");
    }
}
