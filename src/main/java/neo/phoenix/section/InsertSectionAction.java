/*
 * Creates a new section under the parent named in the SectionForm, but only when the submit button
 * is "save". A virtual section is built by createVirtualSection; otherwise a plain section is
 * created, locked as a transaction and given parent, name, state, directory, URL, layouts and
 * owning publication. Both kinds then get priority, unique name and agreement settings before
 * update(), followed by refreshing the access checker and user. Any failure saves the message and
 * returns to the input page. The finally block releases the transaction whenever one was obtained.
 */
package neo.phoenix.section;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import neo.util.StringUtil;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.Layout;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;
import neo.xredsys.api.SectionTransaction;
import neo.xredsys.api.VirtualSection;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InsertSectionAction extends AbstractSectionAction {

	@Override
	public ActionForward performAuthenticated(ActionMapping mapping, org.apache.struts.action.ActionForm form, javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res){
		
		SectionForm sectionForm = (SectionForm) form;
		
		// Any other button forwards to the mapping named by the button value, so "cancel" goes to
		// the "cancel" forward.
		if(! "save".equals(sectionForm.getSubmitButton()))
			return mapping.findForward(sectionForm.getSubmitButton());

		SectionTransaction section = null;
		try {				
			Section parentSection = IOAPI.getAPI().getObjectLoader().getSection(sectionForm.getParentIdInt());
			Publication pub = getAPI().getObjectLoader().getPublication(parentSection.getOwnerPublicationId());			
			Section newSection = null;
						
			if( StringUtil.getBoolean(sectionForm.getIsVirtual())){
				newSection = createVirtualSection(parentSection, sectionForm, req);
			}
			
			// A plain section is created whenever no virtual section was made.
			if(newSection == null ){
				section = (SectionTransaction) IOAPI.getAPI().getObjectFactory().createSection().lock();
			
				section.setParent(parentSection);
				section.setName(sectionForm.getName());			
			}else{
				section = (SectionTransaction) newSection.lock();
			}			
			
			// A missing or non-numeric priority is ignored and leaves the section's priority as it
			// was.
			try{				
				section.setPriority(Integer.parseInt(sectionForm.getPriority()));
			} catch(NumberFormatException e){}			
			
			if( !StringUtil.isEmpty(sectionForm.getUniqueName()))
				section.setUniqueName(sectionForm.getUniqueName());
				
			
			// Virtual sections skip state, directory, URL, layouts, owner and create(); their
			// name, directory and unique name were already passed to createVirtualSection.
			if(! (newSection instanceof VirtualSection)){				
				// Unlike priority, a bad state value is not caught here and sends the request back
				// to the input page through the outer catch.
				section.setState(Integer.parseInt(sectionForm.getState()));
				
				if (!StringUtil.isEmpty(sectionForm.getDirectoryName()))
					section.setDirectoryName(sectionForm.getDirectoryName());
				
				if (!StringUtil.isEmpty(sectionForm.getUrl())) 
					section.setSectionUrl(sectionForm.getUrl());		

				// The first layout whose name equals the form value is used; if none matches, no
				// layout is set.
				List<Layout> layouts = pub.getSectionLayouts();
				for (Layout layout : layouts) {
					if (layout.getName().equals(sectionForm.getSectionLayout())) {
						section.setSectionLayout(layout);
						LOGGER.debug("Setting section layout to: " + layout.getName());
						break;
					}
				}			
				
				layouts = pub.getArticleLayouts();
				for (Layout layout : layouts) {
					if (layout.getName().equals(sectionForm.getArticleLayout())) {
						section.setArticleLayout(layout);
						LOGGER.debug("Setting article layout to: " + layout.getName());
						break;
					}
				}					
				
				section.setOwnerPublicationId(pub.getId());
				
				// A negative id marks a section that has not yet been created, so create() runs
				// only for new plain sections.
				if( section.getId() < 0 ){					
					// Here virtualTarget is read as a flag saying whether the new section may
					// serve as a virtual source, whereas createVirtualSection parses the same
					// field as a section id.
					boolean target = StringUtil.getBoolean(sectionForm.getVirtualTarget());
					section.setVirtualSource(target);
					section.create();					
				}
			}							
			
			updateAgreement(section, sectionForm);
			section.update();
			
			super.getAccessChecker(req).refresh();
			this.getUser(req).refresh();
		} catch (Exception e) {
			LOGGER.warn("Error creatting section " + e);
			LOGGER.debug("details: ", e);
						
			    //save the error message
			ActionErrors errors = new ActionErrors();	    	    
			errors.add("global", new ActionError( "e.Message_x", e.getMessage()) );			
			saveErrors(req, errors );
			
			return new ActionForward(mapping.getInput());
		} finally {
			if (section != null) {
				try {
					section.release();
				} catch (Exception e) {
					if (LOGGER.isInfoEnabled()) {
						LOGGER.info("Could not release transaction");
						if (LOGGER.isDebugEnabled()) {
							LOGGER.debug("StackTrace:", e);
						}
					}
				}
			}
		}
		return mapping.findForward("success");
	}	
		

	/**
	 * Parses virtualTarget as the id of the real section and creates a virtual section under the
	 * parent with the form's name, directory, unique name and recursive flag, then updates its
	 * access from the root. A non-numeric target throws NumberFormatException, which the caller
	 * turns into an input-page error.
	 */
	private VirtualSection createVirtualSection(Section parentSection, SectionForm form, HttpServletRequest req) throws Exception {		
		
		Section realSec = getAPI().getObjectLoader().getSection(Integer.parseInt(form.getVirtualTarget()));					
			
		VirtualSection tmp = getAPI().getObjectUpdater().createVirtualSection(parentSection, realSec, 
							form.getName(), form.getDirectoryName(), form.getUniqueName(), form.getRecursiveAsBoolean());
		
		super.getAccessChecker(req).updateAccessFromRoot(tmp);
		
		return tmp;
	}
}
