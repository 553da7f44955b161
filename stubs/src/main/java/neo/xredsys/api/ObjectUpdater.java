// Stand-in for the content engine's API: passwords, publications, friendly publications, virtual sections.
package neo.xredsys.api;

import java.util.Properties;
import java.util.Set;

import com.drasatia.auth.Realm;

import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

public class ObjectUpdater {
    private final Store mStore;

    ObjectUpdater(Store pStore) {
        mStore = pStore;
    }

    /** Sets a new password after the realm has accepted the old one. */
    public void updatePassword(PersonTransaction pPerson, Realm pRealm, String pOldPassword, String pNewPassword)
        throws IllegalOperationException {
        if (!pRealm.authenticate(pPerson.getUserName(), pOldPassword)) {
            throw new IllegalOperationException("The old password of " + pPerson.getUserName() + " is wrong");
        }
        pPerson.setPassword(pNewPassword);
        pPerson.update();
    }

    /** Removes a publication with everything it owns. */
    public void deletePublication(int pPublicationId) {
        synchronized (mStore) {
            mStore.require(Store.PUBLICATION, pPublicationId);
            for (int type : new int[] {Store.ARTICLE, Store.POOL, Store.SECTION, Store.USER_GROUP, Store.PERSON,
                Store.LAYOUT, Store.TYPE}) {
                for (Rec rec : mStore.find(type, r -> r.i("pub") == pPublicationId)) {
                    mStore.delete(type, rec.i("id"));
                }
            }
            for (Rec publication : mStore.find(Store.PUBLICATION, p -> Store.ids(p, "friendly").contains(pPublicationId))) {
                deleteFriendlyPub(publication.i("id"), pPublicationId);
            }
            mStore.delete(Store.PUBLICATION, pPublicationId);
        }
    }

    public void addFriendlyPub(int pPublicationId, int pFriendlyId) {
        changeFriendly(pPublicationId, pFriendlyId, true);
    }

    public void deleteFriendlyPub(int pPublicationId, int pFriendlyId) {
        changeFriendly(pPublicationId, pFriendlyId, false);
    }

    private void changeFriendly(int pPublicationId, int pFriendlyId, boolean pAdd) {
        synchronized (mStore) {
            mStore.require(Store.PUBLICATION, pFriendlyId);
            Rec publication = mStore.require(Store.PUBLICATION, pPublicationId);
            Set<Integer> friendly = Store.ids(publication, "friendly");
            if (pAdd && pFriendlyId != pPublicationId) {
                friendly.add(pFriendlyId);
            }
            else {
                friendly.remove(pFriendlyId);
            }
            publication.put("friendly", friendly);
        }
    }

    /** Creates a section below pParent that mirrors pSource (and, if recursive, its subsections). */
    public VirtualSection createVirtualSection(Section pParent, Section pSource, String pName, String pDirectoryName,
                                               String pUniqueName, boolean pRecursive) {
        Rec section = mirror(pParent.getId(), pSource, pName, pDirectoryName, pUniqueName, pRecursive);
        VirtualSection created = (VirtualSection) mStore.view(Store.SECTION, section.i("id"));
        updateVirtualSectionTree(created);
        return created;
    }

    private Rec mirror(int pParent, Section pSource, String pName, String pDirectoryName, String pUniqueName,
                       boolean pRecursive) {
        Rec parent = mStore.require(Store.SECTION, pParent);
        return mStore.insert(Store.SECTION, new Rec().with("pub", parent.i("pub")).with("parent", pParent)
            .with("name", pName).with("directoryName", pDirectoryName).with("uniqueName", pUniqueName)
            .with("priority", pSource.getPriority()).with("state", pSource.getState())
            .with("layout", pSource.getLayoutId()).with("articleLayout", pSource.getArticleLayoutId())
            .with("type", mStore.require(Store.SECTION, pSource.getId()).i("type"))
            .with("virtual", true).with("source", pSource.getId()).with("recursive", pRecursive)
            .with("params", new Properties()));
    }

    public void deleteSection(SectionTransaction pSection, boolean pWithSubSections) throws IllegalOperationException {
        pSection.delete();
    }

    /** Brings the subsections of a recursive virtual section in line with those of its source. */
    public void updateVirtualSectionTree(VirtualSection pSection) {
        synchronized (mStore) {
            Rec rec = mStore.require(Store.SECTION, pSection.getId());
            if (!rec.b("recursive")) {
                return;
            }
            Section source = (Section) mStore.view(Store.SECTION, pSection.getVirtualSource());
            for (Rec child : mStore.find(Store.SECTION, s -> s.i("parent") == pSection.getId() && s.b("virtual"))) {
                Rec original = mStore.rec(Store.SECTION, child.i("source"));
                if (original == null || original.i("parent") != source.getId()) {
                    mStore.delete(Store.SECTION, child.i("id"));
                }
            }
            for (Section sub : source.getSubSections()) {
                Rec child = mStore.first(Store.SECTION, s -> s.i("parent") == pSection.getId() && s.i("source") == sub.getId());
                if (child == null) {
                    child = mirror(pSection.getId(), sub, sub.getName(), sub.getDirectoryName(), null, true);
                }
                updateVirtualSectionTree((VirtualSection) mStore.view(Store.SECTION, child.i("id")));
            }
        }
    }
}
