// Stand-in for the content engine's API: an article, and its transaction.
package neo.xredsys.store;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import neo.xredsys.api.Article;
import neo.xredsys.api.ArticleTransaction;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IORelation;
import neo.xredsys.api.Person;
import neo.xredsys.api.Section;
import neo.xredsys.api.Type;

/** An article has a home section, shortcut sections, a state and persons in roles (author, ...). */
public class ArticleObj extends Obj implements ArticleTransaction {

    ArticleObj(Store pStore, int pId) {
        super(pStore, Store.ARTICLE, pId);
    }

    public String getName() {
        return cur().s("title");
    }

    public Section getHomeSection() {
        return (Section) mStore.view(Store.SECTION, cur().i("home"));
    }

    public Type getState() {
        return NamedRec.named(mStore, Type.ArticleStateType, cur().s("state"));
    }

    public IORelation[] getRoleKeepers(Type pRoleType) {
        List<Integer> persons = roles(cur()).get(pRoleType.getName());
        List<IORelation> result = new ArrayList<IORelation>();
        if (persons != null) {
            for (int person : persons) {
                int pub = mStore.require(Store.PERSON, person).i("pub");
                result.add(new RelationRec(getHashKey(), new IOHashKey(Store.PERSON, person, pub), pRoleType.getName()));
            }
        }
        return result.toArray(new IORelation[result.size()]);
    }

    public boolean isStaged() {
        return cur().b("staged");
    }

    public Article getPublishedVariant() {
        int published = cur().i("published");
        return published > 0 ? (Article) mStore.view(Store.ARTICLE, published) : null;
    }

    public Object getFieldValue(String pFieldName) {
        Map fields = (Map) cur().get("fields");
        return fields == null ? null : fields.get(pFieldName);
    }

    public void addRoleKeeper(Person pPerson, Type pRoleType) {
        Map<String, List<Integer>> roles = roles(mDraft);
        List<Integer> persons = roles.get(pRoleType.getName());
        if (persons == null) {
            persons = new ArrayList<Integer>();
            roles.put(pRoleType.getName(), persons);
        }
        if (!persons.contains(pPerson.getId())) {
            persons.add(pPerson.getId());
        }
        set("roles", roles);
    }

    public void removeRoleKeeper(Person pPerson) {
        Map<String, List<Integer>> roles = roles(mDraft);
        for (List<Integer> persons : roles.values()) {
            persons.remove(Integer.valueOf(pPerson.getId()));
        }
        set("roles", roles);
    }

    /** A copy of the persons per role of an article record. */
    static Map<String, List<Integer>> roles(Rec pArticle) {
        Map<String, List<Integer>> copy = new LinkedHashMap<String, List<Integer>>();
        Map<String, List<Integer>> roles = (Map<String, List<Integer>>) pArticle.get("roles");
        if (roles != null) {
            for (Map.Entry<String, List<Integer>> entry : roles.entrySet()) {
                copy.put(entry.getKey(), new ArrayList<Integer>(entry.getValue()));
            }
        }
        return copy;
    }

    /** The ids of all persons in any role of an article record. */
    public static Set<Integer> keepers(Rec pArticle) {
        Set<Integer> result = new LinkedHashSet<Integer>();
        for (List<Integer> persons : roles(pArticle).values()) {
            result.addAll(persons);
        }
        return result;
    }

    /** Removes a section from the shortcut sections of every article. */
    public static void dropShortCuts(Store pStore, int pSectionId) {
        synchronized (pStore) {
            for (Rec article : pStore.find(Store.ARTICLE, a -> Store.ids(a, "sections").contains(pSectionId))) {
                Rec changed = article.copy();
                Set<Integer> sections = Store.ids(changed, "sections");
                sections.remove(pSectionId);
                changed.put("sections", sections);
                store(pStore, changed);
            }
        }
    }

    /** Stores a changed article record without a lock (relation updates). */
    public static void store(Store pStore, Rec pArticle) {
        pArticle.put("modified", new java.util.Date());
        pStore.write(Store.ARTICLE, pArticle);
    }
}
