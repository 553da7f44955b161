/*
 * Fills the publication form's id field with the ID of the publication held in the session, then
 * forwards to success.
 */
package neo.phoenix.publication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.xredsys.api.Publication;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PopulatePublicationAction extends AuthenticatedAction {
  public ActionForward performAuthenticated(ActionMapping mapping,
                                       ActionForm form,
                                       HttpServletRequest request,
                                       HttpServletResponse response) {
    neo.xredsys.api.Publication publication =
      (neo.xredsys.api.Publication) request
        .getSession()
        .getAttribute("drasatia-publication");

    PublicationForm formBean = (PublicationForm) form;
    // The ID is stored as a string, so 42 becomes "42"; with no publication in the session, getId
    // throws a NullPointerException out of this method.
    formBean.setId("" + publication.getId());

    return mapping.findForward("success");
  }
}
