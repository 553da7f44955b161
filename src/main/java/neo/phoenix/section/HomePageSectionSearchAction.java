/*
 * Copies the node ids selected in a SectionSearchForm into a String array and stores it in the
 * session under a key for the current publication. For publication id 5 the key is
 * "home-page-section-list-5".
 */
package neo.phoenix.section;

import neo.phoenix.base.AuthenticatedAction;
import neo.xredsys.api.Publication;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class HomePageSectionSearchAction extends AuthenticatedAction {

	@Override
	public ActionForward performAuthenticated(ActionMapping mapping, org.apache.struts.action.ActionForm form, javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res) {

		SectionSearchForm sectionform = (SectionSearchForm) form;		
		
		String[] sections = new String[sectionform.getSelectedNodes().size()];
		
		for( int i = 0; i < sectionform.getSelectedNodes().size(); i++ ){
			// Each selected node is cast to String, so any element of another type throws
			// ClassCastException.
			sections[i] = (String) sectionform.getSelectedNodes().get(i);
		}
		
		Publication pub = getPublication(req);
		req.getSession().setAttribute("home-page-section-list-" + pub.getId(), sections);			
		
		return mapping.findForward("success");
	}
		
		
}
