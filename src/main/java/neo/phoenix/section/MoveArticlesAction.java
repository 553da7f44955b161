/*
 * Moves articles from the "from" section to the "to" section, from either that section alone or
 * from its whole subtree. It then deletes shortcuts, moves them, or leaves them, depending on
 * moveShortCuts. Any failure is saved as a global error and control returns to the ActionForward
 * stored in the "inputPage" request attribute. On success the source id is put in the request as
 * "id" before forwarding to "success".
 */
package neo.phoenix.section;

import neo.phoenix.base.AuthenticatedAction;
import neo.util.StringUtil;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MoveArticlesAction extends AuthenticatedAction {

    @Override
    public ActionForward performAuthenticated(ActionMapping mapping, org.apache.struts.action
                                              .ActionForm form, javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res){
        MoveArticlesForm articlesForm = (MoveArticlesForm) form;
        // A missing or non-numeric id reaches the loader as -1, since getToIdInt and getFromIdInt
        // map both to -1.
        neo.xredsys.api.Section targetSection = getAPI().getObjectLoader().getSection(articlesForm.getToIdInt());
        neo.xredsys.api.Section oldHomeSection = getAPI().getObjectLoader().getSection(articlesForm.getFromIdInt());
        boolean recursive = StringUtil.getBoolean(articlesForm.getRecursive());
        ActionErrors errors = new ActionErrors();

        try {
        	// Recursive moves gather articles from every section in the subtree into the one
        	// target. For A with child B and grandchild C, the articles of A, B and C all land in
        	// the target.
        	if(recursive){
        		moveRecursive(oldHomeSection, targetSection);
        	}else{
				getAPI().getRelationUpdater().moveArticles(oldHomeSection, targetSection);
        	}
        	
        	String moveShortcuts = articlesForm.getMoveShortCuts();
        	// The comparison is case-insensitive and a null value matches neither branch, so
        	// shortcuts are left in place for any value other than "delete" or "move". The delete
        	// call receives the recursive flag instead of walking the tree here.
        	if("delete".equalsIgnoreCase(moveShortcuts)){
        		getAPI().getRelationUpdater().deleteShortCuts(oldHomeSection, recursive );
        	}else if("move".equalsIgnoreCase(moveShortcuts)){     
        		if(recursive){        			
        			moveShortCutsRecursive(oldHomeSection, targetSection);
        		}else{
        			getAPI().getRelationUpdater().moveShortCuts(oldHomeSection, targetSection);
        		}
        	}

			
        }catch (Exception ioe) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Error when moving content " + ioe);
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("StackTrace:", ioe);
            }
            errors.add("global", new ActionError("e.moveArticlesInSection",  ioe.getMessage()) );
        }

        if (!errors.isEmpty()) {
            saveErrors(req, errors);
            return (ActionForward) req.getAttribute("inputPage"); 
        }

        // The request gets the source section's id, not the target's.
        req.setAttribute("id", articlesForm.getFromId());
        return mapping.findForward("success");
    }
    
    /**
     * Visits the tree depth first, moving a section's shortcuts before those of its subsections,
     * all into the same target.
     */
    private void moveShortCutsRecursive(neo.xredsys.api.Section oldSection,
    		neo.xredsys.api.Section targetSection) 
    			throws neo.xredsys.api.IllegalOperationException{
    	getAPI().getRelationUpdater().moveShortCuts(oldSection, targetSection);
    	neo.xredsys.api.Section[] subs = oldSection.getSubSections();    	
    	for(int i =0; i < subs.length; i++){
    		moveShortCutsRecursive(subs[i], targetSection);
    	}
    }    

	/**
	 * Same pre-order walk as moveShortCutsRecursive, moving each section's articles before
	 * recursing into its subsections.
	 */
	private void moveRecursive(neo.xredsys.api.Section oldHomeSection,
			neo.xredsys.api.Section targetSection)
			throws neo.xredsys.api.IllegalOperationException {
		getAPI().getRelationUpdater().moveArticles(oldHomeSection, targetSection);

		neo.xredsys.api.Section[] subs = oldHomeSection.getSubSections();

		for (int i = 0; i < subs.length; i++) {
			moveRecursive(subs[i],targetSection);
		}
	}
}
