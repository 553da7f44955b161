package neo.phoenix.base;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * This form is a form to use for Actions that render and submit
 */
public class SimpleMultiplePageForm extends FormBase implements MultiplePageFormInterface, SubmittableForm {
	
	private String validateInput;
	private String validateInputAction;
	private String submitButton;
	
	private void init() {
		validateInput=null;
		validateInputAction=null;
		submitButton=null;
	}
	
	public void reset(ActionMapping mapping,HttpServletRequest request) {
		init();
		super.reset(mapping,request);
	}

	/**
	 * Field getter method
	 * @see MultiplePageFormInterface#getValidateInput
	 */
	public String getValidateInput() {
		return validateInput;
	}

	/**
	 * Field setter method
	 */
	public void setValidateInput(String v) {
		this.validateInput=v;
	}

	/**
	 * Field getter method
	 * @see MultiplePageFormInterface#getValidateInputAction
	 */
	public String getValidateInputAction() {
		return validateInputAction;
	}

	/**
	 * Field setter method
	 */
	public void setValidateInputAction(String v) {
		this.validateInputAction=v;
	}
	
	/**
	 * Field getter method
	 * @see SubmittableForm#getSubmitButton
	 */
	public String getSubmitButton() {
		return submitButton;
	}
	
	/**
	 * Field setter method
	 */
	public void setSubmitButton(String v) {
		submitButton=v;
	}
}
