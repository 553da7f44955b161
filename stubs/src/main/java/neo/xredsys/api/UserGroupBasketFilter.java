// Stand-in for the content engine's API: lets through the user groups of a basket.
package neo.xredsys.api;

import java.util.function.Predicate;

public class UserGroupBasketFilter implements Predicate<Object> {
    public boolean test(Object pItem) {
        return pItem instanceof UserGroup;
    }
}
