/*
 * Adds the items selected on a search form to a basket and then shows the success page. It
 * resolves the target basket from the request, turns each selected entry into an object key for
 * the given object type and publication, and adds each non-null result. Any exception along the
 * way stops the loop and forwards to "internal-error" with a global error message. Items added
 * before the failure stay in the basket.
 */
package neo.phoenix.base;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.util.basket.Basket;
import neo.xredsys.api.IOHashKey;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AddObjectsToBasketAction extends AbstractBasketAction {

  private static final String OBJECT_PUB_SEPARATOR = ":";

  @Override
  public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
      HttpServletResponse response) {
    AbstractSearchForm form = (AbstractSearchForm) actionForm;
    try {
      String type = request.getParameter("objectType");
      // The publication of the current request is the default for entries that name no publication
      // of their own.
      int pubId = getPublication(request).getId();
      int objectType;
      // A missing or non-numeric objectType throws here. The catch below skips the whole basket
      // update and shows the error.
      objectType = Integer.parseInt(type);
      Collection selected = form.getSelectedItems();
      String basketName = request.getParameter("basket");
      Basket basket = null;
      // A non-empty "basket" parameter picks a named basket. A missing or empty one falls back to
      // the default basket.
      if ((basketName != null) && (basketName.length() > 0)) {
        basket = getBasket(request, basketName);
      } else {
        basket = getDefaultBasket(request);
      }
      // objects
      Iterator i = selected.iterator();
      while (i.hasNext()) {
        String id = i.next().toString();
        // an item may be given as 1234:5, where 1234 is the object id
        // and 5 is the publication id
        int index = id.indexOf(OBJECT_PUB_SEPARATOR);
        // Items without a separator are in the current publication.
        int itemPubId = pubId;
        // The separator must come after at least one character to split the entry, so "1234:5"
        // gives id "1234" and publication 5.
        if (index > 0) {
          itemPubId = Integer.parseInt(id.substring(index + 1));
          id = id.substring(0, index);
        }
        Object o = getObject(objectType, id, itemPubId);
        if (o != null) {
          basket.add(o);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      ActionErrors errors = new ActionErrors();
      errors.add("global", new ActionError("e.Message_x", e));
      saveErrors(request, errors);
      return mapping.findForward("internal-error");
    }
    return findSuccess(mapping, request);
  }

  /**
   * Subclasses can override this to build other objects. A null return makes the loop skip that
   * item.
   */
  protected Object getObject(int objectType, String id, int pubId) {
    IOHashKey key = new IOHashKey(objectType, Integer.parseInt(id), pubId);
    return key;
  }
}
