/*
 * Fills a person search form with its defaults before the form is shown. Every text criterion
 * starts as "*", and both the include-persons and include-users flags start as "true". Paging
 * resumes from the page start kept in the session and uses the page size from the preferences.
 */
package neo.phoenix.person;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.nursery.GlobalBus;
import neo.phoenix.base.AbstractSearchParametersAction;
import neo.util.StringUtil;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * This action prepares the person search form.
 */
public class PersonSearchParametersAction extends AbstractSearchParametersAction {

	/**
	 * @see neo.phoenix.base.AbstractSearchParametersAction#setDefaults(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void setDefaults(ActionMapping mapping,
			ActionForm actionForm,
			HttpServletRequest request,
			HttpServletResponse response) {
		PersonSearchForm form = (PersonSearchForm)actionForm;
		Properties preferences = (Properties) GlobalBus.lookupSafe("/com/drasatia/webstudio/Preferences");
		// Properties.getProperty returns null when the key is absent, so the page length set on
		// the form can be null.
		String length = preferences.getProperty("personSearchPageSize");
		String parentWorkItemId = (String)request.getAttribute("ParentWorkItem");
		// The parent work item id is copied only when the request carries one; otherwise the form
		// keeps whatever value it already had.
		if (parentWorkItemId != null) {
			form.setParentWorkItemId(parentWorkItemId);
		}
		form.setIncludePersons("true");
		form.setIncludeUsers("true");
		form.setSearchWord("*");
		form.setGivenName("*");
		form.setSurName("*");

		String pageStart = (String)request.getSession().getAttribute("drasatia-personSearch-currentPage");
		// A missing or empty stored page start falls back to "0", the first offset.
		if (StringUtil.isEmpty(pageStart)) {
			pageStart = "0";
		}
		form.setPageStart(pageStart);
		form.setPageLength(length);
	}
}
