// Stand-in for the content engine's API: a person who can log on.
package neo.xredsys.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import neo.xredsys.acl.Role;

public interface User extends Person {
    Collection getFriendlyPublicationIds();
    Map<ProtectionDomain, List<Role>> getRoles();
    void refresh();
}
