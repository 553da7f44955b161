// Stand-in for the content engine's API: a publication, and its transaction.
package neo.xredsys.store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.ProtectionDomain;
import neo.xredsys.api.PublicationTransaction;
import neo.xredsys.api.Section;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A publication owns a section tree, layouts and resources. Its layouts are read from the resource
 * /drasatia/layout: elements {@code <layout name="..." type="section|article"/>}.
 */
public class PublicationObj extends Obj implements PublicationTransaction {
    public static final String LAYOUT_RESOURCE = "/drasatia/layout";

    private final Map<String, ByteArrayOutputStream> mOpenStreams = new HashMap<String, ByteArrayOutputStream>();

    PublicationObj(Store pStore, int pId) {
        super(pStore, Store.PUBLICATION, pId);
    }

    public String getName() {
        return cur().s("name");
    }

    public int getOwnerPublicationId() {
        return mId;
    }

    public String getFeature(String pName) {
        Map features = (Map) cur().get("features");
        return features == null ? null : (String) features.get(pName);
    }

    public ProtectionDomain getProtectionDomain() {
        return Store.publicationDomain(mId);
    }

    public Section getRootSection() {
        return (Section) mStore.view(Store.SECTION, cur().i("root"));
    }

    public List getSectionLayouts() {
        return layouts("section");
    }

    public List getArticleLayouts() {
        return layouts("article");
    }

    private List layouts(String pKind) {
        List result = new ArrayList();
        for (Rec layout : mStore.find(Store.LAYOUT, l -> l.i("pub") == mId && pKind.equals(l.s("kind")))) {
            result.add(new NamedRec(layout));
        }
        return result;
    }

    public Vector getSections() {
        return new Vector(mStore.views(Store.SECTION, mStore.find(Store.SECTION, s -> s.i("pub") == mId)));
    }

    static Map<String, byte[]> resources(Rec pPublication) {
        Map<String, byte[]> resources = (Map<String, byte[]>) pPublication.get("resources");
        return resources == null ? new TreeMap<String, byte[]>() : new TreeMap<String, byte[]>(resources);
    }

    public List getResourceNames() {
        return new ArrayList(resources(cur()).keySet());
    }

    public InputStream getResourceAsStream(String pName) {
        byte[] data = resources(cur()).get(pName);
        return data == null ? null : new ByteArrayInputStream(data);
    }

    public OutputStream getResourceOutputStream(String pName) throws IllegalOperationException {
        if (mDraft == null) {
            throw new IllegalOperationException("Publication " + mId + " is not locked");
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        mOpenStreams.put(pName, stream);
        return stream;
    }

    protected void beforeWrite() {
        Map<String, byte[]> resources = resources(mDraft);
        for (Map.Entry<String, ByteArrayOutputStream> stream : mOpenStreams.entrySet()) {
            resources.put(stream.getKey(), stream.getValue().toByteArray());
        }
        mOpenStreams.clear();
        mDraft.put("resources", resources);
    }

    /** Adds the layouts named in the layout resource that the publication does not have yet. */
    public void scanPublicationLayouts() throws Exception {
        InputStream in = getResourceAsStream(LAYOUT_RESOURCE);
        if (in == null) {
            return;
        }
        NodeList layouts = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
            .getElementsByTagName("layout");
        synchronized (mStore) {
            for (int i = 0; i < layouts.getLength(); i++) {
                Element layout = (Element) layouts.item(i);
                String name = layout.getAttribute("name");
                String kind = layout.getAttribute("type");
                if (mStore.first(Store.LAYOUT, l -> l.i("pub") == mId && name.equals(l.s("name")) && kind.equals(l.s("kind"))) == null) {
                    mStore.insert(Store.LAYOUT, new Rec().with("pub", mId).with("name", name).with("kind", kind));
                }
            }
        }
    }
}
