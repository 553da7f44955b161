// Stand-in for the content engine's API: a group of users and groups.
package neo.xredsys.api;

import java.util.Collection;

public interface UserGroup extends IOObject, Member {
    UserGroup[] getUserGroups();
    Collection getUserGroupMembers();
    Collection getUserMembers();
}
