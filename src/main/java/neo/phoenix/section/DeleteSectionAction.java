/*
 * Locks the section named by the id parameter, deletes it through the object updater and releases
 * the lock. Any exception forwards to internal-error, and the success forward is used otherwise.
 */
package neo.phoenix.section;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.Section;
import neo.xredsys.api.SectionTransaction;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handles request to a delete a section.
 */
public class DeleteSectionAction extends AuthenticatedAction {

  
  @Override
  public ActionForward performAuthenticated(ActionMapping pMapping,
                                            ActionForm pForm,
                                            HttpServletRequest pRequest,
                                            HttpServletResponse pResponse) {
 
    try {
      int id = Integer.parseInt(pRequest.getParameter("id"));
      Section section = IOAPI.getAPI().getObjectLoader().getSection(id);
  
      SectionTransaction trans = null;
      try {
        trans = (SectionTransaction)section.lock();
        // delete the section
        getAPI().getObjectUpdater().deleteSection(trans, true);
      } finally {
        // Release runs even when the delete throws. Errors from release are swallowed, so an
        // exception from the delete is the one that reaches the outer catch.
        if (trans != null) {
          try {
            trans.release();
          } catch (Exception swallow) { }
        }
      }
    } catch (Exception e) {
      // This branch catches load, lock and delete failures as well as a bad id.
      LOGGER.warn("Error parsing id:" + e);
      LOGGER.debug("details: ", e);
      return pMapping.findForward("internal-error");
    }

    // all fine indeed
    return pMapping.findForward("success");
  }	
}
