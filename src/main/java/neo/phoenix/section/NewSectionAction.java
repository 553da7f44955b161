/*
 * Prepares a SectionForm for creating a subsection of the section given by "id". It copies that
 * section's article and section layout names in as defaults and records its id as the parent id.
 */
package neo.phoenix.section;

import neo.xredsys.api.IOAPI;
import neo.xredsys.api.Section;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class NewSectionAction extends neo.phoenix.base.AuthenticatedAction {

	@Override
	public ActionForward performAuthenticated( ActionMapping mapping, org.apache.struts.action.ActionForm form, javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res ) 
	{	
		// A missing or non-numeric id throws NumberFormatException, which this method does not
		// catch.
		int id = Integer.parseInt( req.getParameter( "id" ) );
		
		// This loaded section becomes the parent of the section to be created, and its layouts
		// become the new section's default layouts.
		Section section = IOAPI.getAPI().getObjectLoader().getSection(id);
		
		getPublication(req).getArticleLayouts();		
			
		((SectionForm)form).setArticleLayout(section.getArticleLayoutName());		
		
		getPublication(req).getSectionLayouts();

		((SectionForm)form).setSectionLayout(section.getLayoutName());					
		
		((SectionForm)form).setParentId(String.valueOf(section.getId()));
		
		//Forward control to the specified success URI
		return (mapping.findForward( "success" ));
	}
}
