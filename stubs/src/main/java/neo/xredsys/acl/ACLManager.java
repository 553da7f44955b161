// Stand-in for the content engine's API: roles and the roles members hold.
package neo.xredsys.acl;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import neo.xredsys.api.Member;
import neo.xredsys.api.ProtectionDomain;
import neo.xredsys.store.Store;

public class ACLManager {

    /** The defined role of that name and type, or null. */
    public Role getRole(String pName, String pType) {
        return Store.get().roleTypes().containsKey(pName) ? new Role(pName, pType) : null;
    }

    /** The roles the member holds itself (not through its groups), per protection domain. */
    public Map<ProtectionDomain, List<Role>> getRoles(Member pMember) {
        return Store.get().rolesOf(Collections.singleton(Store.memberKey(pMember)));
    }
}
