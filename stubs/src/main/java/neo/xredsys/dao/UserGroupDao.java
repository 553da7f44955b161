// Stand-in for the content engine's API: finds user groups by name pattern.
package neo.xredsys.dao;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import neo.xredsys.UserGroup;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

public class UserGroupDao {

    /** The groups of a publication whose name matches the pattern ("*" matches any characters), by name. */
    public List<UserGroup> search(String pPattern, int pPublicationId) {
        Pattern pattern = Pattern.compile(Pattern.quote(pPattern).replace("*", "\\E.*\\Q"), Pattern.CASE_INSENSITIVE);
        List<Rec> groups = Store.get().find(Store.USER_GROUP, g -> g.i("pub") == pPublicationId
            && pattern.matcher(g.s("name")).matches());
        groups.sort((a, b) -> a.s("name").compareToIgnoreCase(b.s("name")));
        List<UserGroup> result = new ArrayList<UserGroup>();
        for (Rec group : groups) {
            result.add(new UserGroup(group.i("id"), pPublicationId));
        }
        return result;
    }
}
