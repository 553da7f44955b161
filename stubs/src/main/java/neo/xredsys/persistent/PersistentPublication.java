// Stand-in for the content engine's API: a publication to be stored by the publication manager.
package neo.xredsys.persistent;

import neo.xredsys.Publication;
import neo.xredsys.Section;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

/** Holds name and publisher until inserted; then it reads the stored publication. */
public class PersistentPublication implements Publication {
    private String mName;
    private int mPublisherId = -1;
    private int mId = -1;

    public void setPublicationName(String pName) {
        mName = pName;
    }

    public String getPublicationName() {
        return mName;
    }

    public void setPublisherID(int pPublisherId) {
        mPublisherId = pPublisherId;
    }

    public int getPublisherID() {
        return mPublisherId;
    }

    public int getPublicationID() {
        return mId;
    }

    public void setPublicationID(int pId) {
        mId = pId;
    }

    public Section getTopSection() {
        return new Section(Store.get().require(Store.PUBLICATION, mId).i("root"));
    }

    public Section getIncomingSection() {
        Rec incoming = Store.get().first(Store.SECTION, s -> s.i("pub") == mId && "ece_incoming".equals(s.s("uniqueName")));
        return new Section(incoming.i("id"));
    }
}
