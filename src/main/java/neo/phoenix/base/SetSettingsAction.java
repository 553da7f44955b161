package neo.phoenix.base;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class is a class to set/change settings of a session
 */
public class SetSettingsAction extends AuthenticatedAction {
	
	/**
	 * Method override for the custom action access.
	 * @param mapping The mapping used to select this instance
	 * @param actionForm The optional ActionForm bean for this request
	 * @param request The request processed
	 * @param response The response generated
	 * @return Descriptor of the forward returned for this request or null
	 */
	public ActionForward performAuthenticated(ActionMapping mapping,ActionForm actionForm,HttpServletRequest request,HttpServletResponse response) {
		SettingsForm form=(SettingsForm)actionForm;
		request.getSession().setAttribute(form.getKey(),form.getValue());
		// keep track of attributes the user has actually set
		List list=(List)request.getSession().getAttribute("settings");
		if (list!=null)
			if (!list.contains(form.getKey()))
				list.add(form.getKey());
		return findSuccess(mapping,request);
	}
}
