/*
 * Base Struts form for search screens, holding the search word, sort direction, a date range split
 * into day, month and year strings, paging values, the selected items and an id to search for.
 * validate() runs the shared id and date checks only for submit values that start with "action:",
 * then always calls the subclass's validate hook with the same error list. getToDate and
 * getFromDate build calendars from the date parts, fill in gaps from defaults, and write the
 * resulting values back into the form. reset() clears the search fields and selections before the
 * parent reset.
 */
package neo.phoenix.base;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import neo.util.StringUtil;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public abstract class AbstractSearchForm extends FormBase implements MultiplePageFormInterface, ChildForm, PagedForm, SubmittableForm {

    /**
     * Only "true" (ignoring case) counts as descending when the actions read this.
     */
    private String descending = "true";

    private String searchWord;

    private String submitButton;

    private String validateInput;

    private String validateInputAction;

    private String dayToDate;

    private String dayFromDate;

    private String monthToDate;

    private String monthFromDate;

    private String yearToDate;

    private String yearFromDate;

    private String searchFrom;

    private String searchBefore;

    private String pageStart = "0";

    /**
     * Kept as text; getNumberOfPagesGiven parses it, so non-numeric text throws
     * NumberFormatException.
     */
    private String pageLength = "10";

    /**
     * A TreeMap keeps the selected keys in sorted order, and selecting the same key again
     * overwrites its value.
     */
    private Map selectedItems = new TreeMap();

    private String searchId;

    private String parentWorkItemId;

    public void setDescending(String newdescending) {
        this.descending = newdescending;
    }

    public void setSubmitButton(String newSubmitButton) {
        this.submitButton = newSubmitButton;
    }

    public void setSearchWord(String newSearchWord) {
        this.searchWord = newSearchWord;
    }

    public void setDayToDate(String newDayToDate) {
        this.dayToDate = newDayToDate;
    }

    public void setDayFromDate(String newDayFromDate) {
        this.dayFromDate = newDayFromDate;
    }

    public void setMonthToDate(String newMonthToDate) {
        this.monthToDate = newMonthToDate;
    }

    public void setMonthFromDate(String newMonthFromDate) {
        this.monthFromDate = newMonthFromDate;
    }

    public void setYearToDate(String newYearToDate) {
        this.yearToDate = newYearToDate;
    }

    public void setYearFromDate(String newYearFromDate) {
        this.yearFromDate = newYearFromDate;
    }

    public void setSearchFrom(String newSearchFrom) {
        this.searchFrom = newSearchFrom;
    }

    public void setSearchBefore(String newSearchBefore) {
        this.searchBefore = newSearchBefore;
    }

    public String getDescending() {
        return this.descending;
    }

    public String getSearchWord() {
        return this.searchWord;
    }

    public String getDayToDate() {
        return this.dayToDate;
    }

    public String getDayFromDate() {
        return this.dayFromDate;
    }

    public String getMonthToDate() {
        return this.monthToDate;
    }

    public String getMonthFromDate() {
        return this.monthFromDate;
    }

    public String getYearToDate() {
        return this.yearToDate;
    }

    public String getYearFromDate() {
        return this.yearFromDate;
    }

    public Calendar getToDate() {
        // Missing parts are filled from the current date, and all three empty gives null.
        Calendar to = getCalendar(getDayToDate(), getMonthToDate(), getYearToDate(), Calendar.getInstance());
        if (to != null) {
            // Writes back the normalized values: Calendar is lenient, so day 31 with month 1
            // (0-based, February) rolls into March, and these fields then show the rolled date.
            // Months are stored 0-based, matching what the parser expects.
            setDayToDate(String.valueOf(to.get(Calendar.DAY_OF_MONTH)));
            setMonthToDate(String.valueOf(to.get(Calendar.MONTH)));
            setYearToDate(String.valueOf(to.get(Calendar.YEAR)));
        }
        // set the date to the next day at 00:00 to get todays articles as well.
        if (to != null && shouldRoll()) {
            // Moves the end to 00:00 of the next day so the whole last day falls inside the range.
            to.add(Calendar.DAY_OF_MONTH, 1);
        }

        return to;
    }

    public Calendar getFromDate() {
        Calendar defaultCalender = Calendar.getInstance();
        // Missing from-parts default to January 1 of the current year, so giving only a year
        // yields January 1 of that year.
        defaultCalender.set(Calendar.DAY_OF_MONTH, 1);
        defaultCalender.set(Calendar.MONTH, 0);
        Calendar from = getCalendar(getDayFromDate(), getMonthFromDate(), getYearFromDate(), defaultCalender);
        if (from != null) {
            setDayFromDate(String.valueOf(from.get(Calendar.DAY_OF_MONTH)));
            setMonthFromDate(String.valueOf(from.get(Calendar.MONTH)));
            setYearFromDate(String.valueOf(from.get(Calendar.YEAR)));
        }
        return from;
    }

    public String getSearchFrom() {
        return this.searchFrom;
    }

    public String getSearchBefore() {
        return this.searchBefore;
    }

    public ActionErrors validate(ActionMapping mapping,
            HttpServletRequest request) {
        ActionErrors errors = new ActionErrors();

        // The shared checks run only for submits prefixed "action:".
        if (getSubmitButton() != null && !getSubmitButton().equalsIgnoreCase("reset")
                && getSubmitButton().startsWith("action:")) {
            if (!StringUtil.isEmpty(getSearchId())) {
                try {
                    Integer.parseInt(getSearchId());
                } catch (Exception e) {
                    // if the id is not a number the user is trying bad...
                    errors.add("id", new ActionError("e.IdNotNumber"));
                    // we will then reset the search
                    if (!StringUtil.isEmpty(getSearchResultKey()) && request.getSession().getAttribute(getSearchResultKey()) != null){
                        // A non-numeric id replaces an existing stored result with an empty one,
                        // but only when the subclass names a key and a result is already in the
                        // session.
                        request.getSession().setAttribute(getSearchResultKey(), createEmptySearchResult());
                    }
                }
            }
            validateDates(errors);
        }

        // The subclass hook runs on every validation, including when the shared checks are
        // skipped.
        validate(mapping, request, errors);

        return errors;
    }

    protected void validateDates(ActionErrors errors) {

        // The to-date is rolled before comparing when shouldRoll is true, so equal from and to
        // days pass. Non-numeric day, month or year text is a form error.
        Calendar toDate;
        Calendar fromDate;
        try {
            // Both getters also rewrite the form's date fields as a side effect.
            toDate = getToDate();

            fromDate = getFromDate();
        } catch (NumberFormatException e) {
            errors.add("dateRange", new ActionError("e.FieldNotNumber"));
            return;
        }

        if (toDate != null && fromDate != null) {
            // Only a from-date strictly later than the to-date is an error; equal instants pass.
            if (fromDate.after(toDate)) {
                errors.add("dateRange", new ActionError("e.toDateAfterEndDate"));
            }
        }
    }

    /**
     * @return true,false. If true toDate will be rolled up one day. (to make today be included)
     */
    protected boolean shouldRoll() {
        return false;
    }

    protected Object createEmptySearchResult() {
        return new ArrayList();
    }

    /**
     * Null by default, so the session reset above happens only in subclasses that supply a key.
     */
    protected String getSearchResultKey() {
        return null;
    }


    public String getSubmitButton() {
        return this.submitButton;
    }

    public void setValidateInput(String validateInput) {
        this.validateInput = validateInput;
    }

    public String getValidateInput() {
        return this.validateInput;
    }

    public void setValidateInputAction(String validateInputAction) {
        this.validateInputAction = validateInputAction;
    }

    public String getValidateInputAction() {
        return this.validateInputAction;
    }

    protected abstract void validate(ActionMapping mapping, HttpServletRequest request, ActionErrors errors);

    /**
     * Returns a date only when the flag is "true" (ignoring case) and all three parts parse;
     * otherwise it returns null. The time of day is zeroed.
     */
    protected Calendar findCalendar(String mustBeTrue, String day, String month, String year) {
        Calendar date = null;
        if (mustBeTrue != null && mustBeTrue.equalsIgnoreCase("true")) {
            try {
                // All day.
                final int d = Integer.parseInt(day);
                final int m = Integer.parseInt(month);
                final int y = Integer.parseInt(year);
                date = Calendar.getInstance();
                date.set(y, m, d);
                date.set(Calendar.HOUR_OF_DAY, 0);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.MILLISECOND, 0);
                date.set(Calendar.SECOND, 0);
            } catch (Exception ex) {
                // ignore
            }
        }
        return date;
    }

    /**
     * Builds a calendar and sets its fields.
     * If a field is missing the value of the default calendar is used.
     * @param day the day of the month
     * @param month the month of the year
     * @param year the year
     * @param defaultCalendar a calendar holding default values for day, month and year.
     * A null value can be made so that if no date is given in the parameters
     * the returned value will also be null.
     * @return a calendar with the date given in the parameters or the default calendar or null
     */
    protected Calendar getCalendar(
            final String day,
            final String month,
            final String year,
            final Calendar defaultCalendar) {
        // All three parts empty gives null even when a default is supplied.
        if (StringUtil.isEmpty(day) && StringUtil.isEmpty(month) && StringUtil.isEmpty(year)) {
            return null;
        }
        // With no default calendar, a partial date gives null, so callers that pass null require a
        // full date.
        if (defaultCalendar == null &&
            (StringUtil.isEmpty(day) || StringUtil.isEmpty(month) || StringUtil.isEmpty(year))) {
            return null;
        }
        final Calendar cal = Calendar.getInstance();
        if (defaultCalendar != null) {
            // The default's time is copied first, and the time of day is zeroed after the fields
            // are set.
            cal.setTime(defaultCalendar.getTime());
        }
        setField(cal, Calendar.DAY_OF_MONTH, day, defaultCalendar);
        setField(cal, Calendar.MONTH, month, defaultCalendar);
        setField(cal, Calendar.YEAR, year, defaultCalendar);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        return cal;
    }

    void setField(
            Calendar calendarToModify,
            int field,
            String value,
            Calendar defaultCalendar) {
        // The null-default guard above ensures a default exists whenever a value is empty here;
        // non-numeric text throws NumberFormatException, which validateDates reports.
        if (StringUtil.isEmpty(value)) {
            value = String.valueOf(defaultCalendar.get(field));
        }
        calendarToModify.set(field, Integer.parseInt(value));
    }

    public String getPageStart() {
        return pageStart;
    }

    public void setPageStart(String start) {
        this.pageStart = start;
    }

    public String getPageLength() {
        return pageLength;
    }

    public void setPageLength(String length) {
        this.pageLength = length;
    }

    public int getNumberOfPagesGiven(int maximum) {
        // Integer division plus one: a page length of "10" with maximum 4 gives 10/4+1 = 3; a
        // maximum of 0 throws ArithmeticException.
        return Integer.parseInt(pageLength) / maximum + 1;
    }

    public String getSelected(String item) {
        return (String)selectedItems.get(item);
    }

    public void setSelected(String item, String value) {
        selectedItems.put(item, value);
    }

    public Set getSelectedItems() {
        // A read-only view, so later selection changes show through it.
        return Collections.unmodifiableSet(selectedItems.keySet());
    }


    public abstract int getObjectType();


    public void clearSelectedItems() {
        selectedItems.clear();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * "12:3" gives 12, and text without a colon is parsed whole; a colon at index 0 leaves the
     * text as is, so parsing fails.
     */
    protected int findId(String s) {
        int index = s.indexOf(':');
        if (index > 0) {
            s = s.substring(0, index);
        }
        return Integer.parseInt(s);
    }

    /**
     * "12:3" gives 3; without a colon the whole text is parsed, giving the same number findId
     * returns.
     */
    protected int findPubId(String s) {
        int index = s.indexOf(':');
        if (index > 0) {
            s = s.substring(index + 1);
        }
        return Integer.parseInt(s);
    }

    /**
     * The paging values, submit button, validate-input fields and parent work item id are not
     * cleared here and keep their values across reset.
     */
    private void init() {
        searchWord = null;
        dayToDate = null;
        dayFromDate = null;
        monthToDate = null;
        monthFromDate = null;
        yearToDate = null;
        yearFromDate = null;
        searchFrom = null;
        searchBefore = null;
        selectedItems.clear();
        descending = "true";
        setSearchId(null);
    }

    /**
     * Reset the form to initial values and clears
     * the selected items.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // The local fields are cleared before the parent reset runs.
        init();
        super.reset(mapping, request);
    }

   public String getSearchId() {
	    return searchId;
	}

   public String getParentWorkItemId() {
		return parentWorkItemId;
	}

	public void setParentWorkItemId(String parentWorkItemId) {
		this.parentWorkItemId = parentWorkItemId;
	}

   public void setSearchId(String searchId) {
	    this.searchId = searchId;
	}

}
