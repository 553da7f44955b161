/*
 * Removes the friendly link between two publications named by request parameters, and accepts only
 * POST.
 */
package neo.phoenix.publication;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteFriendlyPublicationAction extends AuthenticatedAction
{
    public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
    {
	try
	{
	    if(isMethodNotAllowed(request, response, Arrays.asList("POST")))
	    {
		return null;
	    }
	    
	    // A missing or non-numeric pubId or friendlyId throws NumberFormatException, which the
	    // catch below reports the same way as a database failure.
	    int pubId = Integer.parseInt(request.getParameter("pubId"));
	    int friendly = Integer.parseInt(request.getParameter("friendlyId"));
	    
	    getAPI().getObjectUpdater().deleteFriendlyPub(pubId, friendly);
	} 
	catch (Exception e)
	{
	    // Any failure prints the stack trace, stores a global t.Error_Database error and forwards
	    // to database-error instead of the success path.
	    e.printStackTrace();
	    ActionErrors errors = new ActionErrors();
	    errors.add("global", new ActionError("t.Error_Database", e));
	    saveErrors(request, errors);
	    return mapping.findForward("database-error");
	}
	
	return findSuccess(mapping, request);
    }
}
