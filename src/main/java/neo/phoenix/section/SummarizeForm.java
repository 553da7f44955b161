/*
 * Holds the state and the two layout names chosen for a batch change of several sections, which
 * StoreSummarizeAction reads. validate always returns an empty error set, so every input passes
 * here. acceptChildForm ignores children, and the form reports object type -1, asks for a work
 * item and is kept out of lists.
 */
package neo.phoenix.section;

import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.base.ChildForm;
import neo.phoenix.base.MultiplePageForm;
import neo.phoenix.base.ParentForm;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * An instance of this form class is used for modifying state of sections and
 * changing sectiontemplates and articletemplate
 */
public class SummarizeForm extends MultiplePageForm implements ParentForm {
    /**
     * A numeric string; when it is empty, StoreSummarizeAction changes no state.
     */
    private String state;
    /**
     * Matched by exact name against layout names.
     */
    private String articleLayout;
    private String sectionLayout;

    /**
     * Validates the form.
     */
    @Override
    public ActionErrors validate(Set fields, ActionMapping mapping, HttpServletRequest request) {
	// No checks are made, so a non-numeric state fails only when it is parsed in the store action.
	ActionErrors errors = new ActionErrors();
	return errors;
    }

    @Override
    public String getWorkItemType() {
	return "summarize";	
    }
	
    @Override
    public int getObjectType() {
	return -1;
    }
	

    public void setState(String newState) {
	state = newState;
    }

    public String getState() {
	return state;
    }

    public void setArticleLayout(String newArticleLayout) {
	articleLayout = newArticleLayout;
    }

    public String getArticleLayout() {
	return articleLayout;
    }

    public void setSectionLayout(String newSectionLayout) {
	sectionLayout = newSectionLayout;
    }
	
    public String getSectionLayout() {
	return sectionLayout;
    }
    

    @Override
    public boolean createWorkItem() {
	return true;
    }
    
    @Override
    public void acceptChildForm(ChildForm child) {
    }

    @Override
    public boolean displayInLists() { 
    	return false;
    }
}
