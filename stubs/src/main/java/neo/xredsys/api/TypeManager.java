// Stand-in for the content engine's API: the types of each category (article, agreement, role types).
package neo.xredsys.api;

import java.util.List;

import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;
import neo.xredsys.store.NamedRec;

public class TypeManager {
    private final Store mStore;

    TypeManager(Store pStore) {
        mStore = pStore;
    }

    /** The engine's type manager, as the global bus creates it. */
    public TypeManager() {
        this(Store.get());
    }

    /** The type of that category and name, or null. */
    public Type getType(int pCategory, String pName) {
        Rec type = mStore.first(Store.TYPE, t -> t.i("category") == pCategory && t.s("name").equals(pName));
        return type == null ? null : NamedRec.of(mStore, type.i("id"));
    }

    public Type getType(int pCategory, int pId) {
        Rec type = mStore.rec(Store.TYPE, pId);
        return type == null || type.i("category") != pCategory ? null : NamedRec.of(mStore, pId);
    }

    public Type[] getTypes(int pCategory) {
        return types(mStore.find(Store.TYPE, t -> t.i("category") == pCategory));
    }

    public Type[] getTypes(Publication pPublication, int pCategory) {
        return types(mStore.find(Store.TYPE, t -> t.i("category") == pCategory && t.i("pub") == pPublication.getId()));
    }

    public Type createType(int pCategory, String pName) {
        return NamedRec.named(mStore, pCategory, pName);
    }

    private Type[] types(List<Rec> pTypes) {
        Type[] result = new Type[pTypes.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = NamedRec.of(mStore, pTypes.get(i).i("id"));
        }
        return result;
    }
}
