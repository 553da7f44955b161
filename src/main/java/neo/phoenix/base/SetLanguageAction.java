/*
 * Writes the chosen locale under the Struts locale session key, which the framework reads for
 * message lookup. For persistent requests it also saves the locale's string form under "language"
 * and adds that name once to the session's "settings" list.
 */
package neo.phoenix.base;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.util.StringUtil;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Sets the user's session language to the locale given by the language form. If the
 * form is marked persistent, the language is also stored as a session setting.
 */
public class SetLanguageAction extends AuthenticatedAction {

    public SetLanguageAction() {
        super();
    }
    @Override
    public ActionForward performAuthenticated(
        ActionMapping mapping,
        ActionForm actionForm,
        HttpServletRequest request,
        HttpServletResponse response) {

            LanguageForm form = (LanguageForm) actionForm;

            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Setting language to " + form.getLanguageAsLocale());
            
            request.getSession().setAttribute(
                "org.apache.struts.action.LOCALE",
                form.getLanguageAsLocale());

            // Any non-empty persistent value counts as true. The stored string comes from
            // Locale.toString, e.g. "en_US".
            if (StringUtil.isEmpty(form.getPersistent()) == false) {
                request.getSession().setAttribute(
                    "language",
                    form.getLanguageAsLocale().toString());
            	List list = (List)request.getSession().getAttribute("settings");
            	// The name is added only if the settings list exists and lacks it, so repeated
            	// calls do not duplicate it; without a settings list only the language attribute
            	// is stored.
            	if ((list!=null)&&(list.contains("language")==false))
            		list.add("language");
            }

            return super.findSuccess(mapping, request);
        }
}
