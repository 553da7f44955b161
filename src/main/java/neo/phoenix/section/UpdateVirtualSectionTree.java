/*
 * Rebuilds the tree of the virtual section named by the "id" request parameter, then refreshes the
 * current user and access checker. Any failure is logged and saved as a global error, and the
 * success forward is returned either way.
 */
package neo.phoenix.section;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.xredsys.api.VirtualSection;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Updates the tree of a virtual section.
 *
 */
public class UpdateVirtualSectionTree extends AuthenticatedAction {
    /**
     * Updates the virtual section tree of the section given by the "id"
     * parameter and refreshes the user and access checker.
     */
    @Override
    public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
	try {
	    // A missing or non-numeric id throws here and is reported through the catch below.
	    int id = Integer.parseInt(request.getParameter("id"));
	    // If the section is not a VirtualSection, the cast throws ClassCastException, which is
	    // caught below.
	    VirtualSection sec = (VirtualSection)getAPI().getObjectLoader().getSection(id);
	    getAPI().getObjectUpdater().updateVirtualSectionTree(sec);
	
	    // The refreshes run only after the tree update succeeded.
	    getUser(request).refresh();
	    getAccessChecker(request).refresh();
	} catch (Exception e) {
    	    LOGGER.warn("Error updating virtual sectiontree " + e);
	    LOGGER.debug("details: ", e);
	    ActionErrors errors = new ActionErrors();
    	    errors.add("global", new ActionError("e.Message_x", e.getMessage()));
	    saveErrors(request, errors);
	}
	// This forward is also used after an error, so the success page shows the saved errors.
	return mapping.findForward("success");
    }    
}
