// Stand-in for the content engine's API: one export of an export manager: what is exported, where, by which writer.
package com.drasatia.syndication.xml;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.List;

import neo.xredsys.api.ObjectLoader;

import org.xml.sax.EntityResolver;

/**
 * Object types are "article", "section", "pool" or "*"; sections are unique names or "*" (an
 * object's section is the section itself, an article's home section or a pool's section).
 */
public class ExportConfiguration {
    private String mName;
    private boolean mEnabled = true;
    private int mPublicationId = -1;
    private List<String> mObjectTypes = Arrays.asList("*");
    private List<String> mSections = Arrays.asList("*");
    private boolean mExportStaged;
    private String mExportTarget;
    private URI mExportURI;
    private ExportWriter mExportWriter;
    private ObjectLoader mObjectLoader;
    private ExportTransformer mTransformer;
    private EntityResolver mEntityResolver;
    private String mTemplateDirectory;
    private boolean mCache;
    private boolean mDisableEvents;
    private boolean mImport;
    private boolean mIncludeReferredObjects;
    private boolean mPreview;

    /** Checks that the export has a writer and a target, and creates a target directory that is missing. */
    public void doStartService() throws Exception {
        if (mExportWriter == null || mExportTarget == null) {
            throw new IllegalStateException("Export " + mName + " needs a writer and a target");
        }
        mExportURI = new URI(mExportTarget);
        if ("file".equals(mExportURI.getScheme())) {
            new File(mExportURI).mkdirs();
        }
    }

    public URI getExportURI() {
        return mExportURI != null ? mExportURI : URI.create(mExportTarget);
    }

    public void setExportTarget(String pURI) {
        mExportTarget = pURI;
        mExportURI = null;
    }

    public ExportWriter getExportWriter() {
        return mExportWriter;
    }

    public void setExportWriter(ExportWriter pWriter) {
        mExportWriter = pWriter;
    }

    public int getPublicationId() {
        return mPublicationId;
    }

    public void setPublicationId(int pPublicationId) {
        mPublicationId = pPublicationId;
    }

    public void setName(String pName) {
        mName = pName;
    }

    public void setEnabled(boolean pEnabled) {
        mEnabled = pEnabled;
    }

    public void setObjectTypes(String[] pObjectTypes) {
        mObjectTypes = Arrays.asList(pObjectTypes);
    }

    public void setSections(String[] pSections) {
        mSections = Arrays.asList(pSections);
    }

    public void setExportStaged(boolean pExportStaged) {
        mExportStaged = pExportStaged;
    }

    public void setObjectLoader(ObjectLoader pObjectLoader) {
        mObjectLoader = pObjectLoader;
    }

    public void setTransformer(ExportTransformer pTransformer) {
        mTransformer = pTransformer;
    }

    public void setEntityResolver(EntityResolver pEntityResolver) {
        mEntityResolver = pEntityResolver;
    }

    public void setTemplateDirectory(String pTemplateDirectory) {
        mTemplateDirectory = pTemplateDirectory;
    }

    public void setCache(boolean pCache) {
        mCache = pCache;
    }

    public void setDisableEvents(boolean pDisableEvents) {
        mDisableEvents = pDisableEvents;
    }

    public void setImport(boolean pImport) {
        mImport = pImport;
    }

    public void setIncludeReferredObjects(boolean pIncludeReferredObjects) {
        mIncludeReferredObjects = pIncludeReferredObjects;
    }

    public void setPreview(boolean pPreview) {
        mPreview = pPreview;
    }

    boolean isEnabled() {
        return mEnabled;
    }

    boolean isExportStaged() {
        return mExportStaged;
    }

    boolean exportsType(String pType) {
        return mObjectTypes.contains("*") || mObjectTypes.contains(pType);
    }

    boolean exportsSection(String pUniqueName) {
        return mSections.contains("*") || mSections.contains(pUniqueName);
    }
}
