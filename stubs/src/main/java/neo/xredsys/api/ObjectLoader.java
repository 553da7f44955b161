// Stand-in for the content engine's API: loads engine objects from the store.
package neo.xredsys.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

public class ObjectLoader implements IOObjectLoader {
    private final Store mStore;

    ObjectLoader(Store pStore) {
        mStore = pStore;
    }

    /** The engine's loader, as the global bus creates it. */
    public ObjectLoader() {
        this(Store.get());
    }

    /** The object of that type and id; a publication id of -1 stands for any publication. */
    public IOObject getObject(int pType, int pId, int pPublicationId) {
        IOObject object = (IOObject) mStore.view(pType, pId);
        if (pPublicationId != -1 && object.getOwnerPublicationId() != pPublicationId) {
            throw new NoSuchObjectException("Object " + pType + ":" + pId + " is not in publication " + pPublicationId);
        }
        return object;
    }

    public IOObject getObject(IOHashKey pKey) {
        return getObject(pKey.getObjectType(), pKey.getObjectId(), pKey.getPublicationId());
    }

    public Person getPerson(int pId) {
        return (Person) mStore.view(Store.PERSON, pId);
    }

    public Person getPerson(int pId, int pPublicationId) {
        return (Person) getObject(Store.PERSON, pId, pPublicationId);
    }

    public User getUser(String pUserName) {
        Rec person = mStore.first(Store.PERSON, p -> pUserName != null && pUserName.equals(p.s("userName")));
        if (person == null) {
            throw new NoSuchObjectException("No user " + pUserName);
        }
        return (User) mStore.view(Store.PERSON, person.i("id"));
    }

    public UserGroup getUserGroup(String pName, int pPublicationId) {
        Rec group = mStore.first(Store.USER_GROUP, g -> g.i("pub") == pPublicationId && g.s("name").equals(pName));
        if (group == null) {
            throw new NoSuchObjectException("No user group " + pName + " in publication " + pPublicationId);
        }
        return (UserGroup) mStore.view(Store.USER_GROUP, group.i("id"));
    }

    public UserGroup getUserGroup(int pId, int pPublicationId) {
        return (UserGroup) getObject(Store.USER_GROUP, pId, pPublicationId);
    }

    public Publication getPublication(int pId) {
        return (Publication) mStore.view(Store.PUBLICATION, pId);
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
        List all = mStore.views(Store.PUBLICATION, mStore.find(Store.PUBLICATION, p -> true));
        return (Publication[]) all.toArray(new Publication[all.size()]);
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
        return (Section) mStore.view(Store.SECTION, pId);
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
        for (Object layout : getPublication(mStore.require(Store.LAYOUT, pId).i("pub")).getSectionLayouts()) {
            if (((Layout) layout).getId() == pId) {
                return (Layout) layout;
            }
        }
        for (Object layout : getPublication(mStore.require(Store.LAYOUT, pId).i("pub")).getArticleLayouts()) {
            if (((Layout) layout).getId() == pId) {
                return (Layout) layout;
            }
        }
        throw new NoSuchObjectException("No layout " + pId);
    }

    public Article getArticle(int pId) {
        return (Article) mStore.view(Store.ARTICLE, pId);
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
