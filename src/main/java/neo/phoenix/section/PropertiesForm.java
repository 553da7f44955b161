/*
 * Form holding a section's declared parameters as one text block of "key=value" lines, which
 * GetSectionPropertiesAction fills in. It reports object type 2 and the work item type
 * "sectionProperties".
 */
package neo.phoenix.section;

import neo.phoenix.base.MultiplePageForm;

import org.apache.struts.action.ActionErrors;

public class PropertiesForm extends MultiplePageForm {

	private String declaredProperties;    


	@Override
	public ActionErrors validate(java.util.Set fields, org.apache.struts.action.ActionMapping mapping, javax.servlet.http.HttpServletRequest request) {
		return null;
	}


	@Override
	public int getObjectType(){
		return 2;
	}


	@Override
	public String getWorkItemType(){
		return "sectionProperties";
	}

	public String getDeclaredProperties() {
		return declaredProperties;
	}
	public void setDeclaredProperties(String declaredProperties) {
		this.declaredProperties = declaredProperties;
	}
}
