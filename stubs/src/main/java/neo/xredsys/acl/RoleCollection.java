// Stand-in for the content engine's API: a list of roles looked up by name.
package neo.xredsys.acl;

import java.util.List;

public class RoleCollection {
    private final List<Role> mRoles;

    public RoleCollection(List<Role> pRoles) {
        mRoles = pRoles;
    }

    public boolean contains(String pName) {
        for (Role role : mRoles) {
            if (role.getName().equals(pName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmpty() {
        return mRoles.isEmpty();
    }
}
