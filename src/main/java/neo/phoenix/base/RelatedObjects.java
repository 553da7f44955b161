package neo.phoenix.base;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import neo.xredsys.api.IOHashKey;

import org.apache.log4j.Logger;

/**
 * An indexed collection of related objects like the one created by
 * the content editor.
 *
 */
public class RelatedObjects {
    protected static final Logger LOGGER = Logger.getLogger(RelatedObjects.class.getName());
    /**
     * Keys are zero-padded to four digits, so TreeMap string order matches numeric order for
     * unprefixed keys, e.g. "0009" sorts before "0010".
     */
    private final SortedMap<String, RelatedObject> items = new TreeMap<String, RelatedObject>();
    /**
     * Snapshot of the keys. Every method that adds or removes an entry sets it to null, so getKeys
     * rebuilds it.
     */
    private List<String> itemsListCache = null;
    private RelatedObjectFactory factory;
    /**
     * Sets the factory from which relatedObject beans are created.
     */
    public void setRelatedObjectFactory(RelatedObjectFactory factory) {
        this.factory = factory;
    }
    public RelatedObjectFactory getRelatedObjectFactory() {
        return this.factory;
    }
    /**
     * Hook for creating bean objects in the collection. May be overridden
     * to achieve application specific behaviour during creation of a bean.
     */
    protected RelatedObject createItem() {
        if (factory == null)
            return new RelatedObject();
        else
            return factory.createRelatedObject();
    }
    /**
     * Gets an item by "index". This method is quite important, since it
     * creates new items and returns them. This avoids the teacious work
     * of checking in the using code if the item is currently null.<br><br>
     *
     * Note that the getItem method will create a relatedObject bean for
     * the given key if it is currently missing.
     */
    public RelatedObject getItem(String index) {
        index = padIndex(index);
        // A key mapped to null also counts as missing and gets a new bean.
        if (items.get(index) == null) {
            items.put(index, createItem());
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("Creating related object " + index + " " + items + ".");
            itemsListCache = null;
        }
        return items.get(index);
    }
    /**
     * Returns the item for the given relation (pointing to a specific Neo object) from our list of relations
     * or null of no such item can be found.<br><br>
     *
     * NOTE: this is a slow operation in the current implementation - it should always be desireable to use
     * the getItem(index) method instead, since the index of an relation (in the relationList) does not
     * change in the current implementation.
     */
    public RelatedObject getItem(IOHashKey key) {
        // Iterates over the key snapshot. Every item must have a numeric type and publication id,
        // or getTargetObject throws.
        List<String> list = getKeys();
        // Note: this may be quite slow
        for (Iterator<String> i = list.iterator(); i.hasNext(); ) {
            String hashKey = i.next();
            RelatedObject ro = getItem(hashKey);
            IOHashKey targetHashKey = ro.getTargetObject();
            if (targetHashKey.getObjectId() == key.getObjectId()
                    && targetHashKey.getObjectType() == key.getObjectType()
                    && targetHashKey.getPublicationId() == key.getPublicationId())
                return ro;
        }
        return null;
    }
    /**
     * Pads to at least four digits: 7 becomes "0007". Numbers above 9999 keep all their digits,
     * e.g. "12345".
     */
    private final NumberFormat numberFormat = new DecimalFormat("0000");
    /**
     * Adds an IOHashKey to the  collection as a new item.
     */
    public RelatedObject addItem(IOHashKey key) {
        RelatedObject o = getItem(findIndex());
        o.setTargetObject(key);
        return o;
    }
    /**
     * Example: a highest key of "0007" gives "0008", and an empty collection gives "0001". Gaps
     * left by removals below the highest key are never reused.
     */
    private String findIndex() {
        if (items.size() == 0) {
            // 1 is the first valid 4 digit hash key
            return numberFormat.format(1);
        } else {
            // next free number is found by adding 1 to the highest number found.
            return numberFormat.format(Integer.parseInt(getHighestKey()) + 1);
        }
    }
    /**
     * Returns the key that will be used to store the next relation from this collection of relations.
     */
    public String getNextKey() {
        // Computing the key does not reserve it. A later addItem computes it again.
        return findIndex();
    }
    /**
     * Adds a related object to the relations collection as a new item at the free index.
     */
    public void addItem(RelatedObject object) {
        items.put(findIndex(), object);
        itemsListCache = null;
    }
    public RelatedObject addItem(String index, RelatedObject object) {
        // The index is padded first, so "5" and "0005" address the same entry. An existing entry
        // at that index is replaced.
        index = padIndex(index);
        items.put(index, object);
        itemsListCache = null;
        return object;
    }
    /**
     * Returns an unmodifiable list of the keys in this collection of relations.
     */
    public List<String> getKeys() {
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("Returning list of objects: " + items.size());

        if (itemsListCache == null) {
            // A read-only copy, so callers cannot alter the cache. Items may be added or removed
            // while iterating it.
            itemsListCache = Collections.unmodifiableList(new ArrayList<String>(items.keySet()));
        }
        return itemsListCache;
    }
    public String getHighestKey() {
        // Because keys are padded, the last key in string order is the numerically highest for
        // unprefixed keys up to 9999.
        if (items.size() > 0)
            return items.lastKey();
        else
            return null;
    }
    public boolean contains(IOHashKey key) {
        for (Iterator i = items.values().iterator(); i.hasNext(); ) {
            RelatedObject ro = (RelatedObject) i.next();
            if (ro.getTargetObject().equals(key))
                return true;
        }
        return false;
    }
    public boolean contains(String id) {
        id = padIndex(id);
        return items.containsKey(id);
    }
    public void remove(String id) {
        id = padIndex(id);
        itemsListCache = null;
        items.remove(id);
    }
    private String padIndex(String id) {
        // Four-character ids count as already padded. Otherwise leading non-digits are kept as a
        // prefix and the rest is padded: "x5" becomes "x0005" and "12" becomes "0012". A remainder
        // that is empty or not a number throws NumberFormatException.
        if (id.length() != 4) {
            int digit = 0;
            while (digit < id.length() && (Character.isDigit(id.charAt(digit)) == false))
                digit++;
            String prefix = (digit == 0 ? "" : id.substring(0, digit));
            id = prefix + numberFormat.format(Integer.parseInt(id.substring(digit)));
        }
        return id;
    }
    public void remove(RelatedObject object) {
        String index;
        RelatedObject tmp;
        // Matching uses RelatedObject.equals on id, type and publication id. The first item in key
        // order with the same target is removed, not necessarily this instance.
        Iterator<String> i = getKeys().iterator();
        String toRemove = null;
        while (i.hasNext()) {
            index = i.next();
            tmp = getItem(index);
            if (object.equals(tmp)) {
                toRemove = index;
                break;
            }
        }
        // With no equal item there is nothing to remove.
        if (toRemove != null)
            items.remove(toRemove);
        itemsListCache = null;
    }
    public void clear() {
        items.clear();
        itemsListCache = null;
    }
    public int size() {
        return items.size();
    }
}
