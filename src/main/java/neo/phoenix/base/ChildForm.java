package neo.phoenix.base;

/**
 * Describes a form that can be used as a subservient or child form.
 * This means that the form does not have a form of any of it's own but
 * can post back to an other form that is currently on the top of the work item stack
 */
public interface ChildForm {

	public void setParentWorkItemId(String parentWorkItemId);
	
	public String getParentWorkItemId();
}
