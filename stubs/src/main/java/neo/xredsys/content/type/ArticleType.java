// Stand-in for the content engine's API: an article type of a publication.
package neo.xredsys.content.type;

import neo.xredsys.api.ProtectionDomain;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

public class ArticleType {
    private final Rec mRec;

    ArticleType(Rec pRec) {
        mRec = pRec;
    }

    public String getName() {
        return mRec.s("name");
    }

    public String getLabel() {
        return mRec.s("label");
    }

    public ProtectionDomain getProtectionDomain() {
        return Store.articleTypeDomain(mRec.i("pub"), getName());
    }

    public byte[] getSmallIconAsBytes() {
        return (byte[]) mRec.get("smallIcon");
    }

    public byte[] getBigIconAsBytes() {
        return (byte[]) mRec.get("bigIcon");
    }
}
