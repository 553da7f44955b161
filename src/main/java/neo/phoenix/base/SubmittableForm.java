package neo.phoenix.base;

/**
 * Form bean interface for forms that allow to perform actions depending on which button has been pressed
 */
public interface SubmittableForm {
	
	/**
	 * Field getter method
	 * @return The scope the next page of the application should be rendered or empty if the default action (forward) should be done<BR>(There is no setter method)
	 */
	String getSubmitButton();
}
