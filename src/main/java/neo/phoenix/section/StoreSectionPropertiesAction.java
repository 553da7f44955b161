/*
 * Replaces a section's parameters with properties parsed from free text in the form. The section
 * is locked through getLockedObject. Its parameters are set from getProperties, and then it is
 * updated and released. Any failure, including a parse error, is logged and shown as a global
 * error on the input page; otherwise the success forward is returned.
 */
package neo.phoenix.section;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.SectionTransaction;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Stores the present properties of a section.
 *
 */
public class StoreSectionPropertiesAction extends AuthenticatedAction {
    /**
     * Checks present section, and updates data from form.
     */
    @Override
    public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {

	PropertiesForm form = (PropertiesForm)actionForm;
	ActionErrors errors = new ActionErrors();           
	IOHashKey hashKey;
	
	hashKey = IOAPI.getAPI().getObjectLoader().getSection(form.getIdInt()).getHashKey();               

	SectionTransaction section = null;
	try {
	    section = (SectionTransaction) super.getLockedObject(
		request, hashKey);
	    // The whole parsed set is passed at once, so what is stored is the text as submitted, not
	    // a merge with single keys.
	    section.setParameters(getProperties(form));
	    section.update();
	    super.releaseObject(request, hashKey); 
	}
	catch (Exception e) {
	    LOGGER.warn("Error parsing id:" + e);	
	    LOGGER.debug("details: ", e);
            errors.add("global", new ActionError("e.Message_x", e));
	}

	if (!errors.isEmpty()) {
            saveErrors(request, errors);
            return new ActionForward(mapping.getInput());
        }

	return findSuccess(mapping, request);
    }

	/**
	 * The text is parsed in java.util.Properties format. For example, "a=1" and "b: 2" on separate
	 * lines give a → "1" and b → "2", and lines starting with # or ! are skipped. A null text
	 * makes StringReader throw NullPointerException.
	 */
	Properties getProperties(PropertiesForm form) throws IOException {
		Properties props = new Properties();
		props.load(new StringReader(form.getDeclaredProperties()));
		return props;
	}
}
