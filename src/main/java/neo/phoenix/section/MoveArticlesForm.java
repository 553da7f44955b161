/*
 * Form for the move-articles page, holding the from and to section ids, the recursive flag, the
 * shortcut mode and a moveArticles flag, all as strings. Its validate always returns an empty
 * error list. As a parent form it takes the target id from a SectionSearchForm child. The int
 * accessors return -1 for a null or non-numeric id, for example "12" gives 12 and "abc" or null
 * give -1.
 */
package neo.phoenix.section;

import java.util.Iterator;

import neo.phoenix.base.ChildForm;
import neo.phoenix.base.MultiplePageForm;
import neo.phoenix.base.ParentForm;
import neo.util.StringUtil;

import org.apache.struts.action.ActionErrors;

public class MoveArticlesForm extends MultiplePageForm implements  ParentForm, ChildForm {

	private String fromId;	
    private String toId;
	private String recursive;
	private String moveShortCuts;
	
    @Override
    public org.apache.struts.action.ActionErrors validate(java.util.Set fields, org.apache.struts.action.ActionMapping mapping, javax.servlet.http.HttpServletRequest request) {
		return new ActionErrors();
	}

    public void setFromId(String newFromId) {
		fromId = newFromId;
	}
	
    public String getFromId() {
		return fromId;
	}    
    
    public void setToId(String newToId) {
		toId = newToId;
	}
	
    public String getToId() {
		return toId;
	}     
	
	public int getToIdInt(){
		try{			
			if (getToId() == null)
				return -1;		
				
			return Integer.parseInt(getToId());
		}catch(Exception e){
			return -1;
		}
	}    
	
	public int getFromIdInt(){
		try{			
			if (getFromId() == null)
				return -1;		
				
			return Integer.parseInt(getFromId());
		}catch(Exception e){
			return -1;
		}
	}       	
	
	/**
	 * Each selected node overwrites toId, so the last selected node becomes the target. An empty
	 * selection leaves toId unchanged, and child forms of any other type are ignored.
	 */
	@Override
	public void acceptChildForm(ChildForm childForm){		
		if( childForm instanceof SectionSearchForm){
			SectionSearchForm form = (SectionSearchForm)childForm;
			Iterator i = form.getSelectedNodes().iterator();		
			while(i.hasNext()){
				String item =(String) i.next();	
				setToId(item);
			}
		}
	}	
	
	@Override
	public String getWorkItemType(){
		return "";
	}
	
    public void setRecursive(String newRecursive) {
		recursive = newRecursive;
	}
	
    public String getRecursive() {
		return recursive;
	}	
	
	@Override
	public int getObjectType(){
		return -1;
	}
	
	/**
	 * Defaults to "true" while the other fields start as null.
	 */
	private String moveArticles = "true";

	public void setMoveShortCuts(String newMoveShortCuts) {
		moveShortCuts = newMoveShortCuts;
	}
	
    public String getMoveShortCuts() {
		return moveShortCuts;
	}

	/**
	 * Reads the shortcut mode through StringUtil.getBoolean, whereas MoveArticlesAction compares
	 * the raw value with "delete" and "move".
	 */
	public boolean getMoveShortCutsAsBoolean() {
		return StringUtil.getBoolean(getMoveShortCuts());
	}

	public void setMoveArticles(String newMoveArticles) {
		moveArticles = newMoveArticles;
	}
	
    public String getMoveArticles() {
		return moveArticles;
	}
		
	public boolean getMoveArticlesAsBoolean() {
		return StringUtil.getBoolean(getMoveArticles());
	}
}
