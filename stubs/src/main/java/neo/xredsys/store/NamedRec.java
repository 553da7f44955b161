// Stand-in for the content engine's API: a named record: a type (article type, agreement type, role type, state) or a layout.
package neo.xredsys.store;

import java.io.Serializable;

import neo.xredsys.api.Layout;
import neo.xredsys.api.Type;

public class NamedRec implements Type, Layout, Serializable {
    private final int mId;
    private final String mName;

    NamedRec(Rec pRec) {
        mId = pRec.i("id");
        mName = pRec.s("name");
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public static Type of(Store pStore, int pId) {
        Rec rec = pStore.rec(Store.TYPE, pId);
        return rec == null ? null : new NamedRec(rec);
    }

    /** The type of that category and name, created the first time it is asked for. */
    public static Type named(Store pStore, int pCategory, String pName) {
        synchronized (pStore) {
            Rec rec = pStore.first(Store.TYPE, t -> t.i("category") == pCategory && pName.equals(t.s("name")));
            if (rec == null) {
                rec = pStore.insert(Store.TYPE, new Rec().with("category", pCategory).with("name", pName));
            }
            return new NamedRec(rec);
        }
    }
}
