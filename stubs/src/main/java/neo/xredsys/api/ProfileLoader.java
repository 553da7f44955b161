// Stand-in for the content engine's API: loads and searches profiles (articles that stand for a person).
package neo.xredsys.api;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import neo.xredsys.api.profile.Profile;
import neo.xredsys.content.search.DefaultExpression;
import neo.xredsys.content.search.SearchHit;
import neo.xredsys.content.search.SearchResult;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

public class ProfileLoader {
    private final Store mStore;

    ProfileLoader(Store pStore) {
        mStore = pStore;
    }

    /** The profile the article stands for; NoSuchObjectException when it is no profile. */
    public Profile getProfileFromArticle(int pArticleId) {
        if (mStore.require(Store.ARTICLE, pArticleId).get("profilePerson") == null) {
            throw new NoSuchObjectException("Article " + pArticleId + " is not a profile");
        }
        return new Profile(pArticleId);
    }

    /**
     * The profiles matching every criterion set: each word of the search string ("*" counts as a
     * space, so "*" alone matches all) in the title or the person's names, user name or e-mail;
     * article type in the types; parameter "profileid" = the profile person's id; the person's
     * last logon within "profileloginfromdate"/"profilelogintodate"; created within the from/to
     * dates. Sorted by creation date ("ArticleMetaContent.publishDate", the only sort the
     * caller asks for), newest first when descending. Each hit has the fields "docId" (the
     * article id as a String) and "profile" (the Profile).
     */
    public SearchResult search(DefaultExpression pExpression) {
        List<Rec> found = mStore.find(Store.ARTICLE, a -> a.get("profilePerson") != null && matches(a, pExpression));
        Comparator<Rec> order = Comparator.comparing((Rec a) -> (Date) a.get("created")).thenComparing(a -> a.i("id"));
        found.sort(pExpression.isDescendingSort() ? order.reversed() : order);
        SearchResult result = new SearchResult();
        for (Rec article : found) {
            Map<String, Object> fields = new HashMap<String, Object>();
            fields.put("docId", String.valueOf(article.i("id")));
            fields.put("profile", new Profile(article.i("id")));
            result.add(new SearchHit(fields));
        }
        return result;
    }

    private boolean matches(Rec pArticle, DefaultExpression pExpression) {
        Rec person = mStore.require(Store.PERSON, pArticle.i("profilePerson"));
        String[] types = pExpression.getTypes();
        if (types != null && types.length > 0 && !Arrays.asList(types).contains(pArticle.s("type"))) {
            return false;
        }
        Object id = pExpression.getParameter("profileid");
        if (id != null && id.toString().trim().length() > 0 && !id.toString().trim().equals(person.s("id"))) {
            return false;
        }
        return within((Date) person.get("lastLogin"), (Date) pExpression.getParameter("profileloginfromdate"),
                (Date) pExpression.getParameter("profilelogintodate"))
            && within((Date) pArticle.get("created"), pExpression.getFromDate(), pExpression.getToDate())
            && containsWords(pArticle.s("title") + " " + person.s("firstName") + " " + person.s("surName") + " "
                + person.s("userName") + " " + person.s("email"), pExpression.getSearchString());
    }

    private static boolean within(Date pDate, Date pFrom, Date pTo) {
        return (pFrom == null || pDate != null && !pDate.before(pFrom)) && (pTo == null || pDate != null && !pDate.after(pTo));
    }

    private static boolean containsWords(String pText, String pSearch) {
        if (pSearch != null) {
            for (String word : pSearch.toLowerCase().replace("*", " ").trim().split("\\s+")) {
                if (!pText.toLowerCase().contains(word)) {
                    return false;
                }
            }
        }
        return true;
    }
}
