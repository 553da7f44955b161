// Stand-in for the content engine's API: the baskets of one session, by name.
package neo.util.basket;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BasketManager implements Serializable {
    private final Map<String, Basket> mBaskets = new HashMap<String, Basket>();

    /** @return the basket of that name, or null when there is none. */
    public synchronized Basket getBasket(String pName) {
        return mBaskets.get(pName);
    }

    public synchronized void addBasket(Basket pBasket) {
        mBaskets.put(pBasket.getName(), pBasket);
    }
}
