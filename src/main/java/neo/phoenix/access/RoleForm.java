package neo.phoenix.access;

import java.util.List;

/**
 * Holds global role values by role name; setGlobalRoles writes "on" for assigned roles.
 */
public interface RoleForm {

    String getGlobalRole(String roleName);

    boolean isGlobalRoleSet(String roleName);

    List<String> getGlobalRoles();

    void setGlobalRole(String key, String value);

}
