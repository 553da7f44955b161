/*
 * Shared helpers for search actions. They turn form strings into query inputs with fixed defaults:
 * an id of -1, the word "*" and ascending order. They also load a single object by id, gather the
 * publication ids to search, and read page sizes from the preferences.
 */
package neo.phoenix.base;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import neo.nursery.GlobalBus;
import neo.util.StringUtil;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.Publication;

public abstract class AbstractSearchAction extends AuthenticatedAction {
  public AbstractSearchAction() {
  }

  /**
   * Never returns null: the result holds the object found, or is empty when nothing is found or
   * loading throws.
   */
  protected IOObject[] searchForId(
		  							int id,
		  							int pubId) {
	    IOObject[] objects = null;
	    try {
	        IOObject o =
	            getAPI().getObjectLoader().getObject(new IOHashKey(getObjectType(), id, pubId));
	        if (o != null) {
	            objects = createTable(1);
	            objects[0] = o;
	        }
	    } catch (Exception ex) {
	        // ignore
	    } finally {
	        if (objects == null) {
	            objects = createTable(0);
	        }
	    }

	    return objects;
}

  protected abstract int getObjectType();


  /**
   * Lets searchForId build its result without knowing the subclass's element type.
   */
  protected abstract IOObject[] createTable(int size);

  /**
   * For example, "42" gives 42, while null, "" or "abc" give -1.
   */
  protected int getId(AbstractSearchForm form) {
	    String id = form.getSearchId();

	    try {
	        if (id != null && id.length() > 0) {
	            return Integer.parseInt(id);
	        } else {
	            return -1;
	        }
	    } catch (Exception ex) {
	        return -1;
	    }
	}

  protected String getMatch(AbstractSearchForm form) {
	    String match = form.getSearchWord();
	    // A null or empty search word becomes "*".
	    if (match == null || match.length() <= 0) {
	        match = "*";
	    }
	    return match;
	}

  public boolean isDescending(AbstractSearchForm form) {
	    boolean descending = false;
	    if (form.getDescending() != null && form.getDescending().equalsIgnoreCase("true")){
	    	descending = true;
	    }
	    return descending;
	}

  public int[] getPubIds(HttpServletRequest request) {
      Publication pub = getPublication(request);
      Collection friendly = AuthenticatedAction.getUser(request).getFriendlyPublicationIds();
      // The current publication is added to the user's friendly ids; whether a repeat shows up
      // twice depends on the collection returned.
      friendly.add(new Integer(pub.getId()));
      final int[] friendlyIds = new int[friendly.size()];
      Iterator it = friendly.iterator();
      int i = 0;
      while (it.hasNext()) {
          // Each element must be an Integer, or the cast throws.
          friendlyIds[i] = ((Integer)it.next()).intValue();
          i++;
      }
      return friendlyIds;
  }


  protected String getPageLengthFor(String pQueryType) {
	    final Properties preferences = (Properties)GlobalBus.lookupSafe("/com/drasatia/webstudio/Preferences");
	    // The key is the query type plus "SearchPageSize", e.g. "article" gives
	    // "articleSearchPageSize"; a missing or empty value gives "10".
	    final String length = preferences.getProperty(pQueryType + "SearchPageSize");
	    return StringUtil.isEmpty(length) ? "10" : length;
	}

}
