// Stand-in for the content engine's API: indexes the field values of a publication's articles.
package neo.xredsys.services.article;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

/** Keeps, per publication, the articles each lower-cased word of their fields occurs in. */
public class FieldIndexer {
    private static final FieldIndexer INSTANCE = new FieldIndexer();

    private final Map<Integer, Map<String, Set<Integer>>> mIndexes = new TreeMap<Integer, Map<String, Set<Integer>>>();

    public static FieldIndexer getInstance() {
        return INSTANCE;
    }

    public synchronized void indexPublication(int pPublicationId) {
        Store.get().require(Store.PUBLICATION, pPublicationId);
        Map<String, Set<Integer>> index = new TreeMap<String, Set<Integer>>();
        for (Rec article : Store.get().find(Store.ARTICLE, a -> a.i("pub") == pPublicationId)) {
            Map fields = (Map) article.get("fields");
            for (Object value : fields == null ? java.util.Collections.emptyList() : fields.values()) {
                for (String word : String.valueOf(value).toLowerCase().split("\\W+")) {
                    if (!word.isEmpty()) {
                        index.computeIfAbsent(word, w -> new TreeSet<Integer>()).add(article.i("id"));
                    }
                }
            }
        }
        mIndexes.put(pPublicationId, index);
    }
}
