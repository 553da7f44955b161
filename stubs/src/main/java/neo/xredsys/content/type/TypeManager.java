// Stand-in for the content engine's API: the article types of each publication.
package neo.xredsys.content.type;

import java.util.List;

import neo.xredsys.api.ProtectionDomain;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Type;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

public class TypeManager {
    private static final TypeManager INSTANCE = new TypeManager();

    public static TypeManager getInstance() {
        return INSTANCE;
    }

    public ArticleType[] getArticleTypes(int pPublicationId) {
        List<Rec> types = Store.get().find(Store.TYPE, t -> t.i("category") == Type.ArticleType && t.i("pub") == pPublicationId);
        ArticleType[] result = new ArticleType[types.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = new ArticleType(types.get(i));
        }
        return result;
    }

    /** The article type of that name in the publication, or null. */
    public ArticleType getArticleType(int pPublicationId, String pName) {
        for (ArticleType type : getArticleTypes(pPublicationId)) {
            if (type.getName().equals(pName)) {
                return type;
            }
        }
        return null;
    }

    /** The domain of the roles on all content types of a publication. */
    public ProtectionDomain getProtectionDomainFor(int pPublicationId) {
        return Store.contentTypeDomain(pPublicationId);
    }

    public ProtectionDomain getProtectionDomainFor(Publication pPublication) {
        return getProtectionDomainFor(pPublication.getId());
    }
}
