/*
 * Simplest concrete action: once the parent's login check and hooks let the request through, it
 * always returns the mapping's success forward, for pages that only need a logged-in user.
 */
package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BasicAuthenticatedAction extends AuthenticatedAction {
    public ActionForward performAuthenticated(
        ActionMapping mapping, ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response)
    {
        return mapping.findForward("success");
    }
}
