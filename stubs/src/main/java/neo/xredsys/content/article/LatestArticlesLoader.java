// Stand-in for the content engine's API: answers latest-articles queries over the store's articles.
package neo.xredsys.content.article;

import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import neo.xredsys.api.LatestArticlesQuery;
import neo.xredsys.api.Type;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

public class LatestArticlesLoader {

    LatestArticlesLoader() {
    }

    /** The ids of the matching articles, newest first, skipping the first pStart of them. */
    public int[] getLatestArticleIds(LatestArticlesQuery pQuery, int pStart) throws Exception {
        Store store = Store.get();
        Set<Integer> sections = null;
        if (pQuery.getSectionIds() != null) {
            sections = new HashSet<Integer>();
            for (int id : pQuery.getSectionIds()) {
                sections.add(id);
                if (pQuery.isIncludeSubSections()) {
                    addDescendants(store, id, sections);
                }
            }
        }
        Set<Integer> homes = sections;
        Collection<Integer> excluded = pQuery.getExcludeArticleTypes();
        List<Rec> found = store.find(Store.ARTICLE, a ->
            (pQuery.getPublicationId() < 0 || a.i("pub") == pQuery.getPublicationId())
            && (homes == null || homes.contains(a.i("home"))
                || !pQuery.isHomeSectionOnly() && Store.ids(a, "sections").stream().anyMatch(homes::contains))
            && (!pQuery.isOnlyLive() || "published".equals(a.s("state")))
            && (pQuery.getFromDate() == null || !date(a, pQuery).before(pQuery.getFromDate()))
            && (pQuery.getToDate() == null || !date(a, pQuery).after(pQuery.getToDate()))
            && (excluded == null || !excluded.contains(typeId(store, a))));
        found.sort(Comparator.comparing((Rec a) -> date(a, pQuery)).thenComparing(a -> a.i("id")).reversed());
        int end = pQuery.getMax() < 0 ? found.size() : Math.min(found.size(), pStart + pQuery.getMax());
        int[] ids = new int[Math.max(0, end - pStart)];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = found.get(pStart + i).i("id");
        }
        return ids;
    }

    private static Date date(Rec pArticle, LatestArticlesQuery pQuery) {
        return (Date) pArticle.get("lastChangedDate".equals(pQuery.getOrderBy()) ? "modified" : "created");
    }

    private static void addDescendants(Store pStore, int pSectionId, Set<Integer> pSections) {
        for (Rec child : pStore.find(Store.SECTION, s -> s.i("parent") == pSectionId)) {
            if (pSections.add(child.i("id"))) {
                addDescendants(pStore, child.i("id"), pSections);
            }
        }
    }

    /** The id of the article's type in its publication, or -1. */
    private static int typeId(Store pStore, Rec pArticle) {
        Rec type = pStore.first(Store.TYPE, t -> t.i("category") == Type.ArticleType && t.i("pub") == pArticle.i("pub")
            && t.s("name").equals(pArticle.s("type")));
        return type == null ? -1 : type.i("id");
    }
}
