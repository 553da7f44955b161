/*
 * Copies a submitted section form onto a locked section transaction and stores it. The section's
 * hash key is looked up first, then getLockedObject hands back a locked SectionTransaction. The
 * section's fields are then set from the form, and its layouts are resolved by name in the
 * section's owning publication. update() is called before releaseObject, and any exception on the
 * way is turned into a global error that sends the user back to the input page; otherwise the
 * success forward is returned.
 */
package neo.phoenix.section;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.util.StringUtil;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.Layout;
import neo.xredsys.api.Publication;
import neo.xredsys.api.SectionTransaction;
import neo.xredsys.api.VirtualSectionTransaction;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Stores the present values of a section.
 *
 */
public class StoreSectionAction extends AbstractSectionAction {
    /**
     * Checks present section, and updates data from form.
     */
    @Override
    public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {

	// Any exception from the section lookup below is thrown out of this method instead of
	// being added to the form errors, because that lookup runs before the try block.
	SectionForm form = (SectionForm)actionForm;
	ActionErrors errors = new ActionErrors();           
	IOHashKey hashKey;
	
	hashKey = IOAPI.getAPI().getObjectLoader().getSection(form.getIdInt()).getHashKey();               

	SectionTransaction section = null;
	try {
	    section = (SectionTransaction) super.getLockedObject(
		request, hashKey);
	    section.setName(form.getName());
	    section.setSectionUrl(form.getUrl());
	    // The directory name is changed only when the form gives a non-empty value that differs
	    // from the current one, so a blank field keeps the existing name.
	    if (! StringUtil.isEmpty(form.getDirectoryName())
		&& ! form.getDirectoryName().equals(section.getDirectoryName())) {
		section.setDirectoryName(form.getDirectoryName());
	    }
	    section.setUniqueName(form.getUniqueName());
	    if (! StringUtil.isEmpty(form.getState())) {
		// A non-numeric state throws NumberFormatException, which the catch below reports as a
		// form error; an empty state leaves the state unchanged.
		section.setState(Integer.parseInt(form.getState()));
	    }
	    // Priority has no empty check: a blank or non-numeric value throws here, and nothing is
	    // stored.
	    section.setPriority(Integer.parseInt(form.getPriority()));
	    // The parent is only changed when the chosen parent section belongs to the same owning
	    // publication; otherwise the current parent stays.
	    if (! StringUtil.isEmpty(form.getParentId())
		&& IOAPI.getAPI().getObjectLoader().getSection(form.getParentIdInt()).getOwnerPublicationId() == section.getOwnerPublicationId()) {
		section.setParent(
		    IOAPI.getAPI().getObjectLoader().getSection(form.getParentIdInt()));
	    }

	    // Inherit access rights from parent.
	    String inheritAccess = form.getInheritAccess();
	    boolean inherit = false;
	    // Only "on", "true" or "yes", in any case, turn inheritance on; null or any other value,
	    // such as "off", sets it to false.
	    if (inheritAccess != null 
		&& (inheritAccess.equalsIgnoreCase("on")
		    || inheritAccess.equalsIgnoreCase("true")
		    || inheritAccess.equalsIgnoreCase("yes"))) { 
		inherit = true;
	    }
	    section.setInheritAccess(inherit);

	    // Hide section from section map.
	    String hideSection = form.getHideSection();
	    boolean hide = false;
	    // This uses the same accepted words as above, so an unchecked box (null or empty) always
	    // makes the section visible in the section map.
	    if (! StringUtil.isEmpty(hideSection) &&
		(hideSection.equalsIgnoreCase("on")
		    || hideSection.equalsIgnoreCase("true")
		    || hideSection.equalsIgnoreCase("yes"))) {
		hide = true;
	    }
	    section.setHidden(hide);

	    Publication pub = getAPI().getObjectLoader().getPublication(section.getOwnerPublicationId());  
		
	    // Update the sectionlayout.
	    List layouts = pub.getSectionLayouts();
	    // Layouts are matched by exact name and the first match wins; if no name matches, the
	    // section layout is left unchanged.
	    for (Iterator it = layouts.iterator(); it.hasNext();) {
		Layout layout = (Layout)it.next();
		if (layout.getName().equals(form.getSectionLayout())) {
		    section.setSectionLayout(layout);
		    LOGGER.debug(layout.getName());
		    break;
		}
	    }

	    // Update the articlelayout.
	    layouts = pub.getArticleLayouts();
	    for (Iterator it = layouts.iterator(); it.hasNext();) {
		Layout layout = (Layout)it.next();
		if (layout.getName().equals(form.getArticleLayout())) {
		    section.setArticleLayout(layout);
		    LOGGER.debug(layout.getName());
		    break;
		}
	    }
			
	    // This runs on the locked transaction before update(), so its changes are stored by the
	    // same update.
	    updateAgreement(section, form);
		
	    // Update virtualtarget
	    if (StringUtil.getBoolean(form.getIsVirtual())) {
		VirtualSectionTransaction trans = (VirtualSectionTransaction) section;
		trans.setVirtualSource(Integer.parseInt(form.getVirtualTarget()));
	    }
	    else {
		boolean virtual = StringUtil.getBoolean(form.getVirtualTarget()); 
		section.setVirtualSource(virtual);
	    }
				
	    // Changes are persisted before the lock is given back.
	    section.update();
	    super.releaseObject(request, hashKey); 
	}
	catch (Exception e) {
	    LOGGER.warn("Error parsing id:" + e);	
	    LOGGER.debug("details: ", e);
	    // The exception itself is passed as the message argument, so its text is shown to the
	    // user.
	    errors.add("global", new ActionError("e.Message_x", e));
	}

	if (!errors.isEmpty()) {
	    saveErrors(request, errors);
	    // On any error, the user returns to the input page with the saved errors.
	    return new ActionForward(mapping.getInput());
	}
	return super.findSuccess(mapping, request);
    }
}
