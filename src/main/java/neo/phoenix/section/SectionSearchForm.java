/*
 * A Struts form bean for the section search and tree picker. It carries the search string, an
 * optional section id and string flags that `SectionSearchAction` reads when collecting results.
 * Tree selections inherited from `TreeSelectionForm` reach parent forms through
 * `getSelectedNodes`, which the `isValid` flag can suppress. `SectionForm.acceptChildForm` reads
 * `showOnlyVirtualTargets` to decide whether the picked nodes become a virtual target or a parent
 * id. `validate` checks only that a given section id is numeric, and only on action submits.
 */
package neo.phoenix.section;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.base.ChildForm;
import neo.phoenix.base.MultiplePageFormInterface;
import neo.phoenix.base.tree.TreeSelectionForm;
import neo.util.StringUtil;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
  * HTTP form containing information for the section search.
  */
public class SectionSearchForm extends TreeSelectionForm implements MultiplePageFormInterface, ChildForm {
    
    private String input;
    private String inputAction;
    private String submitButton;
    private String searchString;
    private String parentWorkItemId;
    private String shadowParentId;
    private String mIncludeHiddenSection;
    private String onlyVirtualTarget;
    private String hideVirtualSections;
    
    
    
    public void setValidateInput(String input) { this.input=input; }
    public String getValidateInput() { return (input); }
    
    public void setValidateInputAction(String inputAction) { this.inputAction=inputAction; }
    public String getValidateInputAction() { return (inputAction); }
    
    public void setSubmitButton(String button) { this.submitButton=button; }
    public String getSubmitButton() { return (submitButton); }
    
    public void setSearchString(String searchString) { this.searchString=searchString; }
    public String getSearchString() { return (searchString); }
    
    
    public void setParentWorkItemId(String parentWorkItemId) { this.parentWorkItemId=parentWorkItemId; }
    public String getParentWorkItemId() { return (parentWorkItemId); }
    
    
    
    public void setShadowParentId(String pShadowParentId) { shadowParentId=pShadowParentId; }
    public String getShadowParentId() { return shadowParentId; }
    
    
    public void setOnlyVirtualTarget(String newOnlyVirtualTarget) { this.onlyVirtualTarget=newOnlyVirtualTarget; }
    public String getOnlyVirtualTarget() { return this.onlyVirtualTarget; }
    
    
    /**
     * True only when `onlyVirtualTarget` reads as true through `StringUtil.getBoolean`; a null or
     * empty value gives false, so the picks default to becoming a parent id.
     */
    public boolean showOnlyVirtualTargets() { return StringUtil.getBoolean(this.getOnlyVirtualTarget()); }
    
    
    /**
     * Returns the same fixed type code, 2, as `SectionForm`.
     */
    public int getObjectType() { return 2; }
    
    public void setHideVirtualSections(String newHideVirtualSections) { this.hideVirtualSections=newHideVirtualSections; }
    public String getHideVirtualSections() { return this.hideVirtualSections; }
    
    
    /**
     * A public field with a setter. When false, `getSelectedNodes` returns an empty list, so a
     * parent form accepting this form picks up no nodes.
     */
    public boolean isValid = true;
    public void setIsValid(boolean valid) { isValid = valid; }
    public List getSelectedNodes() {
        if(isValid) {
            return super.getSelectedNodes();
        } else {
        	return new ArrayList(0);
        }
    }
    
    
    /**
     * @return Returns the sectionId.
     */
    public String getSectionId() {
        return sectionId;
    }
    /**
     * @param sectionId The sectionId to set.
     */
    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }
    
    /**
     * `SectionSearchAction` reads this raw string and treats "on", "true" or "yes", in any case,
     * as including hidden sections.
     */
    public String getIncludeHiddenSection() { return mIncludeHiddenSection;}
    public void setIncludeHiddenSection(String pIncludeHiddenSection) { mIncludeHiddenSection=pIncludeHiddenSection; }
    
    
    
    private String sectionId;
    
    
    
    
    
    
    /**
     * The section id is checked only when the submit button value starts with "action:". An empty
     * id passes. For example, "action:search" with id "12a" gives `e.IdNotNumber`, while a button
     * value without that prefix skips the check entirely.
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        ActionErrors errors=new ActionErrors();
        
        // Validate the numerical field "sectionId"
        if ( getSubmitButton() != null &&
                ! getSubmitButton().equalsIgnoreCase("reset") &&
                getSubmitButton().startsWith("action:") ) {
            if (!StringUtil.isEmpty(getSectionId())) {
                try {
                    Integer.parseInt(getSectionId());
                } catch(Exception e) {
                    errors.add("sectionId", new ActionError("e.IdNotNumber"));
                }
            }
        }
        return(errors);
    }
    
    
    
}
