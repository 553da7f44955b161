package neo.phoenix.base;

/**
 * Page start and length are held as strings. PagedFormAction parses both as integers.
 */
public interface PagedForm {
	
	/**
	 * Returns the start position of the page
	 * that this form restricts rendering to
	 */
	public String getPageStart();
	
	public void setPageStart(String offset);
	
	
	/**
	 * Returns the maximal length of the page
	 * this form restricts rendering to.
	 */
	public String getPageLength();
	
	public void setPageLength(String pageLength);
}
