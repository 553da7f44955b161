/*
 * Builds the list of objects a basket search offers to the page. It takes the user's default
 * basket, resets the form and records the parent work item from a request attribute. It reads the
 * comma-separated "include" parameter to choose which object kinds to keep. It then walks the
 * basket and adds each matching article, person or user group to the form as a related object. It
 * always forwards to "success", even when nothing is added.
 */
package neo.phoenix.basket;

import java.util.Iterator;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AbstractBasketAction;
import neo.phoenix.base.RelatedObject;
import neo.util.basket.Basket;
import neo.xredsys.api.Article;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.Person;
import neo.xredsys.api.UserGroup;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BasketSearchAction extends AbstractBasketAction {

  public ActionForward performAuthenticated(ActionMapping mapping,
	      ActionForm actionForm, HttpServletRequest request,
	      HttpServletResponse response) {

	  Basket basket = super.getDefaultBasket(request);

	  String parent = (String)request.getAttribute("ParentWorkItem");

	  BasketSearchForm form = (BasketSearchForm)actionForm;
	  form.setParentWorkItemId(parent);
	  // The form's related objects are emptied first, so the list holds only what the loop below
	  // adds for this request.
	  form.clearRelatedObjects();


	  String include = request.getParameter("include");

	  // Which object types to include
	  boolean addArticle = false;
	  boolean addPerson = false;
	  boolean addUserGroup = false;
	  // Without "include" no kind is selected and the basket is never walked, so the page gets an
	  // empty list.
	  if (include == null) {
		  LOGGER.info("Include not specified. Needs to be set if you want to include anything");
	  } else {
		  // Tokens are matched case-insensitively and are not trimmed: "Person,article" selects
		  // both kinds, but "person, article" selects only persons. Unknown tokens are ignored.
		  StringTokenizer st = new StringTokenizer(include, ",");
		  while (st.hasMoreTokens()) {
			  String next = st.nextToken();
			  if (next.equalsIgnoreCase("person")) {
				  addPerson = true;
			  } else if (next.equalsIgnoreCase("usergroup")) {
				  addUserGroup = true;
			  } else if (next.equalsIgnoreCase("article")) {
				  addArticle = true;
			  }
		  }

		  // A basket entry may be a hash key, which is loaded through the object loader, or an
		  // object itself. Any other entry leaves current null and is skipped.
		  Iterator i = basket.iterate();
		  while(i.hasNext()) {
			  Object next = i.next();

				IOObject current = null;
				if (next instanceof IOHashKey) {
					IOHashKey key = (IOHashKey)next;
					current = getAPI().getObjectLoader().getObject(key);
				} else if (next instanceof IOObject) {
					current = (IOObject)next;
				}



				if (current != null) {
					if (addArticle && current instanceof Article) {
						addObject(current, form, 1);
					} else if (addPerson && current instanceof Person) {
						addObject(current, form, 9);
					} else if (addUserGroup && current instanceof UserGroup) {
						addObject(current, form, 14);
					}
				}
		  }
	  }


	  return mapping.findForward("success");

  }

  /**
   * Adds the object's key, re-typed to the given code, as a related object. User groups also get
   * their name stored, because BasketSearchForm reloads type-14 entries by name and publication.
   */
  private void addObject(IOObject object, BasketSearchForm form, int objectType) {
	  IOHashKey key = object.getHashKey();
	  // The returned key is kept because it is the one the form stores.
	  key = key.setObjectType(objectType);
	  RelatedObject relObj = form.addRelatedObject(key);

	  if (object instanceof UserGroup) {
		  relObj.setAttribute("name", ((UserGroup)object).getName());

	  }
  }
}
