// Stand-in for the content engine's API: a list of ids whose elements are fetched on access.
package neo.util.collection;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class FetchList extends AbstractList {
    private final Fetcher mFetcher;
    private final List<Integer> mIds = new ArrayList<Integer>();

    public FetchList(Fetcher pFetcher) {
        mFetcher = pFetcher;
    }

    public boolean add(int pId) {
        return mIds.add(Integer.valueOf(pId));
    }

    /** Removes every entry of that id. */
    public void removeObjectWithId(int pId) {
        mIds.removeIf(id -> id.intValue() == pId);
    }

    public Object get(int pIndex) {
        return mFetcher.get(mIds.get(pIndex).intValue());
    }

    public void clear() {
        mIds.clear();
    }

    public int size() {
        return mIds.size();
    }
}
