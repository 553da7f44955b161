// Stand-in for the content engine's API: a section, and its transaction.
package neo.xredsys.store;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import neo.xredsys.api.AgreementInfo;
import neo.xredsys.api.Article;
import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.Layout;
import neo.xredsys.api.Pool;
import neo.xredsys.api.ProtectionDomain;
import neo.xredsys.api.Section;
import neo.xredsys.api.SectionTransaction;
import neo.xredsys.api.Type;

public class SectionObj extends Obj implements SectionTransaction {

    SectionObj(Store pStore, int pId) {
        super(pStore, Store.SECTION, pId);
    }

    public Obj fresh() {
        super.fresh();
        mDraft.put("parent", -1);
        mDraft.put("params", new Properties());
        mDraft.put("type", NamedRec.named(mStore, Type.SectionType, "default").getId());
        return this;
    }

    public String getName() {
        return cur().s("name");
    }

    public String getUniqueName() {
        return cur().s("uniqueName");
    }

    public String getDirectoryName() {
        return cur().s("directoryName");
    }

    public String getSectionUrl() {
        return cur().s("url");
    }

    /** A section without a layout of its own uses its parent's. */
    public int getLayoutId() {
        int id = cur().i("layout");
        return id < 0 && getParent() != null ? getParent().getLayoutId() : id;
    }

    public int getArticleLayoutId() {
        int id = cur().i("articleLayout");
        return id < 0 && getParent() != null ? getParent().getArticleLayoutId() : id;
    }

    public String getLayoutName() {
        return layoutName(getLayoutId());
    }

    public String getArticleLayoutName() {
        return layoutName(getArticleLayoutId());
    }

    private String layoutName(int pId) {
        Rec layout = mStore.rec(Store.LAYOUT, pId);
        return layout == null ? null : layout.s("name");
    }

    public int getState() {
        return cur().i("state");
    }

    public int getPriority() {
        return cur().i("priority");
    }

    public int getParentId() {
        return cur().i("parent");
    }

    public Section getParent() {
        return getParentId() > 0 ? (Section) mStore.view(Store.SECTION, getParentId()) : null;
    }

    public boolean isAgreementRequired() {
        return cur().b("agreementRequired");
    }

    public boolean getIsVirtualSource() {
        return cur().b("virtualSource");
    }

    public boolean getInheritAccess() {
        return cur().b("inherit");
    }

    public boolean isHidden() {
        return cur().b("hidden");
    }

    public AgreementInfo getAgreementInfo() {
        int id = cur().i("agreement");
        return mStore.rec(Store.AGREEMENT, id) == null ? null : (AgreementInfo) mStore.view(Store.AGREEMENT, id);
    }

    public Type getType() {
        return NamedRec.of(mStore, cur().i("type"));
    }

    /** The articles whose home section this is. */
    public Article[] getArticles() {
        List articles = mStore.views(Store.ARTICLE, mStore.find(Store.ARTICLE, a -> a.i("home") == mId));
        return (Article[]) articles.toArray(new Article[articles.size()]);
    }

    public Section[] getSubSections() {
        List children = mStore.views(Store.SECTION, mStore.find(Store.SECTION, s -> s.i("parent") == mId));
        children.sort(Comparator.comparingInt(s -> ((Section) s).getPriority())
            .thenComparing(s -> ((Section) s).getName()));
        return (Section[]) children.toArray(new Section[children.size()]);
    }

    public ProtectionDomain getProtectionDomain() {
        return mStore.sectionDomain(mId);
    }

    public Set getDeclaredParameterNameSet() {
        return new TreeSet(((Properties) cur().get("params")).stringPropertyNames());
    }

    public String getDeclaredParameter(String pName) {
        return ((Properties) cur().get("params")).getProperty(pName);
    }

    public Set getParameterNameSet() {
        Set names = getDeclaredParameterNameSet();
        Section parent = getParent();
        if (parent != null) {
            names.addAll(parent.getParameterNameSet());
        }
        return names;
    }

    public String getParameter(String pName) {
        String value = getDeclaredParameter(pName);
        Section parent = getParent();
        return value != null || parent == null ? value : parent.getParameter(pName);
    }

    public Collection<? extends Pool> getLists() {
        return pools("list");
    }

    public Collection<? extends Pool> getInboxes() {
        return pools("inbox");
    }

    public Collection<? extends Pool> getIndexPages() {
        return pools("indexpage");
    }

    private Collection<? extends Pool> pools(String pKind) {
        return mStore.views(Store.POOL, mStore.find(Store.POOL, p -> p.i("section") == mId && pKind.equals(p.s("kind"))));
    }

    public void setName(String pValue) {
        set("name", pValue);
    }

    public void setSectionUrl(String pValue) {
        set("url", pValue);
    }

    public void setDirectoryName(String pValue) {
        set("directoryName", pValue);
    }

    public void setUniqueName(String pValue) {
        set("uniqueName", pValue);
    }

    public void setState(int pValue) {
        set("state", pValue);
    }

    public void setPriority(int pValue) {
        set("priority", pValue);
    }

    public void setParent(Section pParent) {
        set("parent", pParent.getId());
    }

    public void setInheritAccess(boolean pValue) {
        set("inherit", pValue);
    }

    public void setHidden(boolean pValue) {
        set("hidden", pValue);
    }

    public void setSectionLayout(Layout pLayout) {
        set("layout", pLayout == null ? -1 : pLayout.getId());
    }

    public void setArticleLayout(Layout pLayout) {
        set("articleLayout", pLayout == null ? -1 : pLayout.getId());
    }

    public void setOwnerPublicationId(int pPublicationId) {
        set("pub", pPublicationId);
    }

    public void setVirtualSource(boolean pValue) {
        set("virtualSource", pValue);
    }

    public void setAgreementRequired(boolean pValue) {
        set("agreementRequired", pValue);
    }

    public void setAgreementId(int pId) {
        set("agreement", pId);
    }

    public int getAgreementId() {
        return cur().i("agreement");
    }

    public void setParameters(Properties pParameters) {
        Properties copy = new Properties();
        copy.putAll(pParameters);
        set("params", copy);
    }

    protected void beforeWrite() throws IllegalOperationException {
        int parent = mDraft.i("parent");
        if (parent > 0) {
            for (Rec up = mStore.require(Store.SECTION, parent); up != null; up = mStore.rec(Store.SECTION, up.i("parent"))) {
                if (up.i("id") == mId) {
                    throw new IllegalOperationException("A section cannot be moved below itself");
                }
            }
            if (!mDraft.containsKey("pub")) {
                mDraft.put("pub", mStore.require(Store.SECTION, parent).i("pub"));
            }
        }
        String name = mDraft.s("name");
        if (name == null || name.length() == 0) {
            throw new IllegalOperationException("A section needs a name");
        }
    }

    /** Deletes the section with its subsections, pools and home articles. */
    protected void onDelete() throws IllegalOperationException {
        for (Section child : getSubSections()) {
            mStore.delete(Store.SECTION, child.getId());
        }
        for (Rec pool : mStore.find(Store.POOL, p -> p.i("section") == mId)) {
            mStore.delete(Store.POOL, pool.i("id"));
        }
        for (Rec article : mStore.find(Store.ARTICLE, a -> a.i("home") == mId)) {
            mStore.delete(Store.ARTICLE, article.i("id"));
        }
        ArticleObj.dropShortCuts(mStore, mId);
    }
}
