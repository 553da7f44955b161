// Stand-in for the content engine's API: lets through the persons (objects or keys) of a basket.
package neo.xredsys.api;

import java.util.function.Predicate;

public class PersonBasketFilter implements Predicate<Object> {
    public boolean test(Object pItem) {
        return pItem instanceof Person || pItem instanceof IOHashKey && ((IOHashKey) pItem).getObjectType() == 9;
    }
}
