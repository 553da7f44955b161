package neo.phoenix.publication;

import com.drasatia.syndication.xml.ImportFeedback;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import neo.phoenix.base.AuthenticatedAction;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Stops an XML import and the corresponding feedback.
 */
public class StopXmlImportAction extends AuthenticatedAction {
    @Override
    public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
    	if(isMethodNotAllowed(request, response, Arrays.asList("POST"))) return null;
    	
        HttpSession session = request.getSession();
        
        ImportFeedback feedback = (ImportFeedback) session.getAttribute("feedback");
        
        //
        // Tell the feedback object of the running import to stop.
        // 
        if (feedback != null) {
            feedback.stop();
        }

        //
        // Also interrupt the import thread stored in the session.
        //
        if (session.getAttribute("importThread") != null) {
            ((Thread) session.getAttribute("importThread")).interrupt();
        }
        
        return mapping.findForward("success");
    }
}
