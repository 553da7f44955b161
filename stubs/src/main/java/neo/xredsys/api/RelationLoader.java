// Stand-in for the content engine's API: reads the relations of a section.
package neo.xredsys.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

public class RelationLoader {
    private final Store mStore;

    RelationLoader(Store pStore) {
        mStore = pStore;
    }

    /** One relation per person and section role held in the section's domain. */
    public Collection getRelatedUsers(Section pSection) {
        return related(pSection, Store.PERSON);
    }

    /** One relation per user group and section role held in the section's domain. */
    public Collection getRelatedUserGroups(Section pSection) {
        return related(pSection, Store.USER_GROUP);
    }

    private Collection related(Section pSection, int pType) {
        List result = new ArrayList();
        for (String[] entry : mStore.entries(pSection.getProtectionDomain())) {
            if (entry[0].startsWith(pType + ":")) {
                int id = Integer.parseInt(entry[0].substring(entry[0].indexOf(':') + 1));
                IOHashKey left = new IOHashKey(pType, id, mStore.require(pType, id).i("pub"));
                result.add(new neo.xredsys.store.RelationRec(left, pSection.getHashKey(), entry[1]));
            }
        }
        return result;
    }

    public int[] getArticleIdsInHomeSection(Section pSection) {
        List<Rec> articles = mStore.find(Store.ARTICLE, a -> a.i("home") == pSection.getId());
        int[] ids = new int[articles.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = articles.get(i).i("id");
        }
        return ids;
    }
}
