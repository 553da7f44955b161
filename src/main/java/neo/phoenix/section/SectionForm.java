/*
 * A Struts form bean that holds a section's editable settings as strings and checks them on
 * demand. `validate` inspects only the fields named in the given set and collects one error per
 * problem rather than stopping at the first. `acceptChildForm` takes the nodes picked in a
 * `SectionSearchForm` and stores them as the parent id or as the virtual target. In the
 * virtual-target case it may also copy the target section's name. `getWorkItemName` supplies a
 * display name and falls back to a fixed label.
 */
package neo.phoenix.section;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.base.ChildForm;
import neo.phoenix.base.MultiplePageForm;
import neo.phoenix.base.ParentForm;
import neo.util.StringUtil;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.Section;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class SectionForm extends MultiplePageForm implements ParentForm,ChildForm {
     private String name;
     private String uniqueName;
     private String url;
     private String directoryName;
     private String parentId;
     private String sectionLayout;
     private String articleLayout;
     /**
      * Flag-like settings such as hide, inherit, agreement-required, virtual and recursive are
      * kept as raw request strings; only `recursive` and `isAgreementRequired` are read as
      * booleans here, through `StringUtil.getBoolean`.
      */
     private String mHideSection;
     private String inheritAccess;
     private String mParentWorkItemId;
	private String mPriority;
	private String mState;
	private String agreementType;
	private String agreementInfo;
	private String isAgreementRequired;
	private String virtualTarget;
	private String isVirtual;
	private String recursive;

     public String getName() { return name; }
     public void setName(String newName) { name = newName; }


     public String getUniqueName() { return uniqueName; }
     public void setUniqueName(String name) { uniqueName = name; }

     public String getDirectoryName() { return directoryName; }
     public void setDirectoryName(String name) { directoryName = name; }

     public String getUrl() {return url; }
     public void setUrl(String url) { this.url = url; }

     public String getParentId() { return parentId; }
     public void setParentId(String id) { parentId = id; }
     /**
      * `Integer.parseInt` throws `NumberFormatException` on a null or non-numeric id, so call this
      * only after `validate` has checked `parentId` or the value is known to be numeric.
      */
     public int getParentIdInt() { return Integer.parseInt(parentId); }

     public String getSectionLayout() {return sectionLayout; }
     public void setSectionLayout(String sectionLayout) { this.sectionLayout = sectionLayout; }

     public String getArticleLayout() {return articleLayout; }
     public void setArticleLayout(String articleLayout) { this.articleLayout = articleLayout; }

     /**
      * A field not named in `fields` is never checked, even if it holds a bad value. The returned
      * `ActionErrors` is empty when every listed check passes.
      */
     public ActionErrors validate(Set fields, ActionMapping mapping, HttpServletRequest request) {
	 ActionErrors errors = new ActionErrors();
	 if(fields.contains("name") && StringUtil.isEmpty(this.name)) {
	     errors.add("name", new ActionError("t.Field_x_not_set", "name"));
	 }
	 if(fields.contains("uniqueName")) {
	     int i;
	     // Each offending character adds its own error, carrying the character and its hex code;
	     // for example, "my news" yields one error with " " and "0x20".
	     for( i = 0; i < uniqueName.length(); i++) {
		 if(!isValidCharacter(uniqueName.charAt(i))) errors.add("uniqueName", new ActionError("e.Invalid_character_x_y", "" + uniqueName.charAt(i), "0x" + Integer.toHexString(uniqueName.charAt(i))));
	     }
	 }
	 if(fields.contains("directoryName")) {
	     int i;
	     for( i = 0; i < directoryName.length(); i++) {
		 if(!isValidCharacter(directoryName.charAt(i))) errors.add("directoryName", new ActionError("e.Invalid_character_x_y", "" + directoryName.charAt(i), "0x" + Integer.toHexString(directoryName.charAt(i))));
	     }
	     // An empty directory name is rejected only when the form's id is positive; with an id of
	     // zero or less it passes.
	     if(StringUtil.isEmpty(directoryName) && getIdInt() > 0) {
		 errors.add("directoryName", new ActionError("e.Field_empty"));
	     }
	 }
       if(fields.contains("url") && !StringUtil.isEmpty(url)) {
	     try {
		 new URI(url);
	      	 if(!url.endsWith("/")) errors.add("url", new ActionError("e.Invalid_format_x", "Missing trailing slash"));

	     } catch (URISyntaxException e) {
		 errors.add("url", new ActionError("e.Invalid_format_x", e.getMessage()));
	     }  
	 }
	 // A blank parent id passes; only a non-numeric one is reported.
	 if(fields.contains("parentId") && !StringUtil.isEmpty(parentId)) {
	 try {
	     Integer.parseInt(parentId);
	 } catch (NumberFormatException e) {
	     errors.add("parentId", new ActionError("e.Invalid_format_x", e.getMessage()));
	      
	 }
     }
	// Unlike `parentId`, priority is mandatory when listed: an empty value gives `e.Field_not_set`
	// and a non-numeric one gives a format error.
	if(fields.contains("priority")) {
	    if(!StringUtil.isEmpty(this.mPriority)) {
		try {
		    Integer.parseInt(this.mPriority);
		    
		} catch (NumberFormatException e) {
		    errors.add("priority", new ActionError("e.Invalid_format_x", e.getMessage()));
		}
	    }
	    else { 
		errors.add("priority", new ActionError("e.Field_not_set"));
	    }
	}
	// Agreement info is required only when `isAgreementRequired` reads as true; otherwise an empty
	// value passes.
	if(fields.contains("agreementInfo") && StringUtil.getBoolean(this.getIsAgreementRequired()) && StringUtil.isEmpty(this.getAgreementInfo())) {
	    errors.add("agreementInfo", new ActionError("t.Field_x_not_set", "agreementInfo"));
	    
	}
	// The broad catch turns an empty, null or non-numeric target into the same "not set" error.
	if(fields.contains("virtualTarget")) {
	    try {
		Integer.parseInt(this.getVirtualTarget());
	    } catch (Exception e) {
		errors.add("virtualTarget", new ActionError("t.Field_x_not_set", "virtualTarget"));
	    }
	}
	   
      return errors;
    } 

    public String getHideSection() { return mHideSection;}
    public void setHideSection(String pHideSection) { mHideSection=pHideSection; }

    public void setInheritAccess(String newInheritAccess) { this.inheritAccess=newInheritAccess; }
    public String getInheritAccess() { return this.inheritAccess;}

    public void setState(String pState) { this.mState = pState; }
    public String getState() { return this.mState; }

    public void setPriority(String pPriority) { this.mPriority = pPriority; }
    public String getPriority() { return this.mPriority; }

    /**
     * Accepts ASCII letters, the ten digits (`'0'` is tested separately from 1–9), underscore,
     * hyphen and period, so "sport_2.0-a" passes while a space or any non-ASCII letter fails.
     */
    private static boolean isValidCharacter(char c) {
	if( c >= 'a' && c <= 'z') return true;
	if( c >= 'A' && c <= 'Z') return true;
	if( c >= '1' && c <= '9') return true;
	if( c == '_' ) return true;
	if( c == '-' ) return true;
	if( c == '.' ) return true;
	if( c == '0' ) return true;
	return false;
    }


    /**
     * Child forms other than `SectionSearchForm` are ignored. Each selected node id overwrites the
     * previous one, so with several selections the last one wins.
     */
    public void acceptChildForm(ChildForm childForm) {
	if(childForm instanceof SectionSearchForm) {
	    SectionSearchForm form = (SectionSearchForm)childForm;
	    Iterator i = form.getSelectedNodes().iterator();
	    while(i.hasNext()) {
		String item = (String)i.next();
		if(form.showOnlyVirtualTargets()) {
		    // The name is replaced when it is empty, or when it still equals the current virtual
		    // target's name. Example: name "Sport" with target 12 named "Sport" and a new item 15
		    // named "News" gives the name "News", whereas a name typed by the user is kept.
		    boolean changeName = StringUtil.isEmpty(this.getName());
		    // make sure that name whilst changing virtual target is correct
		    if(!changeName && !StringUtil.isEmpty(this.getVirtualTarget())) {
			try { 
			    int secId = Integer.parseInt(this.getVirtualTarget());
			    Section target = IOAPI.getAPI().getObjectLoader().getSection(secId);
			    if(this.getName().equals(target.getName())) {
				changeName = true;
			    } 
			} catch (Exception e) { } 
		    }
		    // The new target is stored before its section is loaded. A failed parse or lookup is
		    // swallowed, which leaves the target set and the name unchanged.
		    this.setVirtualTarget(item);
		    if(changeName) {
			try { 
			    int secId = Integer.parseInt(item);
			    Section target = IOAPI.getAPI().getObjectLoader().getSection(secId);
			    this.setName(target.getName());
			} catch (Exception e) { } 

		    }
		} else {
		    setParentId(item);
		}
	    }
	}
    }

	public void setIsAgreementRequired(String newIsAgreementRequired) {
		this.isAgreementRequired = newIsAgreementRequired;
	}
	
	public void setAgreementInfo(String newAgreementInfo) {
		this.agreementInfo = newAgreementInfo;
	}
	public String getAgreementInfo() {
		return this.agreementInfo;
	}
	public String getIsAgreementRequired() {
		return this.isAgreementRequired;
	}
	public void setAgreementType(String newAgreementType) {
		this.agreementType = newAgreementType;
	}
	public String getAgreementType() {
		return this.agreementType;
	}
	public void setVirtualTarget(String newVirtualTarget) {
		this.virtualTarget = newVirtualTarget;
	}
	public String getVirtualTarget() {
		return this.virtualTarget;
	}
	
	public void setIsVirtual(String newIsVirtual) {
		this.isVirtual = newIsVirtual;
	}
	public String getIsVirtual() {
		return this.isVirtual;
	}
    public String getRecursive() { return this.recursive; }
    public void setRecursive(String newRecursive) { this.recursive = newRecursive; }
    public boolean getRecursiveAsBoolean() { return StringUtil.getBoolean(getRecursive()); }

    public String getWorkItemType() { return "section"; }
    public int getObjectType() { return 2; }


	public String getWorkItemName() {
		// Returns "Section" when no name is set, so the work item always has a non-empty label.
		return StringUtil.isEmpty(getName())? "Section" : getName();
	}
	


    
}
