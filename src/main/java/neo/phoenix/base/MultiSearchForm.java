package neo.phoenix.base;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * <code>MultiSearchForm</code> is for a search page in phoenix that searches for any type of
 * object.  By default it searches for everything within the last month.
 */

public class MultiSearchForm extends AbstractSearchForm implements ParentForm, WorkItemForm {

   /**
    * <code>validate</code> is the actual validation method.  This form needs no validation.
    *
    * @param actionMapping       The action mapping.
    * @param request             The request.
    * @param errors              The errors to be reported
    */
   protected void validate(
      ActionMapping actionMapping,
      HttpServletRequest request,
      ActionErrors errors) {
      // nothing to validate
   }

   public void acceptChildForm(ChildForm childForm) {
      // the multipe search form does not accept any child forms.
   }

   public String getWorkItemType() {
      return "";
   }

   public boolean createWorkItem() {
      return true;
   }

   public String getWorkItemName() {
      return "";
   }

   public boolean displayInLists() {
      return false;
   }

   public int getObjectType() {
      return -1;
   }


   public void reset(ActionMapping actionMapping, HttpServletRequest servletRequest) {
      super.reset(actionMapping, servletRequest);
      setSearchId("");
      setSearchWord("*");
      
      Calendar cal = Calendar.getInstance();
      setDayToDate(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
      setMonthToDate(String.valueOf(cal.get(Calendar.MONTH)));
      setYearToDate(String.valueOf(cal.get(Calendar.YEAR)));
      cal.add(Calendar.MONTH, -1);
      setDayFromDate(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
      setMonthFromDate(String.valueOf(cal.get(Calendar.MONTH)));
      setYearFromDate(String.valueOf(cal.get(Calendar.YEAR)));

      setSearchBefore("true");
      setSearchFrom("true");
   }
}
