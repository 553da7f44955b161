/*
 * Resets an AbstractSearchForm and drops its stored search result from the session, then forwards
 * to "success".
 */
package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ResetSearchFormAction extends AuthenticatedAction {
	
	public ResetSearchFormAction() {
		 super();
	}

    @Override
    public ActionForward performAuthenticated(
        ActionMapping mapping,
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response) {

            AbstractSearchForm form = (AbstractSearchForm) actionForm;

            if (LOGGER.isDebugEnabled())
                LOGGER.debug("A reset has been requested. Form will be reset.");

            
            // The form is reset with the current mapping and request before the session entry it
            // names is removed.
            form.reset(mapping, request);
            
            // remove the stored search result to enforce a new lookup
            request.getSession().removeAttribute(form.getSearchResultKey());
            
            // Forwards by the literal name "success" rather than through findSuccess.
            return mapping.findForward("success");
        }

}
