package neo.phoenix.section;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.phoenix.base.RelatedObject;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Section;
import neo.xredsys.api.SectionTransaction;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Stores the priorities of sections.
 *
 */
public class StoreSequenceAction extends AuthenticatedAction {
    /**
     * Updates the priority of each unlocked section from the form.
     *
     * @param mapping  The ActionMapping used to select this instance.
     * @param actionForm The optional ActionForm bean for this request.
     * @param request  The HTTP request we are processing.
     * @param response The HTTP response we are creating.
     * @return The ActionForward instance describing where and how
     *  control should be forwarded.
     */
    @Override
    public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {

	SequenceForm form = (SequenceForm)actionForm;
	ObjectLoader loader = getAPI().getObjectLoader();
	ActionErrors errors = new ActionErrors();

	// A section that is locked or fails to store gets an error, and the loop goes on. The errors
	// are shown on the success page.
	Iterator it = form.getRelatedObjects().iterator();
	while (it.hasNext()) {
	    String key = it.next().toString();
	    RelatedObject obj = form.getRelatedObject(key);
	    Section sec = loader.getSection(Integer.parseInt(obj.getId()));
	    // This parse runs outside the try, so a non-numeric priority stops all remaining sections.
	    int newPri = Integer.parseInt(obj.getAttribute("priority"));

	    // Unchanged sections are skipped; an already locked one is skipped with an error.
	    if ( newPri != sec.getPriority() && !sec.isLocked()) {
		SectionTransaction trans = null;
               
		try {	
		    trans = (SectionTransaction) sec.lock();
		    trans.setPriority(newPri);
		    trans.update();
		    trans.release();
		}
		catch(Exception e) {
		    e.printStackTrace();
		    errors.add("global", new ActionError("e.section_not_changed", String.valueOf(sec.getId()), e.getMessage()));
		    // Releases the lock only if it is still held, so a failed update does not keep the
		    // section locked.
		    if (trans != null && trans.isLocked())
			try {
			    trans.release();
			}
			catch(Exception f) {
			    f.printStackTrace();
			}
		}
	    } else if (newPri != sec.getPriority()) {
		errors.add("global", new ActionError("e.section_locked", String.valueOf(sec.getId())));
	    }
	}
	saveErrors(request, errors);
	return super.findSuccess(mapping, request);
    }
}
