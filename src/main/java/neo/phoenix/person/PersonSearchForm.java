package neo.phoenix.person;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.base.AbstractSearchForm;
import neo.phoenix.base.WorkItemForm;
import neo.xredsys.api.IOHashKey;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * This class serves as the search form for persons with default search
 * parameters.
 */
public class PersonSearchForm extends AbstractSearchForm implements
		WorkItemForm {

	/** Method getGivenName
	 *
	 * @return the givenName
	 */
	public String getGivenName() {
		return givenName;
	}

	/** Method setGivenName
	 *
	 * @param givenName the givenName to set
	 */
	public void setGivenName(String givenName) {
		this.givenName = givenName;
	}

	/** Method getSurName
	 *
	 * @return the surName
	 */
	public String getSurName() {
		// The property is named surName, but the value is stored in the field surname.
		return surname;
	}

	/** Method setSurName
	 *
	 * @param surName the surName to set
	 */
	public void setSurName(String surName) {
		this.surname = surName;
	}

	/** Method getMode
	 *
	 * @return the mode
	 */
	public String getMode() {
		return mode;
	}

	/** Method setMode
	 *
	 * @param mode the mode to set
	 */
	public void setMode(String mode) {
		this.mode = mode;
	}



	private String logindayToDate;
	private String logindayFromDate;

	private String loginmonthToDate;
	private String loginmonthFromDate;

	private String loginyearToDate;
	private String loginyearFromDate;

	private String[] types;
	private String profileSearch;

	private String givenName;
	private String surname;
	private String mode;

	/**
	 * This adds no errors, so this form itself never rejects a submission.
	 */
	protected void validate(ActionMapping mapping,
			HttpServletRequest request,
			ActionErrors errors) {
	}

	/**
	 * Holdes all publicationIds that should be part of the search
	 */
	private String[] publications;

	public void setPublications(String[] newPublications) {
		this.publications = newPublications;
	}

	/**
	 * Method getPublications
	 * @return Returns the publications.
	 */
	public String[] getPublications() {
		return publications;
	}

	/**
	 * Should the lookups for the lists of UserGroups and Publications be done or not?
	 * @param pubSearch The doPubSearch to set.
	 */
	public void setDoPubSearch(String pubSearch) {
		this.doPubSearch = pubSearch;
	}

	/**
	 *  Should the lookups for the lists of UserGroups and Publications be done or not?
	 *
	 * @return Returns the doPubSearch.
	 */
	public String getDoPubSearch() {
		return doPubSearch;
	}

	/**
	 * This is the string "false" rather than null, and reset() does not restore it.
	 */
	private String doPubSearch = "false";


	/**
	 * @return The IDs of all selected persons
	 */
	public IOHashKey[] getPersons() {
		// Each selected item string is split into a person id and a publication id. The array has
		// exactly one slot per selected item, so an empty selection returns an empty array. The
		// order follows the set's iteration order.
		Set selected = getSelectedItems();
		IOHashKey[] persons = new IOHashKey[selected.size()];
		Iterator i = selected.iterator();
		int count = 0;
		while (i.hasNext()) {
			String next = (String)i.next();
			int id = findId(next);
			int pubId = findPubId(next);
			// Type 9 matches getObjectType(). Keep the two in step, or the keys will not refer to
			// persons.
			IOHashKey key = new IOHashKey(9,id,pubId);
			persons[count] = key;
			count++;
		}
		return persons;
	}

	/** Contains all roles which the searched persons should have */
	private HashMap roles = new HashMap();

	/** the string representing whether persons with included users should be part of the search*/
	private String includeUsers;

	/** the string representing whether persons without included users should be part of the search*/
	private String includePersons;


	/**
	 * Roles are keyed by role form name, and a later call for the same name overwrites the earlier
	 * state.
	 */
	public void setRole(String roleForm, String state) {
		roles.put(roleForm,state);
	}

	public String getRole(String roleForm) {
		// Returns null for a role that was never set or that was cleared by reset().
		return (String) roles.get(roleForm);
	}

	public int getObjectType() {
		return 9;
	}

	/**
	 * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		// Only roles, publications and the six login date parts are cleared here. Types, names,
		// mode, the include flags and doPubSearch keep their values across requests.
		roles.clear();
		setPublications(null);
		logindayToDate = null;
		logindayFromDate = null;
		loginmonthToDate = null;
		loginmonthFromDate = null;
		loginyearToDate = null;
		loginyearFromDate = null;

		// The parent reset runs after the local fields are cleared.
		super.reset(mapping,request);
	}

	/**
	 * @see neo.phoenix.base.WorkItemForm#createWorkItem()
	 */
	public boolean createWorkItem() {
		return true;
	}

	/**
	 * @see neo.phoenix.base.WorkItemForm#displayInLists()
	 */
	public boolean displayInLists() {
		return false;
	}

	/**
	 * @see neo.phoenix.base.WorkItemForm#getWorkItemName()
	 */
	public String getWorkItemName() {
		return "personSearchForm";
	}

	/**
	 * @see neo.phoenix.base.WorkItemForm#getWorkItemType()
	 */
	public String getWorkItemType() {
		return "test";
	}


	/**
	 * Sets the information regarding whether persons with included users should be part of the search.
	 * "true" means yes.
	 *
	 * @param newIncludeUsers the string representing whether persons with included users should be part of the search
	 */
	public void setIncludeUsers(String newIncludeUsers) {
		this.includeUsers = newIncludeUsers;
	}

	/**
	 *
	 * @return Whether persons with included users should be part of the search.
	 */
	public String getIncludeUsers() {
		return includeUsers;
	}

	/**
	 * Sets the information regarding whether persons without included users should be part of the search.
	 * "true" means yes.
	 *
	 * @param newIncludePersons the string representing whether persons without included users should be part of the search
	 */
	public void setIncludePersons(String newIncludePersons) {
		this.includePersons = newIncludePersons;
	}

	/**
	 *
	 * @return Whether persons without included users should be part of the search.
	 */
	public String getIncludePersons() {
		return includePersons;
	}

	/**
	 * @see neo.phoenix.base.AbstractSearchForm#getSearchResultKey()
	 */
	protected String getSearchResultKey() {
		// This is the key the base class stores search results under, so it must stay distinct
		// from the keys of other search forms.
		return "neo.phoenix.person.SearchResult";
	}

	/**
	 * @see neo.phoenix.base.AbstractSearchForm#createEmptySearchResult()
	 */
	protected Object createEmptySearchResult() {
		// A new list is returned on each call, so callers never share an empty result.
		return new ArrayList();
	}

	public Date getLoginDateFromAsDate() {
		return getDate(getLogindayFromDate(),getLoginmonthFromDate(),getLoginyearFromDate());
	}

	public Date getLoginDateToAsDate() {
		return getDate(getLogindayToDate(),getLoginmonthToDate(),getLoginyearToDate());
	}

	private Date getDate(String day, String month, String year) {
		// The first argument is the string "true". When no calendar comes back, the date is null.
		Calendar c = findCalendar(String.valueOf(true),day,month,year);
		if (c != null) {
			return c.getTime();
		}
		return null;
	}

	public String[] getTypes() {
		return types;
	}

	public void setTypes(String[] types) {
		this.types = types;
	}

	/**
	 * @return Returns the loginDayToValue.
	 */
	public String getLogindayToDate() {
		return logindayToDate;
	}

	/**
	 * @param loginDayToValue The loginDayToValue to set.
	 */
	public void setLogindayToDate(String loginDayToValue) {
		this.logindayToDate = loginDayToValue;
	}

	/**
	 * @return Returns the loginDayFromValue.
	 */
	public String getLogindayFromDate() {
		return logindayFromDate;
	}

	/**
	 * @param loginDayFromValue The loginDayFromValue to set.
	 */
	public void setLogindayFromDate(String loginDayFromValue) {
		this.logindayFromDate = loginDayFromValue;
	}

	/**
	 * @return Returns the loginMonthToValue.
	 */
	public String getLoginmonthToDate() {
		return loginmonthToDate;
	}

	/**
	 * @param loginMonthToValue The loginMonthToValue to set.
	 */
	public void setLoginmonthToDate(String loginMonthToValue) {
		this.loginmonthToDate = loginMonthToValue;
	}

	/**
	 * @return Returns the loginMonthFromValue.
	 */
	public String getLoginmonthFromDate() {
		return loginmonthFromDate;
	}

	/**
	 * @param loginMonthFromValue The loginMonthFromValue to set.
	 */
	public void setLoginmonthFromDate(String loginMonthFromValue) {
		this.loginmonthFromDate = loginMonthFromValue;
	}

	/**
	 * @return Returns the loginYearToValue.
	 */
	public String getLoginyearToDate() {
		return loginyearToDate;
	}

	/**
	 * @param loginYearToValue The loginYearToValue to set.
	 */
	public void setLoginyearToDate(String loginYearToValue) {
		this.loginyearToDate = loginYearToValue;
	}

	/**
	 * @return Returns the loginYearFromValue.
	 */
	public String getLoginyearFromDate() {
		return loginyearFromDate;
	}

	/**
	 * @param loginYearFromValue The loginYearFromValue to set.
	 */
	public void setLoginyearFromDate(String loginYearFromValue) {
		this.loginyearFromDate = loginYearFromValue;
	}
}
