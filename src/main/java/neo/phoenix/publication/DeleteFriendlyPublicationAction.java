package neo.phoenix.publication;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;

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
	    
	    int pubId = Integer.parseInt(request.getParameter("pubId"));
	    int friendly = Integer.parseInt(request.getParameter("friendlyId"));
	    
	    getAPI().getObjectUpdater().deleteFriendlyPub(pubId, friendly);
	} 
	catch (Exception e)
	{
	    e.printStackTrace();
	}
	
	return findSuccess(mapping, request);
    }
}
