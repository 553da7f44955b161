// Stand-in for the content engine's API: exports objects through its export configurations.
package com.drasatia.syndication.xml;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import neo.xredsys.api.Article;
import neo.xredsys.api.EventManager;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.IOObjectImpl;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Pool;
import neo.xredsys.api.Section;
import neo.xredsys.store.Store;

public class ExportManager {
    private final Map<String, ExportConfiguration> mConfigurations = new LinkedHashMap<String, ExportConfiguration>();
    private EventManager mEventManager;
    private ObjectLoader mObjectLoader;

    public void setEventManager(EventManager pEventManager) {
        mEventManager = pEventManager;
    }

    public void setObjectLoader(ObjectLoader pObjectLoader) {
        mObjectLoader = pObjectLoader;
    }

    public void addConfiguration(String pName, ExportConfiguration pConfiguration) {
        mConfigurations.put(pName, pConfiguration);
    }

    /**
     * Hands the object to the writer of every enabled configuration that exports its publication,
     * type and section. A staged article goes as its published variant unless staged content is
     * exported, and not at all if it was never published.
     */
    public void exportObject(IOObject pObject) throws IOException, ExportException {
        for (ExportConfiguration config : mConfigurations.values()) {
            IOObject object = pObject;
            if (object instanceof Article && ((Article) object).isStaged() && !config.isExportStaged()) {
                object = ((Article) object).getPublishedVariant();
            }
            if (object == null || !config.isEnabled()
                || config.getPublicationId() > 0 && object.getOwnerPublicationId() != config.getPublicationId()
                || !config.exportsType(IOObjectImpl.objectTypeAsString(object.getObjectType()))
                || !config.exportsSection(sectionName(object))) {
                continue;
            }
            config.getExportWriter().write(object, config);
        }
    }

    private static String sectionName(IOObject pObject) {
        if (pObject instanceof Section) {
            return ((Section) pObject).getUniqueName();
        }
        if (pObject instanceof Article) {
            return ((Article) pObject).getHomeSection().getUniqueName();
        }
        if (pObject instanceof Pool) {
            return Store.get().require(Store.SECTION, Store.get().require(Store.POOL, pObject.getId()).i("section")).s("uniqueName");
        }
        return null;
    }
}
