// Stand-in for the content engine's API: a named basket of objects (keys or loaded objects) kept in the session.
package neo.util.basket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;

/** Items in the order they were added, each once. */
public class Basket implements Serializable {
    private final String mName;
    protected final List<Object> mItems = new ArrayList<Object>();

    public Basket(String pName) {
        mName = pName;
    }

    public String getName() {
        return mName;
    }

    public synchronized void add(Object pItem) {
        if (!mItems.contains(pItem)) {
            mItems.add(pItem);
        }
    }

    /** Removes the item; an object and its key stand for the same item. */
    public synchronized void remove(Object pItem) {
        Object key = keyOf(pItem);
        mItems.removeIf(item -> item.equals(pItem) || keyOf(item).equals(key));
    }

    private static Object keyOf(Object pItem) {
        return pItem instanceof IOObject ? ((IOObject) pItem).getHashKey() : pItem;
    }

    /** An object the engine no longer has (deleted meanwhile) is no item any more; keys stay. */
    private static boolean gone(Object pItem) {
        return pItem instanceof IOObject && IOAPI.getAPI().getObjectLoader().getObject(
            new IOHashKey(((IOObject) pItem).getObjectType(), ((IOObject) pItem).getId(), -1)) == null;
    }

    public synchronized void clear() {
        mItems.clear();
    }

    /** @return an iterator over a copy of the items, so the basket may change meanwhile. */
    public synchronized Iterator iterate() {
        mItems.removeIf(Basket::gone);
        return new ArrayList<Object>(mItems).iterator();
    }

    /** @return an iterator over a copy of the items the filter accepts. */
    public synchronized Iterator iterate(Predicate<Object> pFilter) {
        mItems.removeIf(Basket::gone);
        List<Object> accepted = new ArrayList<Object>();
        for (Object item : mItems) {
            if (pFilter.test(item)) {
                accepted.add(item);
            }
        }
        return accepted.iterator();
    }
}
