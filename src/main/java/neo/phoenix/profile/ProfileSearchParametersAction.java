package neo.phoenix.profile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.util.StringUtil;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Simple action class forwarding to success by default. 
 * Prepares the search parameters of the profile search form. 
 */
public class ProfileSearchParametersAction extends AuthenticatedAction {
  public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
    ProfileSearchForm form = (ProfileSearchForm)actionForm;
    boolean reset = StringUtil.getBoolean(request.getParameter("reset"));
    if(reset) {
      form.reset(mapping, request);
    }
    
    String parentWorkItemId = (String)request.getAttribute("ParentWorkItem");
    if (parentWorkItemId != null) {
      form.setParentWorkItemId(parentWorkItemId);
    }
    // wildcard search word, the page is restored from the session
    form.setSearchWord("*");
    String pageStart = (String)request.getSession().getAttribute("drasatia-profileSearch-currentPage");
    if(StringUtil.isEmpty(pageStart)) {
      pageStart = "0";
    }
    form.setPageStart(pageStart);
    form.setPageLength("10");
    return mapping.findForward("success");
  }
}
