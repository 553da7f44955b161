package neo.phoenix.base;

/**
 * This interface is for forms that contain work items
 */
public interface WorkItemForm {
	
	/**
	 * Get name that is displayed by the worklist for this Work Item
	 * @return The Work Item Name
	 */
	String getWorkItemName();

	/**
	 * Returns the machine-name of the work item type
	 * @return The type of work item
	 */
	String getWorkItemType();

	/**
	 * Create Work Item
	 * @return Whether a work item <em>should</em> be created upon a forward from the edit page or not
	 */
	boolean createWorkItem();
	
	/**
	 * Should the object be displayed in working lists
	 * @return boolean whether to display object in working lists
	 */
	boolean displayInLists();
	
}
