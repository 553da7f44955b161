/*
 * Deletes the single object named by the "id" and "objectType" request parameters in the current
 * publication. The object is locked, deleted through the returned transaction, and the lock is
 * released afterwards. Any failure is logged, added as a global error message and sent to the
 * internal-error page; success continues through findSuccess.
 */
package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.xredsys.api.IOTransaction;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action for deleting Objects. Used by the GlobalDeleteObject tag.
 */
public class DeleteObjectAction extends AuthenticatedAction {

    /* (non-Javadoc)
     * @see AuthenticatedAction#performAuthenticated(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public ActionForward performAuthenticated(
        ActionMapping mapping,
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response) {

        int id = Integer.parseInt(request.getParameter("id"));
        int objectType = Integer.parseInt(request.getParameter("objectType"));
        int pubId = this.getPublication(request).getId();

        IOTransaction trans = null;
        try {
            // Deletion goes through the transaction that lock() returns, so the object has to be
            // locked first.
            trans = this.getAPI().getObjectLoader().getObject(objectType, id, pubId).lock();
            
            try {
                trans.delete();
            } finally {
                // the lock is released whether or not the delete succeeded
                if(trans.isLocked()) {
                    trans.release();
                }
            }
        } catch (Exception e) {
            // The log names id, type and publication so the failed object can be identified; the
            // full trace goes out at error level.
            LOGGER.warn("Error when deleting object with id " + id + " and objecttype " + objectType + " in publication with id " + pubId + " " + e);
            LOGGER.error("Details:", e);
            ActionErrors errors = new ActionErrors();
            errors.add("global", new ActionError("e.Message_x", e));
            saveErrors(request, errors);
            return mapping.findForward("internal-error");
        } 

        return this.findSuccess(mapping, request);
    }

}
