// Stand-in for the content engine's API: loads the engine's seed data file at boot.
package neo.xredsys.store;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import neo.xredsys.api.Type;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the seed file: roles, publishers and publications with their layouts, article types,
 * section tree, persons, groups and articles. Elements refer to each other by a "key" attribute
 * (persons, groups) or by a section's unique name.
 */
class Seed {
    private final Store mStore;
    private final Map<String, Integer> mKeys = new HashMap<String, Integer>();

    Seed(Store pStore) {
        mStore = pStore;
    }

    void load(String pResource) {
        try (InputStream in = Seed.class.getResourceAsStream(pResource)) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            for (Element e : children(root, "role")) {
                mStore.defineRole(e.getAttribute("name"), e.getAttribute("type"));
            }
            for (Element e : children(root, "type")) {
                NamedRec.named(mStore, category(e.getAttribute("category")), e.getAttribute("name"));
            }
            for (Element e : children(root, "publisher")) {
                mStore.insert(Store.PUBLISHER, new Rec().with("name", e.getAttribute("name")));
            }
            for (Element e : children(root, "publication")) {
                publication(e);
            }
        }
        catch (Exception e) {
            throw new IllegalStateException("Cannot read the engine's seed " + pResource, e);
        }
    }

    private void publication(Element pElement) throws Exception {
        String publisher = pElement.getAttribute("publisher");
        Rec pub = mStore.insert(Store.PUBLICATION, new Rec().with("name", pElement.getAttribute("name"))
            .with("publisher", mStore.first(Store.PUBLISHER, p -> publisher.equals(p.s("name"))).i("id")));
        int pubId = pub.i("id");
        pub.put("pub", pubId);
        Map<String, String> features = new HashMap<String, String>();
        for (Element e : children(pElement, "feature")) {
            features.put(e.getAttribute("name"), e.getAttribute("value"));
        }
        pub.put("features", features);
        Map<String, byte[]> resources = new TreeMap<String, byte[]>();
        for (Element e : children(pElement, "resource")) {
            resources.put(e.getAttribute("name"), e.getTextContent().trim().getBytes("UTF-8"));
        }
        pub.put("resources", resources);
        pub.put("friendly", new LinkedHashSet<Integer>());
        ((PublicationObj) mStore.view(Store.PUBLICATION, pubId)).scanPublicationLayouts();
        for (Element e : children(pElement, "articleType")) {
            mStore.insert(Store.TYPE, new Rec().with("category", Type.ArticleType).with("pub", pubId)
                .with("name", e.getAttribute("name")).with("label", e.getAttribute("label"))
                .with("smallIcon", icon(e.getAttribute("smallIcon")))
                .with("bigIcon", icon(e.getAttribute("bigIcon"))).with("profile", Boolean.valueOf(e.getAttribute("profile"))));
        }
        pub.put("root", section(children(pElement, "section").get(0), pubId, -1));
        for (Element e : children(pElement, "person")) {
            person(e, pubId);
        }
        for (Element e : children(pElement, "group")) {
            Rec group = mStore.insert(Store.USER_GROUP, new Rec().with("id", e.getAttribute("name").hashCode())
                .with("pub", pubId).with("name", e.getAttribute("name"))
                .with("users", keys(e.getAttribute("users"))).with("groups", keys(e.getAttribute("groups"))));
            mKeys.put(e.getAttribute("key"), group.i("id"));
            grant(e, Store.USER_GROUP + ":" + group.i("id"), pubId);
        }
        for (Element e : children(pElement, "article")) {
            article(e, pubId);
        }
    }

    private int section(Element pElement, int pPubId, int pParent) {
        Properties params = new Properties();
        for (Element e : children(pElement, "parameter")) {
            params.setProperty(e.getAttribute("name"), e.getAttribute("value"));
        }
        Rec section = mStore.insert(Store.SECTION, new Rec().with("pub", pPubId).with("parent", pParent)
            .with("name", pElement.getAttribute("name")).with("uniqueName", pElement.getAttribute("uniqueName"))
            .with("directoryName", pElement.getAttribute("directoryName"))
            .with("priority", Integer.parseInt(attr(pElement, "priority", "1")))
            .with("state", Integer.parseInt(attr(pElement, "state", "1")))
            .with("hidden", Boolean.valueOf(pElement.getAttribute("hidden")))
            .with("layout", layout(pPubId, pElement.getAttribute("layout"), "section"))
            .with("articleLayout", layout(pPubId, pElement.getAttribute("articleLayout"), "article"))
            .with("type", NamedRec.named(mStore, Type.SectionType, attr(pElement, "type", "default")).getId())
            .with("params", params));
        for (Element e : children(pElement, "pool")) {
            mStore.insert(Store.POOL, new Rec().with("pub", pPubId).with("section", section.i("id"))
                .with("kind", e.getAttribute("kind")).with("name", e.getAttribute("name")));
        }
        for (Element e : children(pElement, "section")) {
            section(e, pPubId, section.i("id"));
        }
        return section.i("id");
    }

    private void person(Element pElement, int pPubId) throws Exception {
        Rec person = new Rec().with("pub", pPubId).with("modified", new java.util.Date());
        if (pElement.hasAttribute("lastLogin")) {
            person.put("lastLogin", date(pElement.getAttribute("lastLogin")));
        }
        for (String field : new String[] {"firstName", "surName", "userName", "password", "email", "address",
            "postNumber", "postPlace", "description", "phoneMobile", "phonePrivate", "phoneWorkDirect"}) {
            if (pElement.hasAttribute(field)) {
                person.put(field, pElement.getAttribute(field));
            }
        }
        mStore.insert(Store.PERSON, person);
        mKeys.put(pElement.getAttribute("key"), person.i("id"));
        grant(pElement, Store.PERSON + ":" + person.i("id"), pPubId);
    }

    /** An article with a "profilePerson" (a person's key) is a profile; it may be "banned". */
    private void article(Element pElement, int pPubId) throws Exception {
        String home = pElement.getAttribute("section");
        Rec article = new Rec().with("pub", pPubId).with("title", pElement.getAttribute("title"))
            .with("home", sectionId(pPubId, home)).with("state", attr(pElement, "state", "published"))
            .with("type", pElement.getAttribute("type")).with("sections", sectionIds(pPubId, pElement.getAttribute("shortcuts")))
            .with("created", pElement.hasAttribute("created") ? date(pElement.getAttribute("created")) : new java.util.Date())
            .with("modified", new java.util.Date());
        if (pElement.hasAttribute("profilePerson")) {
            article.put("profilePerson", mKeys.get(pElement.getAttribute("profilePerson")));
            article.put("banned", Boolean.valueOf(pElement.getAttribute("banned")));
        }
        Map<String, List<Integer>> roles = new LinkedHashMap<String, List<Integer>>();
        for (String role : new String[] {"author", "creator"}) {
            NamedRec.named(mStore, Type.PersonArticleRoleType, role);
            roles.put(role, new ArrayList<Integer>(keys(pElement.getAttribute(role + "s"))));
        }
        article.put("roles", roles);
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        for (Element e : children(pElement, "field")) {
            fields.put(e.getAttribute("name"), e.getTextContent().trim());
        }
        article.put("fields", fields);
        mStore.insert(Store.ARTICLE, article);
    }

    /** Grants the roles named in the element's "roles" attribute in the publication's domain. */
    private void grant(Element pElement, String pMember, int pPubId) {
        for (String role : split(pElement.getAttribute("roles"))) {
            mStore.grant(Store.publicationDomain(pPubId), pMember, role);
        }
    }

    private int layout(int pPubId, String pName, String pKind) {
        Rec layout = mStore.first(Store.LAYOUT, l -> l.i("pub") == pPubId && pName.equals(l.s("name")) && pKind.equals(l.s("kind")));
        return layout == null ? -1 : layout.i("id");
    }

    private int sectionId(int pPubId, String pUniqueName) {
        return mStore.first(Store.SECTION, s -> s.i("pub") == pPubId && pUniqueName.equals(s.s("uniqueName"))).i("id");
    }

    private Set<Integer> sectionIds(int pPubId, String pUniqueNames) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (String name : split(pUniqueNames)) {
            ids.add(sectionId(pPubId, name));
        }
        return ids;
    }

    private Set<Integer> keys(String pKeys) {
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (String key : split(pKeys)) {
            ids.add(mKeys.get(key));
        }
        return ids;
    }

    private byte[] icon(String pResource) throws Exception {
        if (pResource.length() == 0) {
            return null;
        }
        try (InputStream in = Seed.class.getResourceAsStream(pResource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static int category(String pName) {
        return "agreement".equals(pName) ? Type.AgreementType : "state".equals(pName) ? Type.ArticleStateType
            : Type.PersonArticleRoleType;
    }

    private static java.util.Date date(String pValue) throws Exception {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(pValue);
    }

    private static String attr(Element pElement, String pName, String pDefault) {
        return pElement.hasAttribute(pName) ? pElement.getAttribute(pName) : pDefault;
    }

    private static String[] split(String pList) {
        return pList.trim().length() == 0 ? new String[0] : pList.trim().split("\\s+");
    }

    private static List<Element> children(Element pParent, String pName) {
        List<Element> result = new ArrayList<Element>();
        for (Node n = pParent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(pName)) {
                result.add((Element) n);
            }
        }
        return result;
    }
}
