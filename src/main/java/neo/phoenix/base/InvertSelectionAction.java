package neo.phoenix.base;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.xredsys.api.IOObject;
import neo.xredsys.api.UserGroup;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <code>InvertSelectionAction</code> inverts the selection of the items in the search result.
 */
public class InvertSelectionAction extends AuthenticatedAction {

   /**
    * <code>performAuthenticated</code> method inverts the selection for an authenticated user.
    *
    * @param actionMapping  The mapping for the action.
    * @param actionForm     The form.
    * @param servletRequest The request.
    * @param servletResponse The response.
    * @return  The success forward.
    */
   public ActionForward performAuthenticated(
      ActionMapping actionMapping,
      ActionForm actionForm,
      HttpServletRequest servletRequest,
      HttpServletResponse servletResponse
   ) {
      AbstractSearchForm form = (AbstractSearchForm) actionForm;

      // Get the results list.
      String searchResult = servletRequest.getParameter("searchResult");
      Collection results = (Collection) servletRequest.getSession().getAttribute(
         searchResult
      );

      if (
         form != null
            && form.getSubmitButton() != null
            && results != null
      ) {
         // list contains all selected objects
         Set selectedItems = form.getSelectedItems();

         // this would be result
         Set newSet = new HashSet();

         Iterator i = results.iterator();
         while (i.hasNext()) {
            IOObject next = (IOObject) i.next();
            String id = next.getId() + ":" + next.getOwnerPublicationId();
            if (next instanceof UserGroup)
               id = ((UserGroup) next).getName()+ ":" + next.getOwnerPublicationId();

            if (!selectedItems.contains(id)) {
               newSet.add(id);
            }
         }

         // replace the selection with the previously unselected items.
         form.clearSelectedItems();
         Iterator i2 = newSet.iterator();
         while (i2.hasNext()) {
            String next = (String) i2.next();
            form.setSelected(next, "on");
         }
         return findSuccess(actionMapping, servletRequest);
      } else {
         return findSuccess(actionMapping, servletRequest);
      }
   }
}
