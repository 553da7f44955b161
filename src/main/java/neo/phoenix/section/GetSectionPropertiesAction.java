/*
 * Loads the section given by "id", tries to lock it, and on lock failure marks the form read-only
 * while still filling it in. It then writes the section's declared parameters into the form as one
 * "key=value" line per parameter, sorted by key.
 */
package neo.phoenix.section;

import java.util.Iterator;
import java.util.TreeSet;

import neo.phoenix.base.AuthenticatedAction;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.Section;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetSectionPropertiesAction extends AuthenticatedAction {

	@Override
	public ActionForward performAuthenticated(ActionMapping mapping, org.apache.struts.action.ActionForm form, javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res) {

		PropertiesForm propertiesForm = (PropertiesForm) form;		
		
		int id = Integer.parseInt(req.getParameter("id"));
		
		Section section = IOAPI.getAPI().getObjectLoader().getSection(id);
		
		try {
			super.lockObject(req, section);
		}catch(Exception e) {
			LOGGER.warn("Exception caught:" + e);
			if( LOGGER.isDebugEnabled() )
		            LOGGER.debug ("StackTrace:", e);
		            
			propertiesForm.setReadOnly("true");

		}
				
		// The TreeSet sorts names in natural String order, so parameters b=2 and a=1 give
		// "a=1\nb=2\n"; an empty set gives an empty string.
		Iterator i = new TreeSet(section.getDeclaredParameterNameSet()).iterator();
		
		StringBuffer tmp = new StringBuffer();
		while(i.hasNext()){
			String key = (String) i.next();
			tmp.append(key);
			tmp.append("=");
			tmp.append(section.getDeclaredParameter(key));
			tmp.append("\n");
		}
		
		propertiesForm.setDeclaredProperties(tmp.toString());						
		
		return findSuccess(mapping, req);					
	}
}
