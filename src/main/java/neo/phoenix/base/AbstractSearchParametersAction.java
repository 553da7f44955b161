package neo.phoenix.base;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Abstract base class for searching actions.
 *
 * Use this class if you want a search that searches as soon as the sitesearch pages
 * are displayed.
 *
 * In addition to the default implementation from {@link AuthenticatedAction},
 * implementations of this class must also implement setDefaults.
 */
public abstract class AbstractSearchParametersAction extends AuthenticatedAction {

	public final ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
		final AbstractSearchForm form = (AbstractSearchForm) actionForm;
		
		form.setSubmitButton("success");
		final Calendar cal = Calendar.getInstance();
		// Month values are zero-based, as in Calendar.MONTH. The to-date is today.
		form.setDayToDate(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
		form.setMonthToDate(String.valueOf(cal.get(Calendar.MONTH)));
		form.setYearToDate(String.valueOf(cal.get(Calendar.YEAR)));
		// Going back one month clamps the day. On 31 March the from-date becomes the last day of
		// February.
		cal.add(Calendar.MONTH, -1);
		form.setDayFromDate(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
		form.setMonthFromDate(String.valueOf(cal.get(Calendar.MONTH)));
		form.setYearFromDate(String.valueOf(cal.get(Calendar.YEAR)));
		form.setSearchBefore("true");
		form.setSearchFrom("true");
		// An empty id makes id lookups return -1.
		form.setSearchId("");
		// Called after the date defaults, so subclasses can override any of them.
		setDefaults(mapping, actionForm, request, response);
		
		//Make a search on the fly
		if(request.getSession().getAttribute(form.getSearchResultKey()) == null) {
		    if (LOGGER.isDebugEnabled()){
		        LOGGER.debug("No searchresult present. Will perform a search");
            }
		    final ActionForward forward = mapping.findForward("search");
		    if (forward == null){
		    	if (LOGGER.isDebugEnabled()){
			        LOGGER.debug("No search forward defined. Defaults to success mapping");
	            }
		    	return mapping.findForward("success");
		    }
		    return forward;
		}
		if (LOGGER.isDebugEnabled()){
	        LOGGER.debug("Searchresult already present. Will not do a new search");
        }
		return mapping.findForward("success");
	}
	
	/**
	 * Use this method for setting all defaults.
	 * It is called from performAuthenticated for every search action.
	 */
	public abstract void setDefaults(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response);

}
