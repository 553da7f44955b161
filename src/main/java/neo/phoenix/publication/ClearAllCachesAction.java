/*
 * On a confirmed request, flushes every cache it can find and then asks the other cluster members
 * to do the same. It builds a deduplicated list: a fixed set of named caches first, then every
 * Cache found by walking the global bus and its child buses, with RemoteExpireCache instances left
 * out. Each cache gets a success message, with the count of flushed entries or a note that it was
 * empty. If the bus walk fails, the caches gathered so far are still flushed and the forward is
 * "partial".
 */
package neo.phoenix.publication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.nursery.Bus;
import neo.nursery.BusException;
import neo.nursery.GlobalBus;
import neo.phoenix.base.ActionBase;
import neo.phoenix.base.ConfirmationForm;
import neo.util.StringUtil;
import neo.util.bus.ComponentBus;
import neo.util.bus.Payload;
import neo.util.cache.Cache;
import neo.util.cache.RemoteExpireCache;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Tell all caches to flush.
 */
public class ClearAllCachesAction
    extends ActionBase {

  /**
   * Equality and hash use only the cache object, so one cache registered under two names is kept
   * once, under the name added first.
   */
  private class CacheItem {
    public static final String CLASS_VERSION =
      "$Change: 147003 $ $DateTime: 2013/12/12 13:09:55 $ $Author: devuser $";

    private final String componentName;
    private final Cache cache;

    public CacheItem(final String pComponentName, final Cache pCache) {
      componentName = pComponentName;
      cache = pCache;
    }

    public CacheItem(final String pComponentName) {
      // If the lookup yields null, the list below discards the item.
      this(pComponentName, (Cache) GlobalBus.lookupSafe(pComponentName));
    }

    public Cache getCache() {
      return cache;
    }

    public String getComponentName() {
      return componentName;
    }

    public boolean equals(final Object pObj) {
      return getCache().equals(((CacheItem) pObj).getCache());
    }

    public int hashCode() {
      return getCache().hashCode();
    }
  }

  public ClearAllCachesAction() throws BusException {
  }

  public ActionForward perform(final ActionMapping mapping,
                               final ActionForm actionForm,
                               final HttpServletRequest request,
                               final HttpServletResponse response) {

    // Extract attributes we need.

    ConfirmationForm form = (ConfirmationForm) actionForm;
    ActionErrors errors = new ActionErrors();
    ActionMessages messages = new ActionMessages();

    // A missing form and a missing confirmation both lead to the confirm page. Cancel is checked
    // first, so it wins when both cancel and confirm are set.
    if (form == null) {
      LOGGER.info("Confirming 'clear all caches'");
      return mapping.findForward("confirm");
    }

    if (!StringUtil.isEmpty(form.getCancel())) {
      LOGGER.info("Cancelled 'clear all caches'");
      return mapping.findForward("cancel");
    }

    if (StringUtil.isEmpty(form.getConfirm())) {
      LOGGER.info("Confirming 'clear all caches'");
      return mapping.findForward("confirm");
    }

    LOGGER.info("Clearing all caches");

    // list ignoring caches that are not registered or were already added
    List<CacheItem> caches = new ArrayList<CacheItem>() {
      // Rejects null caches and duplicates. Only this single-argument add is filtered, and it is
      // the only way items are added here.
      public boolean add(CacheItem pCacheItem) {
        if (pCacheItem.getCache() == null || contains(pCacheItem)) {
          return false;
        }
        return super.add(pCacheItem);
      }
    };

    // The well-known Drasatia caches come first.

    caches.add(new CacheItem("/neo/io/content/cache/ReferenceEntityCache"));
    caches.add(new CacheItem("/neo/io/content/cache/SectionCache"));
    caches.add(new CacheItem("/neo/io/content/cache/LayoutCache"));
    caches.add(new CacheItem("/neo/io/content/cache/PublicationCache"));
    caches.add(new CacheItem("/io/api/ObjectCache"));
    caches.add(new CacheItem("/io/api/RelationshipCache"));
    caches.add(new CacheItem("/neo/io/content/cache/ArticleListCache"));
    caches.add(new CacheItem("/neo/io/content/cache/JspCache"));

    // Then collect all other caches registered on the bus and its children.

    try {
      // An exception partway through the walk keeps what was already added; those caches are still
      // flushed, and the result becomes "partial".
      addCaches(GlobalBus.getGlobalBus(), caches);
    }
    catch (Exception e) {
      LOGGER.error("Error occured when clearing all caches", e);
      errors.add("failure", new ActionMessage("t.Error_Database", e));
    }

    // Flush each cache and report the outcome.

    for (CacheItem item : caches) {
      emptyCache(messages, item);
    }

    // Dispatch global cache flush message to all other members of the cluster.

    ComponentBus.getInstance()
      .distributePayload(new Payload("com.drasatia.cache.clearallcaches"));
    LOGGER.info("Done clearing caches");

    // report the result to the client.

    saveMessages(request, messages);
    // Messages are saved before errors, so the partial page shows both the per-cache results and
    // the failure.
    if (!errors.isEmpty()) {
      saveErrors(request, errors);
      return mapping.findForward("partial");
    }

    return mapping.findForward("success");
  }

  /**
   * Walks depth-first: the components of this bus first, then each child bus recursively.
   */
  private void addCaches(final Bus pBus, final List<CacheItem> pCaches) {
    for (Iterator<String> names = pBus.getComponentNames();
        names.hasNext(); ) {
      final String name = names.next();
      Object o = pBus.lookupSafe(name);
      if (o instanceof Cache && !(o instanceof RemoteExpireCache)) {
        pCaches.add(new CacheItem(name, (Cache) o));
      }
    }
    for (Bus bus : pBus.getChildren()) {
      addCaches(bus, pCaches);
    }
  }

  private void emptyCache(final ActionMessages pMessages,
                          final CacheItem pItem) {
    Cache cache = pItem.getCache();
    // The size is read before flushing so the message can report how many entries were removed.
    // Empty caches are not flushed, only reported as empty.
    final int count = cache.getSize();
    if (count > 0) {
      cache.flushCache();
      pMessages.add("success", new ActionMessage("t.Cache_cleared_0_1",
        pItem.getComponentName(),
        new Integer(count)));
    }
    else {
      pMessages.add("success",
        new ActionMessage("t.Cache_empty_0",
          pItem.getComponentName()));
    }
  }

}
