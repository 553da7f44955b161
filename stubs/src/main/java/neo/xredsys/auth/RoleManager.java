// Stand-in for the content engine's API: the roles the engine defines, with their types.
package neo.xredsys.auth;

import java.util.Map;

import neo.xredsys.store.Store;

public class RoleManager {
    private static final RoleManager INSTANCE = new RoleManager();

    public static RoleManager getInstance() {
        return INSTANCE;
    }

    /** Role name to role type ("section", "publication", "contenttype", "root", ...). */
    public Map getRoles() {
        return Store.get().roleTypes();
    }
}
