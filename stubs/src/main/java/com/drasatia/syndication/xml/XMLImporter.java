// Stand-in for the content engine's API: imports the engine's own export format (sections, articles, pools) into a publication.
package com.drasatia.syndication.xml;

import com.drasatia.common.util.xom.XOMUtilities;
import com.drasatia.domain.Link;
import com.drasatia.storage.Storage;
import com.drasatia.syndication.xml.handler.UnresolvedRelation;
import com.drasatia.syndication.xml.util.UnresolvedRelationHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import neo.xredsys.api.ExternalId;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOObjectImpl;
import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.Layout;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Publication;
import neo.xredsys.api.SectionTransaction;
import neo.xredsys.store.ArticleObj;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;

import org.apache.log4j.Logger;

/**
 * Reads documents written by AbstractExportWriter. An object whose external id (or, for a
 * section, unique name) is already in the publication is updated, any other is created. A
 * reference to a section that cannot be found is kept by UnresolvedRelationHandler: a section then
 * goes below the publication's root section, an article into the default section.
 */
public class XMLImporter {
    private static final Logger LOGGER = Logger.getLogger(XMLImporter.class);

    private final ImportFeedback mFeedback = new ImportFeedback();

    public ImportFeedback getImportFeedback() {
        return mFeedback;
    }

    /**
     * Imports the file, or each .xml file of the directory in name order. An imported file moves to
     * the archive directory, a failed one to the error directory; a file being imported when the
     * import is stopped stays where it is.
     */
    public void importData(File pFile, XMLImportConfiguration pConfig) {
        mFeedback.setRunning(true);
        try {
            File[] files = pFile.isDirectory() ? pFile.listFiles(f -> f.isFile() && f.getName().endsWith(".xml")) : new File[] {pFile};
            Arrays.sort(files);
            for (File file : files) {
                if (stopped()) {
                    mFeedback.message("Import stopped before " + file.getName());
                    break;
                }
                boolean ok;
                try (InputStream in = new FileInputStream(file)) {
                    ok = importDocument(file.getName(), in, pConfig, file.getAbsoluteFile().getParentFile(), dir(pConfig.mContentDirectory));
                }
                catch (InterruptedException e) {
                    mFeedback.message("Import stopped in " + file.getName());
                    break;
                }
                catch (IOException | ParsingException | RuntimeException e) {
                    LOGGER.warn("Cannot import " + file, e);
                    mFeedback.failed(file.getName() + ": " + e.getMessage());
                    ok = false;
                }
                move(file, ok ? pConfig.mArchiveDirectory : pConfig.mErrorDirectory);
            }
        }
        finally {
            mFeedback.setRunning(false);
        }
    }

    /** Imports one document; binary files are looked up in the import and content directories. */
    public void importData(InputStream pStream, URI pSystemId, XMLImportConfiguration pConfig) throws IOException, ParsingException {
        mFeedback.setRunning(true);
        try {
            importDocument(pSystemId.toString(), pStream, pConfig, dir(pConfig.mImportDirectory), dir(pConfig.mContentDirectory));
        }
        catch (InterruptedException e) {
            mFeedback.message("Import stopped in " + pSystemId);
        }
        catch (IOException | ParsingException | RuntimeException e) {
            mFeedback.failed(pSystemId + ": " + e.getMessage());
            throw e;
        }
        finally {
            mFeedback.setRunning(false);
        }
    }

    private boolean stopped() {
        if (Thread.currentThread().isInterrupted()) {
            mFeedback.stop();
        }
        return mFeedback.isStopped();
    }

    private static File dir(String pName) {
        return pName == null ? null : new File(pName);
    }

    private void move(File pFile, String pDirectory) {
        if (pDirectory == null) {
            return;
        }
        try {
            new File(pDirectory).mkdirs();
            Files.move(pFile.toPath(), new File(pDirectory, pFile.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e) {
            mFeedback.message("Cannot move " + pFile.getName() + " to " + pDirectory + ": " + e);
        }
    }

    /** True if every object of the document was imported. */
    private boolean importDocument(String pName, InputStream pStream, XMLImportConfiguration pConfig, File... pBinaryDirs)
        throws IOException, ParsingException, InterruptedException {
        SAXReaderPool pool = SAXReaderPool.getInstance();
        Builder builder = pool.take();
        Document document;
        try {
            document = builder.build(pStream);
        }
        finally {
            pool.give(builder);
        }
        Element root = document.getRootElement();
        if (!AbstractExportWriter.ROOT.equals(root.getLocalName())) {
            throw new IOException("Not an export document: root element " + root.getQualifiedName());
        }
        Publication publication = IOAPI.getAPI().getObjectLoader().getPublication(pConfig.mPublicationId);
        int done = 0;
        int failed = 0;
        for (Element element : XOMUtilities.iterable(root.getChildElements())) {
            if (stopped()) {
                throw new InterruptedException();
            }
            try {
                String kind = element.getLocalName();
                if ("section".equals(kind)) {
                    importSection(element, publication);
                }
                else if ("article".equals(kind)) {
                    importArticle(element, publication, pConfig, pBinaryDirs);
                }
                else if ("pool".equals(kind)) {
                    importPool(element, publication);
                }
                else {
                    throw new IllegalArgumentException("unknown element");
                }
                mFeedback.imported();
                done++;
            }
            catch (Exception e) {
                String what = element.getLocalName() + " " + element.getAttributeValue("source") + "/" + element.getAttributeValue("sourceid");
                LOGGER.warn("Cannot import " + what, e);
                mFeedback.failed(pName + ": " + what + ": " + e);
                failed++;
            }
        }
        mFeedback.message(pName + ": " + done + " objects imported, " + failed + " failed");
        return failed == 0;
    }

    private void importSection(Element pElement, Publication pPublication) throws IllegalOperationException {
        ObjectLoader loader = IOAPI.getAPI().getObjectLoader();
        int pub = pPublication.getId();
        URI externalId = externalId(pElement);
        int id = UnresolvedRelation.find(Store.SECTION, pub, externalId, field(pElement, "uniqueName"));
        Element parentRef = reference(pElement, "parent");
        int parent = parentRef == null ? -1 : find(Store.SECTION, pub, parentRef);
        SectionTransaction tx = (SectionTransaction) (id < 0 ? IOAPI.getAPI().getObjectFactory().createSection() : loader.getSection(id).lock());
        try {
            tx.setName(field(pElement, "name"));
            tx.setUniqueName(field(pElement, "uniqueName"));
            tx.setDirectoryName(field(pElement, "directoryName"));
            tx.setPriority(Integer.parseInt(field(pElement, "priority")));
            tx.setState(Integer.parseInt(field(pElement, "state")));
            tx.setHidden(Boolean.parseBoolean(field(pElement, "hidden")));
            tx.setInheritAccess(Boolean.parseBoolean(field(pElement, "inheritAccess")));
            tx.setSectionLayout(layout(pPublication.getSectionLayouts(), field(pElement, "layout")));
            tx.setArticleLayout(layout(pPublication.getArticleLayouts(), field(pElement, "articleLayout")));
            Properties parameters = new Properties();
            for (Element parameter : XOMUtilities.iterable(pElement.getChildElements("parameter", pElement.getNamespaceURI()))) {
                parameters.setProperty(parameter.getAttributeValue("name"), parameter.getValue());
            }
            tx.setParameters(parameters);
            if (id < 0) {
                tx.setOwnerPublicationId(pub);
                tx.setParent(parent > 0 ? loader.getSection(parent) : pPublication.getRootSection());
                tx.create();
            }
            else {
                if (parent > 0 && parent != tx.getParentId()) {
                    tx.setParent(loader.getSection(parent));
                }
                tx.update();
            }
            setExternalId(Store.SECTION, tx.getId(), externalId);
            if (parentRef != null && parent < 0) {
                unresolved(Store.SECTION, tx.getId(), pub, parentRef);
            }
        }
        finally {
            if (tx.isLocked()) {
                tx.release();
            }
        }
    }

    private void importArticle(Element pElement, Publication pPublication, XMLImportConfiguration pConfig, File[] pBinaryDirs)
        throws IOException, IllegalOperationException {
        Store store = Store.get();
        int pub = pPublication.getId();
        URI externalId = externalId(pElement);
        int id = UnresolvedRelation.find(Store.ARTICLE, pub, externalId, null);
        if (id > 0 && store.lockedBy(Store.ARTICLE, id) != null) {
            throw new IllegalOperationException("Article " + id + " is locked by " + store.lockedBy(Store.ARTICLE, id));
        }
        Rec article = id < 0 ? new Rec().with("created", new Date()) : store.require(Store.ARTICLE, id).copy();
        List<Element> unresolved = new ArrayList<Element>();
        Element homeRef = reference(pElement, "home-section");
        int home = homeRef == null ? -1 : find(Store.SECTION, pub, homeRef);
        if (home < 0) {
            if (homeRef != null) {
                unresolved.add(homeRef);
            }
            home = id > 0 ? article.i("home") : pConfig.mDefaultSectionId;
            Rec section = store.rec(Store.SECTION, home);
            if (section == null || section.i("pub") != pub) {
                throw new IllegalArgumentException("no home section, and no default section " + home + " in " + pPublication.getName());
            }
        }
        Set<Integer> sections = new LinkedHashSet<Integer>();
        Map<String, List<Integer>> roles = new LinkedHashMap<String, List<Integer>>();
        for (Element ref : XOMUtilities.iterable(pElement.getChildElements("reference", pElement.getNamespaceURI()))) {
            String rel = ref.getAttributeValue("rel");
            if ("section".equals(rel)) {
                int section = find(Store.SECTION, pub, ref);
                if (section > 0) {
                    sections.add(section);
                }
                else {
                    unresolved.add(ref);
                }
            }
            else if (!"home-section".equals(rel)) {
                int person = person(pub, ref);
                if (person > 0) {
                    roles.computeIfAbsent(rel, r -> new ArrayList<Integer>()).add(person);
                }
                else {
                    mFeedback.message("Article " + externalId + ": no person " + externalId(ref) + " for role " + rel);
                }
            }
        }
        if (!roles.containsKey("author")) {
            int user = pConfig.mDefaultUserId;
            if (user < 0 && pConfig.mDefaultUserName != null) {
                Rec named = store.first(Store.PERSON, p -> pConfig.mDefaultUserName.equals(p.s("userName")));
                user = named == null ? -1 : named.i("id");
            }
            if (user > 0) {
                roles.put("author", new ArrayList<Integer>(Arrays.asList(user)));
            }
        }
        Map<String, Object> fields = new LinkedHashMap<String, Object>();
        for (Element field : XOMUtilities.iterable(pElement.getChildElements("field", pElement.getNamespaceURI()))) {
            String name = field.getAttributeValue("name");
            if ("title".equals(name)) {
                article.put("title", field.getValue());
            }
            else if ("link".equals(field.getAttributeValue("type"))) {
                fields.put(name, link(field.getValue(), field.getAttributeValue("title"), pBinaryDirs));
            }
            else {
                fields.put(name, field.getValue());
            }
        }
        article.put("pub", pub);
        article.put("home", home);
        article.put("state", pElement.getAttributeValue("state") == null ? "draft" : pElement.getAttributeValue("state"));
        article.put("type", pElement.getAttributeValue("type"));
        article.put("sections", sections);
        article.put("roles", roles);
        article.put("fields", fields);
        article.put("externalId", externalId.toString());
        if (id < 0) {
            article.put("id", store.nextId());
        }
        ArticleObj.store(store, article);
        for (Element ref : unresolved) {
            unresolved(Store.ARTICLE, article.i("id"), pub, ref);
        }
    }

    private void importPool(Element pElement, Publication pPublication) {
        Store store = Store.get();
        int pub = pPublication.getId();
        Element sectionRef = reference(pElement, "section");
        int section = sectionRef == null ? -1 : find(Store.SECTION, pub, sectionRef);
        if (section < 0) {
            throw new IllegalArgumentException("section " + (sectionRef == null ? "" : externalId(sectionRef)) + " not found");
        }
        String kind = pElement.getAttributeValue("kind");
        String name = field(pElement, "name");
        URI externalId = externalId(pElement);
        synchronized (store) {
            int id = UnresolvedRelation.find(Store.POOL, pub, externalId, null);
            Rec pool = id > 0 ? store.require(Store.POOL, id).copy()
                : store.first(Store.POOL, p -> p.i("section") == section && kind.equals(p.s("kind")) && name.equals(p.s("name")));
            pool = pool == null ? new Rec() : pool.copy();
            store.insert(Store.POOL, pool.with("pub", pub).with("section", section).with("kind", kind).with("name", name)
                .with("externalId", externalId.toString()));
        }
    }

    /** The person a role reference names: by user name, else by external id; -1 if none. */
    private static int person(int pPublicationId, Element pRef) {
        String userName = pRef.getAttributeValue("username");
        Rec user = userName == null ? null : Store.get().first(Store.PERSON, p -> userName.equals(p.s("userName")));
        return user != null ? user.i("id") : UnresolvedRelation.find(Store.PERSON, pPublicationId, externalId(pRef), null);
    }

    /** A link to the binary data of the named file, stored in the engine's storage. */
    private static Link link(String pFileName, String pTitle, File[] pDirs) throws IOException {
        Storage storage = new Storage();
        for (File dir : pDirs) {
            File file = dir == null ? null : new File(dir, pFileName);
            if (file != null && file.isFile()) {
                String title = pTitle != null ? pTitle : file.getName();
                return new Link(storage.put(title, Files.readAllBytes(file.toPath())), title);
            }
        }
        if (storage.get(pFileName, null) != null) {
            return new Link(pFileName, pTitle);
        }
        throw new IOException("binary file " + pFileName + " not found");
    }

    private static Layout layout(List pLayouts, String pName) {
        for (Object layout : pLayouts) {
            if (((Layout) layout).getName().equals(pName)) {
                return (Layout) layout;
            }
        }
        return null;
    }

    private static void setExternalId(int pType, int pId, URI pExternalId) {
        Store store = Store.get();
        synchronized (store) {
            store.insert(pType, store.require(pType, pId).copy().with("externalId", pExternalId.toString()));
        }
    }

    private void unresolved(int pType, int pId, int pPublicationId, Element pRef) {
        UnresolvedRelationHandler.add(new UnresolvedRelation(pType, pId, pPublicationId, pRef.getAttributeValue("rel"),
            externalId(pRef), pRef.getAttributeValue("uniquename")));
        mFeedback.message(IOObjectImpl.objectTypeAsString(pType) + " " + pId + ": " + pRef.getAttributeValue("rel") + " " + externalId(pRef) + " not found yet");
    }

    private static int find(int pType, int pPublicationId, Element pRef) {
        return UnresolvedRelation.find(pType, pPublicationId, externalId(pRef), pRef.getAttributeValue("uniquename"));
    }

    private static URI externalId(Element pElement) {
        if (pElement.getAttributeValue("source") == null || pElement.getAttributeValue("sourceid") == null) {
            throw new IllegalArgumentException("no source and sourceid");
        }
        return new ExternalId(pElement.getAttributeValue("source"), pElement.getAttributeValue("sourceid")).toURI();
    }

    private static Element reference(Element pElement, String pRelation) {
        return child(pElement, "reference", "rel", pRelation);
    }

    /** The text of the field of that name, or null. */
    private static String field(Element pElement, String pName) {
        Element field = child(pElement, "field", "name", pName);
        return field == null ? null : field.getValue();
    }

    private static Element child(Element pElement, String pChild, String pAttribute, String pValue) {
        for (Element child : XOMUtilities.iterable(pElement.getChildElements(pChild, pElement.getNamespaceURI()))) {
            if (pValue.equals(child.getAttributeValue(pAttribute))) {
                return child;
            }
        }
        return null;
    }
}
