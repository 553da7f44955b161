// Stand-in for the content engine's API: a relation from an imported object to a section the import could not find.
package com.drasatia.syndication.xml.handler;

import java.net.URI;
import java.util.Set;

import neo.xredsys.api.ExternalId;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.SectionTransaction;
import neo.xredsys.store.ArticleObj;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

/**
 * Relations: "parent" of a section, "home-section" and "section" (shortcut) of an article. The
 * target is named by its external id (relationURI) and unique name.
 */
public class UnresolvedRelation {
    private final int mObjectType;
    private final int mObjectId;
    private final int mPublicationId;
    private final String mRelation;
    private final URI mRelationURI;
    private final String mUniqueName;

    public UnresolvedRelation(int pObjectType, int pObjectId, int pPublicationId, String pRelation, URI pRelationURI,
                              String pUniqueName) {
        mObjectType = pObjectType;
        mObjectId = pObjectId;
        mPublicationId = pPublicationId;
        mRelation = pRelation;
        mRelationURI = pRelationURI;
        mUniqueName = pUniqueName;
    }

    public URI getRelationURI() {
        return mRelationURI;
    }

    /**
     * The object of the publication that was imported with that external id, or that has it as
     * its own (source = its publication's name, source id = its id), or the section with that
     * unique name; -1 if none.
     */
    public static int find(int pType, int pPublicationId, URI pExternalId, String pUniqueName) {
        Store store = Store.get();
        synchronized (store) {
            String uri = pExternalId.toString();
            Rec found = store.first(pType, r -> r.i("pub") == pPublicationId && uri.equals(r.s("externalId")));
            if (found == null) {
                try {
                    ExternalId id = ExternalId.valueOf(pExternalId);
                    Rec own = store.rec(pType, Integer.parseInt(id.getSourceId()));
                    if (own != null && own.i("pub") == pPublicationId
                        && id.getSource().equals(store.require(Store.PUBLICATION, pPublicationId).s("name"))) {
                        found = own;
                    }
                }
                catch (IllegalArgumentException e) {
                    // not an id of this engine
                }
            }
            if (found == null && pType == Store.SECTION && pUniqueName != null) {
                found = store.first(pType, r -> r.i("pub") == pPublicationId && pUniqueName.equals(r.s("uniqueName")));
            }
            return found == null ? -1 : found.i("id");
        }
    }

    /** Sets the relation if its section can be found now; NoSuchObjectException if the object is gone. */
    public boolean resolve() throws IllegalOperationException {
        int target = find(Store.SECTION, mPublicationId, mRelationURI, mUniqueName);
        if (target < 0) {
            return false;
        }
        Store store = Store.get();
        if (mObjectType == Store.SECTION) {
            ObjectLoader loader = IOAPI.getAPI().getObjectLoader();
            SectionTransaction tx = (SectionTransaction) loader.getSection(mObjectId).lock();
            try {
                tx.setParent(loader.getSection(target));
                tx.update();
            }
            finally {
                tx.release();
            }
            return true;
        }
        synchronized (store) {
            Rec article = store.require(Store.ARTICLE, mObjectId).copy();
            if ("home-section".equals(mRelation)) {
                article.put("home", target);
            }
            else {
                Set<Integer> sections = Store.ids(article, "sections");
                sections.add(target);
                article.put("sections", sections);
            }
            ArticleObj.store(store, article);
        }
        return true;
    }
}
