/*
 * Releases the edit lock on the object behind a cancelled form, then returns the user to the
 * parent work item when the form was opened from one. The object type comes from the form class:
 * PersonForm gives 9, UserGroupForm gives 14, and any other form supplies its own type. User
 * groups are loaded by name and their session lock entry is dropped; all other objects are loaded
 * by id and publication. Lookup or release failures are only logged, so cancelling still
 * continues.
 */
package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.person.PersonForm;
import neo.phoenix.userGroup.UserGroupForm;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The base class used for actions to be taken when a form is canceled.
 */
public class CancelAction extends AuthenticatedAction {

	public ActionForward performAuthenticated(
		ActionMapping mapping,
		ActionForm actionForm,
		HttpServletRequest request,
		HttpServletResponse response) {

		ObjectForm form = (ObjectForm)actionForm;

        try {
			int objectType = 0;
			if (form instanceof PersonForm) {
				objectType = 9;
			}
			else if( form instanceof UserGroupForm )
				objectType = 14;
			else {
				objectType = form.getObjectType();
			}

            IOObject object = null;
            // User group forms are the only ones looked up by name instead of by numeric id.
            if ( objectType != 14 ) {
				// A non-positive id means no stored object exists, so this returns at once and the
				// parent work item is not restored.
				if (form.getIdInt() <= 0)
					return mapping.findForward("success");

               object = IOAPI.getAPI().getObjectLoader().getObject(
					objectType,
					form.getIdInt(),
					form.getPubIdInt(getPublication(request).getId())
	            );
            }
			else {
                UserGroupForm userGroupForm = (UserGroupForm)form;
                String name = userGroupForm.getName();
                object = IOAPI.getAPI().getObjectLoader().getUserGroup( name,
						form.getPubIdInt(getPublication(request).getId()) );

                // clear the lock entry of the user group from the session
                IOHashKey key = object.getHashKey();
                request.getSession().removeAttribute( getLockName(key) );
			}
			// A form shown read-only leaves the lock alone; any readOnly value other than the
			// exact string "true", null included, counts as editable.
			if (object.isLocked() && !"true".equals(form.getReadOnly())) {
				releaseObject(request, object.getHashKey());
			}
        }
        catch (Exception e) {
            // The stack trace is logged only at debug level, and execution falls through to the
            // parent work item handling below.
            LOGGER.warn("Exception caught:" + e);
            if (LOGGER.isDebugEnabled()) {
            	LOGGER.debug("Stacktrace:", e);
            }
        }
		// The parent work item is restored even when the object could not be looked up or released.
		if( form.getParentWorkItemId() != null &&
				form.getParentWorkItemId().length() > 0) {
			WorkItem parentWorkItem = getWorkItemManager( request ).getWorkItem( form.getParentWorkItemId() );
            // An id that the work item manager does not know ends in the internal-error page.
            if( parentWorkItem == null ) {
				return mapping.findForward( "internal-error" );
			}
			getWorkItemManager( request ).restoreWork( parentWorkItem );
			// The parent's form is put back into the request under its own name so the page behind
			// the returned forward finds it.
			request.setAttribute( parentWorkItem.getFormName(), parentWorkItem.getForm() );
			return parentWorkItem.getForward();
		}

        return mapping.findForward("success");
    }
}
