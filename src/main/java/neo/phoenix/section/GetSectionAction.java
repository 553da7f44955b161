/*
 * Loads the section named by the "id" request parameter and tries to lock it for the current user,
 * unless noLock is "true". It then copies the section's fields into the SectionForm for display.
 * If locking fails and the current user does not already hold the lock, the form is marked
 * read-only and records who holds the lock. An unknown section or a missing or non-numeric id
 * forwards to "display-error" with a global error. Virtual sections also get their source and a
 * virtual flag.
 */
package neo.phoenix.section;

import neo.phoenix.base.AuthenticatedAction;
import neo.util.StringUtil;
import neo.xredsys.api.AgreementInfo;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.LockInfo;
import neo.xredsys.api.Section;
import neo.xredsys.api.VirtualSection;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetSectionAction extends AuthenticatedAction {

	@Override
	public ActionForward performAuthenticated(ActionMapping mapping, org.apache.struts.action.ActionForm form, javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res) {
		
		SectionForm sectionForm = (SectionForm) form;		
	
		Section section = null;
					
		// The request attribute takes precedence; the parentWorkItemId parameter is used only when
		// the attribute is empty according to StringUtil.isEmpty.
		String parent = (String) req.getAttribute("ParentWorkItem");
		 if(StringUtil.isEmpty(parent)){
		 	parent = req.getParameter("parentWorkItemId");
		 }
		 sectionForm.setParentWorkItemId(parent);
		 
				
		String noLock = req.getParameter("noLock");		
		boolean readOnly = false;
		try{
									
			int id = Integer.parseInt(req.getParameter("id"));
			section = IOAPI.getAPI().getObjectLoader().getSection(id);
					
			// The lock is skipped only when noLock equals "true" ignoring case, so "TRUE" skips
			// it, while an absent parameter or any other value locks.
			if ((noLock == null) || !noLock.equalsIgnoreCase("true")) {
				super.lockObject(req, section);
			}
		} catch(neo.xredsys.api.NoSuchObjectException nsob){
			ActionErrors errors = new ActionErrors();		
			
			errors.add("global", new ActionError("e.NoSuchObjectException") );	
		
			super.saveErrors(req, errors );		
			return mapping.findForward("display-error");
		} catch(NumberFormatException nfe){
			ActionErrors errors = new ActionErrors();
			errors.add("global", new ActionError("e.IdNotNumber"));
			super.saveErrors(req, errors);
			return mapping.findForward("display-error");
		} catch(Exception e){		
			if( super.getLockedObject(req, section.getHashKey()) == null ){ //Not locked by the current user, so show it read-only
				readOnly = true;				
				
					//Find out who locked this section
				LockInfo lock = IOAPI.getAPI().getLockManager().getLockInfoFromIdentifier(section);
				if(lock != null)
					sectionForm.setLockedBy(lock.getLockedBy());
													
				if (LOGGER.isInfoEnabled()) {
					LOGGER.info("Error when locking object " + e);	
				
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("StackTrace:", e);
					}
				}
			}
		}		
	
		// Stored as the text "true" or "false".
		sectionForm.setReadOnly(String.valueOf(readOnly));
				
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Showing section " + section);
		}				
		
		sectionForm.setName(section.getName());
		sectionForm.setUniqueName(section.getUniqueName());
		sectionForm.setDirectoryName(section.getDirectoryName());		
		sectionForm.setUrl(section.getSectionUrl());
		// Layouts are stored by id on the section, so each id is resolved through the object
		// loader to its name.
		sectionForm.setSectionLayout(IOAPI.getAPI().getObjectLoader().getLayout(section.getLayoutId()).getName());		
		sectionForm.setArticleLayout(IOAPI.getAPI().getObjectLoader().getLayout(section.getArticleLayoutId()).getName());		
		sectionForm.setId("" + section.getId());
		sectionForm.setState("" + section.getState());
		sectionForm.setPriority("" + section.getPriority());
		sectionForm.setIsAgreementRequired(String.valueOf(section.isAgreementRequired()));
			
		// Holds the section's own virtual-source flag here; for a VirtualSection it is overwritten
		// below with its source.
		sectionForm.setVirtualTarget(String.valueOf(section.getIsVirtualSource()));
		
		// Agreement details are copied only when an agreement is required and its info exists; the
		// numeric agreement type is turned into its type name.
		if( section.isAgreementRequired()){
			AgreementInfo info = section.getAgreementInfo();
			if( info != null ){
				sectionForm.setAgreementInfo(info.getAgreementInfo());
				sectionForm.setAgreementType(getAPI().getTypeManager().getType(neo.xredsys.api.Type.AgreementType, info.getAgreementType()).getName());
			}
		}				
		
		// Checkbox fields take "on"; when the flag is false the setter is not called and the form
		// keeps its previous value.
		if(section.getInheritAccess()){
			sectionForm.setInheritAccess("on");
		}
		
		if(section.isHidden()){
			sectionForm.setHideSection("on");
		}
		
		if(section instanceof VirtualSection){
			VirtualSection sec = (VirtualSection) section;
			sectionForm.setVirtualTarget(String.valueOf(sec.getVirtualSource()));
			sectionForm.setIsVirtual("true");
		}
		
		return mapping.findForward("success");
	}
}
