// Stand-in for the content engine's API: loads engine objects from the store.
package neo.xredsys.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import neo.nursery.GlobalBus;
import neo.util.cache.Cache;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

public class ObjectLoader implements IOObjectLoader {
    private static final String OBJECT_CACHE = "/io/api/ObjectCache";
    private final Store mStore;

    ObjectLoader(Store pStore) {
        mStore = pStore;
    }

    /** The engine's loader, as the global bus creates it. */
    public ObjectLoader() {
        this(Store.get());
    }

    /**
     * The object's view, kept in that cache of the global bus under "type:id" (views read their
     * record on every call, so a kept view stays current); NoSuchObjectException once it is gone.
     */
    private Object load(String pCache, int pType, int pId) {
        mStore.require(pType, pId);
        return cached(pCache, pType + ":" + pId, () -> mStore.view(pType, pId));
    }

    private static Object cached(String pCache, Object pKey, Supplier<Object> pLoader) {
        Cache cache = (Cache) GlobalBus.lookupSafe(pCache);
        Object value = cache == null ? null : cache.get(pKey);
        if (value == null) {
            value = pLoader.get();
            if (cache != null && value != null) {
                cache.put(pKey, value);
            }
        }
        return value;
    }

    /** The object of that type and id; a publication id of -1 stands for any publication. */
    public IOObject getObject(int pType, int pId, int pPublicationId) {
        IOObject object = (IOObject) load(OBJECT_CACHE, pType, pId);
        if (pPublicationId != -1 && object.getOwnerPublicationId() != pPublicationId) {
            throw new NoSuchObjectException("Object " + pType + ":" + pId + " is not in publication " + pPublicationId);
        }
        return object;
    }

    /** The object of the key, or null when there is none (a key kept in a basket may outlive its object). */
    public IOObject getObject(IOHashKey pKey) {
        try {
            return getObject(pKey.getObjectType(), pKey.getObjectId(), pKey.getPublicationId());
        }
        catch (NoSuchObjectException e) {
            return null;
        }
    }

    /** The person, or null when there is none (a kept id may outlive its person). */
    public Person getPerson(int pId) {
        return mStore.rec(Store.PERSON, pId) == null ? null : (Person) load(OBJECT_CACHE, Store.PERSON, pId);
    }

    public Person getPerson(int pId, int pPublicationId) {
        return (Person) getObject(Store.PERSON, pId, pPublicationId);
    }

    public User getUser(String pUserName) {
        Rec person = mStore.first(Store.PERSON, p -> pUserName != null && pUserName.equals(p.s("userName")));
        if (person == null) {
            throw new NoSuchObjectException("No user " + pUserName);
        }
        return (User) load(OBJECT_CACHE, Store.PERSON, person.i("id"));
    }

    public UserGroup getUserGroup(String pName, int pPublicationId) {
        Rec group = mStore.first(Store.USER_GROUP, g -> g.i("pub") == pPublicationId && g.s("name").equals(pName));
        if (group == null) {
            throw new NoSuchObjectException("No user group " + pName + " in publication " + pPublicationId);
        }
        return (UserGroup) load(OBJECT_CACHE, Store.USER_GROUP, group.i("id"));
    }

    public UserGroup getUserGroup(int pId, int pPublicationId) {
        return (UserGroup) getObject(Store.USER_GROUP, pId, pPublicationId);
    }

    public Publication getPublication(int pId) {
        return (Publication) load("/neo/io/content/cache/PublicationCache", Store.PUBLICATION, pId);
    }

    public Publication getPublicationById(int pId) {
        return getPublication(pId);
    }

    /** The publication of that name, or null. */
    public Publication getPublication(String pName) {
        Rec publication = mStore.first(Store.PUBLICATION, p -> p.s("name").equals(pName));
        return publication == null ? null : getPublication(publication.i("id"));
    }

    public Publication[] getPublications() {
        List<Rec> all = mStore.find(Store.PUBLICATION, p -> true);
        Publication[] result = new Publication[all.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = getPublication(all.get(i).i("id"));
        }
        return result;
    }

    /** The user's own publication first, then the publications friendly to it. */
    public Publication[] getPublications(User pUser) {
        List<Publication> result = new ArrayList<Publication>();
        result.add(getPublication(pUser.getOwnerPublicationId()));
        for (Object id : pUser.getFriendlyPublicationIds()) {
            result.add(getPublication((Integer) id));
        }
        return result.toArray(new Publication[result.size()]);
    }

    public Collection getFriendlyPublications(User pUser) {
        List result = new ArrayList();
        for (Object id : pUser.getFriendlyPublicationIds()) {
            result.add(getPublication((Integer) id));
        }
        return result;
    }

    public Collection getFriendlyPublicationIds(Person pPerson) {
        return new ArrayList(Store.ids(mStore.require(Store.PUBLICATION, pPerson.getOwnerPublicationId()), "friendly"));
    }

    public Section getSection(int pId) {
        return (Section) load("/neo/io/content/cache/SectionCache", Store.SECTION, pId);
    }

    /** The section of a publication with that unique name, or else that name. */
    public Section getSection(int pPublicationId, String pName) {
        Rec section = mStore.first(Store.SECTION, s -> s.i("pub") == pPublicationId && pName.equals(s.s("uniqueName")));
        if (section == null) {
            section = mStore.first(Store.SECTION, s -> s.i("pub") == pPublicationId && pName.equals(s.s("name")));
        }
        if (section == null) {
            throw new NoSuchObjectException("No section " + pName + " in publication " + pPublicationId);
        }
        return getSection(section.i("id"));
    }

    /** The sections of a publication that do not inherit access from their parent. */
    public Collection<Section> getNonInheritSections(int pPublicationId) {
        return mStore.views(Store.SECTION, mStore.find(Store.SECTION, s -> s.i("pub") == pPublicationId && !s.b("inherit")));
    }

    public Layout getLayout(int pId) {
        Publication publication = getPublication(mStore.require(Store.LAYOUT, pId).i("pub"));
        Layout layout = (Layout) cached("/neo/io/content/cache/LayoutCache", pId, () -> {
            List layouts = new ArrayList(publication.getSectionLayouts());
            layouts.addAll(publication.getArticleLayouts());
            return layouts.stream().filter(l -> ((Layout) l).getId() == pId).findFirst().orElse(null);
        });
        if (layout == null) {
            throw new NoSuchObjectException("No layout " + pId);
        }
        return layout;
    }

    public Article getArticle(int pId) {
        return (Article) load(OBJECT_CACHE, Store.ARTICLE, pId);
    }

    public Article[] getArticles(int[] pIds) {
        Article[] result = new Article[pIds.length];
        for (int i = 0; i < pIds.length; i++) {
            result[i] = getArticle(pIds[i]);
        }
        return result;
    }

    /** The newest articles the user is author or creator of, at most pMax. */
    public int[] getArticlesByUser(int pUserId, int pMax) {
        List<Rec> articles = mStore.find(Store.ARTICLE, a -> neo.xredsys.store.ArticleObj.keepers(a).contains(pUserId));
        articles.sort((a, b) -> ((java.util.Date) b.get("modified")).compareTo((java.util.Date) a.get("modified")));
        int[] ids = new int[Math.min(pMax, articles.size())];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = articles.get(i).i("id");
        }
        return ids;
    }

    /** Whether the member holds the role in the publication's own domain. */
    public boolean hasRole(Member pMember, Publication pPublication, String pRole) {
        return hasRole(pMember, pPublication.getProtectionDomain(), pRole);
    }

    public boolean hasRole(Member pMember, ProtectionDomain pDomain, String pRole) {
        return mStore.hasRole(pDomain, Store.memberKey(pMember), pRole);
    }

    public boolean hasRole(Person pPerson, Section pSection, String pRole) {
        return hasRole(pPerson, pSection.getProtectionDomain(), pRole);
    }

    public boolean isAuthorized(UserGroup pGroup, Section pSection, String pRole) {
        return hasRole(pGroup, pSection.getProtectionDomain(), pRole);
    }
}
