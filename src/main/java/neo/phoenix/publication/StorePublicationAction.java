/*
 * Handles a POST by loading the publication whose id the PublicationForm holds, forwarding to
 * "success" when the load returns and to "database-error" when it throws.
 */
package neo.phoenix.publication;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.ObjectLoader;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Loads the publication given by the form and forwards to "success", or to
 * "database-error" if it could not be loaded.
 */
public class StorePublicationAction extends AuthenticatedAction {
    @Override
    public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) {
    	if(isMethodNotAllowed(request, response, Arrays.asList("POST"))) return null;
    	
        PublicationForm form = (PublicationForm) actionForm;

        // The loaded publication is not kept; only whether the lookup throws decides which forward
        // is returned.
        try {
            ObjectLoader loader = IOAPI.getAPI().getObjectLoader();
            loader.getPublication(form.getIdInt());
        } catch (Exception e) {
            // The warning carries only the exception's string form; the stack trace is logged only
            // at debug level.
            LOGGER.warn("Error occured when updating publication: " + e);
            if (LOGGER.isDebugEnabled()) LOGGER.debug("Error detail", e);
            return mapping.findForward("database-error");
        }
        return mapping.findForward("success");
    }
}
