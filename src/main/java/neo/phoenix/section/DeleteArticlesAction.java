/*
 * Deletes the articles, the shortcuts, or both, of a section once the request confirms it. The
 * recursive, articles and shortcuts request flags choose what is removed: articles go through
 * deleteArticlesInSection and shortcuts through the relation updater. A failure is logged and
 * saved as a global error before forwarding to success. Without confirm=true the action forwards
 * to unconfirmed.
 */
package neo.phoenix.section;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.util.StringUtil;
import neo.xredsys.api.Article;
import neo.xredsys.api.IOTransaction;
import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.RelationUpdater;
import neo.xredsys.api.Section;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteArticlesAction extends AuthenticatedAction {

	
	@Override
	public ActionForward performAuthenticated(ActionMapping pMapping,
			                                      ActionForm pForm,
			                                      HttpServletRequest pRequest,
			                                      HttpServletResponse pResponse) {
    // Only the exact string "true" confirms. The isEmpty check comes first, so a missing parameter
    // never reaches equals.
    if(!(StringUtil.isEmpty(pRequest.getParameter("confirm")))&&pRequest.getParameter("confirm").equals("true")) {
			// The id is parsed before the try, so a bad id is not turned into the saved deletion
			// error.
			int secId = Integer.parseInt(pRequest.getParameter("id"));
			try {
 	      boolean recursive = StringUtil.getBoolean(pRequest.getParameter("recursive"));
        boolean articles = StringUtil.getBoolean(pRequest.getParameter("articles"));
        boolean shortcuts = StringUtil.getBoolean(pRequest.getParameter("shortcuts"));
 	      
 	      RelationUpdater updater = getAPI().getRelationUpdater();
 	      Section sec = getAPI().getObjectLoader().getSection(secId);
 	      
 	      // Articles are deleted before shortcuts. Both steps share one try, so an exception
 	      // escaping the article deletion skips the shortcut step.
 	      if (articles) {
 	        deleteArticlesInSection(sec, recursive);
 	      }
 	      
 	      if (shortcuts) {
 	        updater.deleteShortCuts(sec, recursive);
 	      }
 	      
			} catch (Exception ioe) {
        if(LOGGER.isInfoEnabled()) {
          LOGGER.info("Could not delete articles in section " + secId);
          if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("StackTrace:",ioe);
          }
        }
        
        ActionErrors errors = new ActionErrors();
        errors.add("global", new ActionError("e.deleteArticlesInSection", "global"));
        saveErrors(pRequest, errors);
      }
    
      return super.findSuccess(pMapping, pRequest);
    }else {
      return pMapping.findForward("unconfirmed");
    }
	}

	
	/**
	 * This method deletes all artilces in the given section.
	 * 
	 * @param pSection this section.
	 * @param pRecurisve <CODE>true</CODE> to recursivley delete articles in subsections.
	 */
	private void deleteArticlesInSection (Section pSection, boolean pRecurisve) {
		// Only articles whose home section is this section are loaded.
		Article[] a = getAPI().getObjectLoader().getArticles(getAPI().getRelationLoader().
				getArticleIdsInHomeSection(pSection));
		    	      
		for (int i = 0; i < a.length; i++) {
			// Each article is locked, deleted and released on its own, so one failure is logged
			// and the loop moves on. Release runs only when the lock succeeded, because trans
			// stays null otherwise.
			IOTransaction trans = null;
			try {
				trans = a[i].lock();
				trans.delete(); 
			} catch (Exception e) {
				LOGGER.error("Could not delete article with id=" + a[i].getId(), 
						e);
			} finally {
				if (trans != null) {
					try {
						trans.release();
					} catch (IllegalOperationException e) {
						LOGGER.error("Could not release lock for article article with id=" + a[i].getId(),
								e);
					}
				}
			}
		}
		
		// The recursion handles this section's own articles first, then descends depth-first
		// through every subsection.
		if (pRecurisve) {
			Section [] subs = pSection.getSubSections();
			for (int i = 0; i < subs.length; i++) {
				deleteArticlesInSection(subs[i], pRecurisve);
			}
		}
	}
}
