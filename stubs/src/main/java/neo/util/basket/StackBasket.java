// Stand-in for the content engine's API: a recent-list basket, newest first, holding at most MAX_SIZE items.
package neo.util.basket;

public class StackBasket extends Basket {
    public static final int MAX_SIZE = 10;

    public StackBasket(String pName) {
        super(pName);
    }

    /** Puts the item first (moving it there when already present), dropping the oldest beyond MAX_SIZE. */
    public synchronized void add(Object pItem) {
        mItems.remove(pItem);
        mItems.add(0, pItem);
        while (mItems.size() > MAX_SIZE) {
            mItems.remove(mItems.size() - 1);
        }
    }
}
