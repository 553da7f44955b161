/*
 * Loads the section named by the id request parameter and fills the sequence form with its
 * subsections. Each subsection becomes a related object that carries its id and its current
 * priority. The action then forwards to success.
 */
package neo.phoenix.section;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.phoenix.base.RelatedObject;
import neo.xredsys.api.Section;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ChangeSequenceAction extends AuthenticatedAction {

  @Override
  public ActionForward performAuthenticated(ActionMapping pMapping,
                                            ActionForm pForm,
                                            HttpServletRequest pRequest,
                                            HttpServletResponse pResponse) {
    
    SequenceForm form = (SequenceForm) pForm;

    // A missing or non-numeric id makes parseInt throw NumberFormatException, which is not caught
    // here.
    int sectionId = Integer.parseInt(pRequest.getParameter("id"));
    Section sec = getAPI().getObjectLoader().getSection(sectionId);
    form.setId(String.valueOf(sectionId));

    Section[] subs = sec.getSubSections();
    for (int i = 0; i < subs.length; i++) {
      RelatedObject obj = form.addRelatedObject(subs[i].getHashKey());
      obj.setId(String.valueOf(subs[i].getId()));
      // The priority is stored as a string attribute, so a priority of 3 becomes "3" on the
      // related object.
      obj.setAttribute("priority", String.valueOf(subs[i].getPriority()));
    }
    
    return pMapping.findForward("success");
  }

}
