// Stand-in for the content engine's API: builds the engine's export XML of an object and writes it out.
package com.drasatia.syndication.xml;

import com.drasatia.domain.Link;
import com.drasatia.storage.Storage;
import com.drasatia.syndication.xml.exporters.ExporterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

import neo.xredsys.api.Article;
import neo.xredsys.api.ExternalId;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.IOObjectImpl;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Section;
import neo.xredsys.api.TypeManager;
import neo.xredsys.content.type.Field;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Serializer;

import org.apache.log4j.Logger;

/**
 * The export format: a root {@code <drasatia version="2.0">} in the namespace NAMESPACE holding one
 * element per object: {@code <section>}, {@code <article>} or {@code <pool>}, with attributes
 * source and sourceid (the object's external id: publication name and id), {@code <field name="...">}
 * children with the values and {@code <reference rel="..." source="..." sourceid="..."/>} children
 * pointing at other objects (also by unique name for sections and user name for persons).
 * A link field (binary data) is {@code <field name="..." type="link" title="...">href</field>}.
 */
public abstract class AbstractExportWriter implements ExportWriter {
    public static final String NAMESPACE = "http://xmlns.drasatia.com/2009/import";
    public static final String ROOT = "drasatia";
    public static final String VERSION = "2.0";

    protected final Logger mLogger = Logger.getLogger(getClass());
    private ObjectLoader mObjectLoader;
    private TypeManager mTypeManager;
    private Storage mStorage;
    private ExporterFactory mExporterFactory;

    /** Writes the object, as the only child of the root element, to the stream for it. */
    public void write(IOObject pObject, ExportConfiguration pConfiguration) throws IOException, ExportException {
        Element root = new Element(ROOT, NAMESPACE);
        root.addAttribute(new Attribute("version", VERSION));
        root.appendChild(build(pObject, pConfiguration));
        OutputStream out = getOutputStream(pObject, pConfiguration.getExportURI());
        try {
            Serializer serializer = getSerializer(out, "UTF-8");
            if (serializer == null) {
                serializer = new Serializer(out, "UTF-8");
            }
            serializer.write(new Document(root));
            serializer.flush();
        }
        finally {
            out.close();
        }
    }

    /** One file per object, {@code <type>-<id>.xml} in the target directory. */
    protected OutputStream getOutputStream(IOObject pObject, URI pBaseURI) throws IOException, ExportException {
        if (!"file".equals(pBaseURI.getScheme())) {
            throw new ExportException("Cannot write to " + pBaseURI);
        }
        return new FileOutputStream(new File(new File(pBaseURI),
            IOObjectImpl.objectTypeAsString(pObject.getObjectType()) + "-" + pObject.getId() + ".xml"));
    }

    protected Serializer getSerializer(OutputStream pOutputStream, String pEncoding) throws IOException {
        return new Serializer(pOutputStream, pEncoding);
    }

    protected Element build(IOObject pObject, ExportConfiguration pConfiguration) {
        Store store = Store.get();
        String type = IOObjectImpl.objectTypeAsString(pObject.getObjectType());
        Element element = new Element(type, NAMESPACE);
        externalId(element, pObject.getObjectType(), pObject.getId());
        Rec rec = store.require(pObject.getObjectType(), pObject.getId());
        if (pObject instanceof Section) {
            Section section = (Section) pObject;
            field(element, "name", section.getName());
            field(element, "uniqueName", section.getUniqueName());
            field(element, "directoryName", section.getDirectoryName());
            field(element, "priority", section.getPriority());
            field(element, "state", section.getState());
            field(element, "hidden", section.isHidden());
            field(element, "inheritAccess", section.getInheritAccess());
            field(element, "layout", section.getLayoutName());
            field(element, "articleLayout", section.getArticleLayoutName());
            Properties params = (Properties) rec.get("params");
            for (String name : new TreeSet<String>(params.stringPropertyNames())) {
                Element parameter = new Element("parameter", NAMESPACE);
                parameter.addAttribute(new Attribute("name", name));
                parameter.appendChild(params.getProperty(name));
                element.appendChild(parameter);
            }
            if (section.getParentId() > 0) {
                reference(element, "parent", Store.SECTION, section.getParentId());
            }
        }
        else if (pObject instanceof Article) {
            element.addAttribute(new Attribute("type", rec.s("type")));
            element.addAttribute(new Attribute("state", rec.s("state")));
            field(element, "title", rec.s("title"));
            for (Map.Entry<String, Object> value : ((Map<String, Object>) rec.get("fields")).entrySet()) {
                Element field = field(element, value.getKey(), value.getValue());
                if (value.getValue() instanceof Link) {
                    field.addAttribute(new Attribute("type", "link"));
                    field.addAttribute(new Attribute("title", ((Link) value.getValue()).getTitle()));
                }
            }
            reference(element, "home-section", Store.SECTION, rec.i("home"));
            for (int section : Store.ids(rec, "sections")) {
                reference(element, "section", Store.SECTION, section);
            }
            Map<String, List<Integer>> roles = (Map<String, List<Integer>>) rec.get("roles");
            if (roles != null) {
                for (Map.Entry<String, List<Integer>> role : roles.entrySet()) {
                    for (int person : role.getValue()) {
                        reference(element, role.getKey(), Store.PERSON, person);
                    }
                }
            }
        }
        else if (pObject.getObjectType() == Store.POOL) {
            element.addAttribute(new Attribute("kind", rec.s("kind")));
            field(element, "name", rec.s("name"));
            reference(element, "section", Store.SECTION, rec.i("section"));
        }
        else {
            throw new IllegalArgumentException("Objects of type " + type + " are not exported");
        }
        return element;
    }

    private static Element field(Element pParent, String pName, Object pValue) {
        Element field = new Element("field", NAMESPACE);
        field.addAttribute(new Attribute("name", pName));
        if (pValue instanceof Link) {
            field.appendChild(((Link) pValue).getHref());
        }
        else if (pValue != null) {
            field.appendChild(pValue.toString());
        }
        pParent.appendChild(field);
        return field;
    }

    private static void externalId(Element pElement, int pType, int pId) {
        Rec rec = Store.get().require(pType, pId);
        ExternalId id = new ExternalId(Store.get().require(Store.PUBLICATION, rec.i("pub")).s("name"), String.valueOf(pId));
        pElement.addAttribute(new Attribute("source", id.getSource()));
        pElement.addAttribute(new Attribute("sourceid", id.getSourceId()));
        if (pType == Store.SECTION && rec.s("uniqueName") != null) {
            pElement.addAttribute(new Attribute("uniquename", rec.s("uniqueName")));
        }
        else if (pType == Store.PERSON && rec.s("userName") != null) {
            pElement.addAttribute(new Attribute("username", rec.s("userName")));
        }
    }

    private static void reference(Element pParent, String pRelation, int pType, int pId) {
        Element reference = new Element("reference", NAMESPACE);
        reference.addAttribute(new Attribute("rel", pRelation));
        externalId(reference, pType, pId);
        pParent.appendChild(reference);
    }

    /** The fields of the article whose values are links to stored binary data. */
    protected List<Field> findBinaryFields(Article pArticle) {
        List<Field> result = new ArrayList<Field>();
        Map<String, Object> fields = (Map<String, Object>) Store.get().require(Store.ARTICLE, pArticle.getId()).get("fields");
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            if (field.getValue() instanceof Link) {
                result.add(new Field(field.getKey()));
            }
        }
        return result;
    }

    public Storage getStorage() {
        return mStorage;
    }

    public void setStorage(Storage pStorage) {
        mStorage = pStorage;
    }

    public void setObjectLoader(ObjectLoader pObjectLoader) {
        mObjectLoader = pObjectLoader;
    }

    public void setTypeManager(TypeManager pTypeManager) {
        mTypeManager = pTypeManager;
    }

    public void setExporterFactory(ExporterFactory pExporterFactory) {
        mExporterFactory = pExporterFactory;
    }
}
