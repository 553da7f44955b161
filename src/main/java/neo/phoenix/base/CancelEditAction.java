package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOTransaction;
import neo.xredsys.api.IllegalOperationException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The base class used for actions to be taken when a form is canceled.
 */
public class CancelEditAction extends AuthenticatedAction {
    
    /* (non-Javadoc)
     * @see neo.phoenix.base.AuthenticatedAction#performAuthenticated(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public ActionForward performAuthenticated(
            ActionMapping mapping,
            ActionForm actionForm,
            HttpServletRequest request,
            HttpServletResponse response) {

        ObjectForm form = (ObjectForm)actionForm;
        int pubId = getPublication( request ).getId();
        
        try {
            IOTransaction ioTx = getLockedObject( request, new IOHashKey( form.getObjectType(), form.getIdInt(), pubId ) );
            if  (ioTx != null) {
                releaseObject( request, new IOHashKey( form.getObjectType(), form.getIdInt(), pubId ) );
            }
        }
        catch (IllegalOperationException ioe) {
            LOGGER.warn("Unable to unlock ioobject:" + ioe);
            LOGGER.debug("Stack trace:", ioe);

        } catch (NumberFormatException nfe) {
            // the form holds no valid id, so there is nothing to unlock
        }
        return mapping.findForward("success");
    }
}
