package neo.phoenix.userGroup;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.nursery.GlobalBus;
import neo.phoenix.base.AbstractSearchParametersAction;
import neo.util.StringUtil;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Sets the default search parameters for the user group search wide form.
 */
public class UserGroupSearchParametersAction extends AbstractSearchParametersAction
{
	/**
	 * Fills the form with the parent work item, the hidePubs flag, a wildcard
	 * search word, the current page from the session and the configured page size.
	 */
	public void setDefaults(	ActionMapping mapping,
								ActionForm   form,
								HttpServletRequest request,
								HttpServletResponse response)
	{
		UserGroupSearchForm searchForm = (UserGroupSearchForm)form;

		Properties props = (Properties)GlobalBus.lookupSafe("/com/drasatia/webstudio/Preferences");
		// May be null when the preference is not set. It is passed to the form unchanged.
		String pageLength = props.getProperty("userGroupSearchPageSize");
		// The parent work item is only set when the request carries one. Otherwise the form keeps
		// its current value.
		String workItemId = (String)request.getAttribute("ParentWorkItem");
		if (workItemId != null)
		{
			searchForm.setParentWorkItemId(workItemId);
		}

		// Stored as the string "true" or "false".
		boolean hidePubs = StringUtil.getBoolean(request.getParameter("hidePubs"));
		searchForm.setHidePubs(String.valueOf(hidePubs));
		searchForm.setSearchWord("*");
		String startIndex = (String)request.getSession().getAttribute("drasatia-groupSearch-currentPage");
		// With no saved current page in the session, paging starts at "0".
		if ( StringUtil.isEmpty(startIndex) )
		{
			startIndex = "0";
		}

        searchForm.setPageStart(startIndex);

        searchForm.setPageLength(pageLength);
	}

}
