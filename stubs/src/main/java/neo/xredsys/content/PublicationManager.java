// Stand-in for the content engine's API: creates publications and keeps their publishers and friends.
package neo.xredsys.content;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import neo.xredsys.Publication;
import neo.xredsys.Publisher;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.Type;
import neo.xredsys.config.ServerConfig;
import neo.xredsys.persistent.PersistentPublication;
import neo.xredsys.store.PublicationObj;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;
import neo.xredsys.store.NamedRec;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PublicationManager {
    private static final PublicationManager INSTANCE = new PublicationManager();
    private static final String[] ADMIN_ROLES = {"publicationadmin", "useradmin", "administrator", "editor", "journalist", "reader"};

    private final ResourceManager mResourceManager = new ResourceManager();

    public static PublicationManager getPublicationManager() {
        return INSTANCE;
    }

    public List getPublishers() {
        List result = new ArrayList();
        for (Rec publisher : Store.get().find(Store.PUBLISHER, p -> true)) {
            result.add(new Publisher(publisher.i("id"), publisher.s("name")));
        }
        return result;
    }

    public ResourceManager getResourceManager() {
        return mResourceManager;
    }

    public void addFriendlyId(int pPublicationId, int pFriendlyId) {
        IOAPI.getAPI().getObjectUpdater().addFriendlyPub(pPublicationId, pFriendlyId);
    }

    /**
     * Stores a new publication with its resources (resource name to bytes) and the sections every
     * publication has (front page, system, incoming), its layouts and article types, and its
     * administrator "<name>_admin" with the password given as resource "password".
     */
    public void insertPublication(Publication pPublication, ServerConfig pConfig, Map<String, Object> pResources)
        throws Exception {
        String name = pPublication.getPublicationName();
        Store store = Store.get();
        synchronized (store) {
            if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_-]*")) {
                throw new IllegalArgumentException("Invalid publication name: " + name);
            }
            if (store.first(Store.PUBLICATION, p -> p.s("name").equals(name)) != null) {
                throw new IllegalArgumentException("A publication named " + name + " exists already");
            }
            if (store.rec(Store.PUBLISHER, pPublication.getPublisherID()) == null) {
                throw new IllegalArgumentException("Unknown publisher " + pPublication.getPublisherID());
            }
            Map<String, byte[]> resources = new TreeMap<String, byte[]>();
            for (Map.Entry<String, Object> resource : pResources.entrySet()) {
                if (resource.getValue() instanceof byte[]) {
                    resources.put(resource.getKey(), (byte[]) resource.getValue());
                }
            }
            Rec pub = store.insert(Store.PUBLICATION, new Rec().with("name", name)
                .with("publisher", pPublication.getPublisherID()).with("resources", resources)
                .with("features", new TreeMap<String, String>()).with("friendly", new LinkedHashSet<Integer>()));
            int pubId = pub.i("id");
            pub.put("pub", pubId);
            ((PersistentPublication) pPublication).setPublicationID(pubId);
            try {
                ((PublicationObj) store.view(Store.PUBLICATION, pubId)).scanPublicationLayouts();
                for (String typeResource : new String[] {"/drasatia/content-type", "/drasatia/article-type"}) {
                    addArticleTypes(store, pubId, resources.get(typeResource));
                }
            }
            catch (Exception e) {
                // a create that fails leaves no publication behind
                IOAPI.getAPI().getObjectUpdater().deletePublication(pubId);
                throw e;
            }
            int root = section(store, pubId, -1, name, "ece_frontpage", "", false);
            pub.put("root", root);
            section(store, pubId, root, "System", "ece_system", "system", true);
            section(store, pubId, root, "Incoming", "ece_incoming", "incoming", false);
            Rec admin = store.insert(Store.PERSON, new Rec().with("pub", pubId).with("userName", name + "_admin")
                .with("password", pResources.get("password")).with("firstName", name).with("surName", "Administrator")
                .with("modified", new java.util.Date()));
            for (String role : ADMIN_ROLES) {
                store.grant(Store.publicationDomain(pubId), Store.PERSON + ":" + admin.i("id"), role);
            }
        }
    }

    private static void addArticleTypes(Store pStore, int pPubId, byte[] pDefinitions) throws Exception {
        if (pDefinitions == null) {
            return;
        }
        NodeList types = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(pDefinitions)).getDocumentElement().getChildNodes();
        for (int i = 0; i < types.getLength(); i++) {
            if (types.item(i) instanceof Element && ((Element) types.item(i)).hasAttribute("name")) {
                Element type = (Element) types.item(i);
                String typeName = type.getAttribute("name");
                if (pStore.first(Store.TYPE, t -> t.i("pub") == pPubId && typeName.equals(t.s("name"))) == null) {
                    pStore.insert(Store.TYPE, new Rec().with("category", Type.ArticleType).with("pub", pPubId)
                        .with("name", typeName).with("label", type.hasAttribute("label") ? type.getAttribute("label") : typeName));
                }
            }
        }
    }

    private static int section(Store pStore, int pPubId, int pParent, String pName, String pUniqueName,
                               String pDirectoryName, boolean pHidden) {
        return pStore.insert(Store.SECTION, new Rec().with("pub", pPubId).with("parent", pParent).with("name", pName)
            .with("uniqueName", pUniqueName).with("directoryName", pDirectoryName).with("hidden", pHidden)
            .with("priority", 1).with("state", 1).with("layout", layout(pStore, pPubId, "section"))
            .with("articleLayout", layout(pStore, pPubId, "article"))
            .with("type", NamedRec.named(pStore, Type.SectionType, "default").getId()).with("params", new Properties())).i("id");
    }

    /** The publication's first layout of that kind (its resources or scan bring them), or -1 when it has none. */
    private static int layout(Store pStore, int pPubId, String pKind) {
        Rec layout = pStore.first(Store.LAYOUT, l -> l.i("pub") == pPubId && pKind.equals(l.s("kind")));
        return layout == null ? -1 : layout.i("id");
    }
}
