/*
 * Cancels a section choice by resetting the search form and marking it invalid, then forwards to
 * the success mapping.
 */
package neo.phoenix.section;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CancelChooseAction extends AuthenticatedAction {


  @Override
  public ActionForward performAuthenticated(ActionMapping pMapping,
                                            ActionForm pForm,
                                            HttpServletRequest pRequest,
                                            HttpServletResponse pResponse) {
    
    SectionSearchForm form = (SectionSearchForm) pForm;
    form.reset(pMapping, pRequest);
    // The form is marked invalid after the reset, so the flag is false whatever reset leaves in
    // it.
    form.setIsValid(false);
    
    return super.findSuccess(pMapping, pRequest);
    
  }

}
