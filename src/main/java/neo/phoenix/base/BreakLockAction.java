package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.xredsys.api.IOObject;
import neo.xredsys.api.Topic;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action is called when an a user wants to break another users lock on
 * an object. The reason might be that the object was never unlocked when the
 * user that locked it left the site.
 */
public class BreakLockAction extends AuthenticatedAction {
    public ActionForward performAuthenticated(
        ActionMapping mapping,
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response) {

        int id = Integer.parseInt( request.getParameter( "id" ) );
        int type = Integer.parseInt( request.getParameter("type") );

		try {
            IOObject object = getAPI().getObjectLoader().getObject( type, id, -1 );
            if (object instanceof Topic) {
                Topic topic = (Topic)object;
                getAPI().getLockManager().breakLock( topic.getActivePool() );
            }
            getAPI().getLockManager().breakLock( object );
        }
        catch (Exception e) {
            e.printStackTrace();
            ActionErrors errors = new ActionErrors();
            errors.add("global", new ActionError("e.Message_x", e));
            saveErrors(request, errors);
            return mapping.findForward("internal-error");
        }

        return findSuccess( mapping, request );
    }
}
