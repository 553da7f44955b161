// Stand-in for the content engine's API: a section or article layout of a publication.
package neo.xredsys.store;

import java.io.Serializable;

import neo.xredsys.api.Layout;

public class LayoutRec implements Layout, Serializable {
    private final int mId;
    private final String mName;

    LayoutRec(Rec pRec) {
        mId = pRec.i("id");
        mName = pRec.s("name");
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
