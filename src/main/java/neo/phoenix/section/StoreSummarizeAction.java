package neo.phoenix.section;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.phoenix.base.RelatedObject;
import neo.util.StringUtil;
import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.Layout;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Section;
import neo.xredsys.api.SectionTransaction;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Stores the present values of a section.
 */
public class StoreSummarizeAction extends AuthenticatedAction {
    /**
     * Checks present section, and updates data from form.
     */
    @Override
    public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {

	SummarizeForm form = (SummarizeForm)actionForm;
	ActionErrors errors = new ActionErrors();           
	ObjectLoader loader = getAPI().getObjectLoader();
	// One state applies to every selected section. It is parsed before the loop, so a bad value
	// fails before any section is processed. An empty state changes no section's state.
	int newState = StringUtil.isEmpty(form.getState()) ? 0 : Integer.parseInt(form.getState());
	
	for (Iterator it = form.getRelatedObjects().iterator(); it.hasNext();) {
	    String key = it.next().toString();
	    RelatedObject object = form.getRelatedObject(key);
	    // Here the map key itself is used as the section id.
	    Section section = loader.getSection(Integer.parseInt(key));

	    boolean changeState = StringUtil.getBoolean(object.getAttribute("state")) && !StringUtil.isEmpty(form.getState());
	    boolean changeArticleTemplate = StringUtil.getBoolean(object.getAttribute("articleTemplate"));
	    boolean changeSectionTemplate = StringUtil.getBoolean(object.getAttribute("sectionTemplate"));

	    if (LOGGER.isDebugEnabled()) {
		LOGGER.debug("Section " + section.getId() + " should change: state:" + changeState+" artTemp:"+changeArticleTemplate+" secTemp:"+changeSectionTemplate);
	    }
		
	    // Sections with no change flag set are not locked at all.
	    if (!changeState && !changeArticleTemplate && !changeSectionTemplate)
		continue;

	    // Locked sections are not changed, and the user gets an error for each.
	    if(section.isLocked()) {
		if (LOGGER.isInfoEnabled()) {
		    LOGGER.info("Section with id " + section.getId() + " is locked. Cannot be changed");
		}
		errors.add("global", new ActionError("e.section_locked", String.valueOf(section.getId())));
		continue;
	    }

	    SectionTransaction trans = null;
		
	    try {
		/*
		 *    Lock the section for updating. Tries to update the state and template for
		 *    all sections that are selected.
		 */
		trans = (SectionTransaction)section.lock();	
		if (changeState) {
		    if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("updates state of section with id " + section.getId());
		    }
		    trans.setState(newState);
		}

		if (changeSectionTemplate) {
		    // Section layouts come from the section's own publication. Article layouts below
		    // come from the request's publication.
		    List layouts = loader.getPublication(section.getOwnerPublicationId()).getSectionLayouts();
		    for (Iterator it2 = layouts.iterator(); it2.hasNext(); ) {
			Layout layout = (Layout) it2.next();
			if (layout.getName().equals(form.getSectionLayout())) {
			    trans.setSectionLayout(layout);
			    if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("new sectionlayout " + layout.getName());
			    }
			    break;
			}
		    }
		}
				
		if (changeArticleTemplate) {
		    List layouts = getPublication(request).getArticleLayouts();
		    for (Iterator it2 = layouts.iterator(); it2.hasNext(); ) {
			Layout layout = (Layout)it2.next();
			if (layout.getName().equals(form.getArticleLayout())) {
			    trans.setArticleLayout(layout);
			    if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("new articlelayout " + layout.getName());
			    }
			    break;
			}
		    }
		}
				
		trans.update();
	    } catch (IllegalOperationException ioe) {
		if (LOGGER.isInfoEnabled()) {
		    LOGGER.info("Error when updating section with id " + section.getId());
		}
		errors.add("global", new ActionError("e.section_not_changed", String.valueOf(section.getId()), ioe.getMessage()));
		if (LOGGER.isDebugEnabled()) {
		    LOGGER.debug("StackTrace:", ioe);
		}
	    } finally {			
		// Release runs in every case and its errors are ignored, so one section cannot keep the
		// next one from being processed.
		if (trans != null)
		    try {
			trans.release(); 
		    } 
		catch (Exception e) {}
	    }
	}
		

	if (!errors.isEmpty()) {
	    saveErrors(request, errors);
	    return new ActionForward(mapping.getInput());
	}
	return super.findSuccess(mapping, request);
    }

}
