// Stand-in for the content engine's API: a search request (search string, types, dates, parameters, sort).
package neo.xredsys.content.search;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DefaultExpression {
    private String mSearchString;
    private String[] mTypes;
    private final Map<String, Object> mParameters = new HashMap<String, Object>();
    private String mSort;
    private boolean mDescendingSort;
    private Date mFromDate;
    private Date mToDate;

    public String getSearchString() {
        return mSearchString;
    }

    public void setSearchString(String pSearchString) {
        mSearchString = pSearchString;
    }

    public String[] getTypes() {
        return mTypes;
    }

    public void setTypes(String[] pTypes) {
        mTypes = pTypes;
    }

    public Object getParameter(String pName) {
        return mParameters.get(pName);
    }

    public void setParameter(String pName, Object pValue) {
        mParameters.put(pName, pValue);
    }

    public String getSort() {
        return mSort;
    }

    public void setSort(String pSort) {
        mSort = pSort;
    }

    public boolean isDescendingSort() {
        return mDescendingSort;
    }

    public void setDescendingSort(boolean pDescending) {
        mDescendingSort = pDescending;
    }

    public Date getFromDate() {
        return mFromDate;
    }

    public void setFromDate(Date pFromDate) {
        mFromDate = pFromDate;
    }

    public Date getToDate() {
        return mToDate;
    }

    public void setToDate(Date pToDate) {
        mToDate = pToDate;
    }
}
