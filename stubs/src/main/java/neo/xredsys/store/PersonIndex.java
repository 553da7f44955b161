// Stand-in for the content engine's API: the engine's search index of persons, kept in Solr.
package neo.xredsys.store;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.impl.HttpSolrServer;
import org.apache.solr.common.SolrInputDocument;

/**
 * Adds, replaces and removes the Solr document of each person the store writes or deletes. The
 * Solr core's URL is the system property solr.url; without it nothing is indexed.
 */
class PersonIndex {
    private static final Logger LOGGER = Logger.getLogger(PersonIndex.class);
    static final String CONTENT_TYPE = "com.drasatia.person";

    private final SolrServer mServer;

    PersonIndex() {
        String url = System.getProperty("solr.url");
        mServer = url == null ? null : new HttpSolrServer(url);
        if (url == null) {
            LOGGER.warn("System property solr.url is not set: persons are not indexed");
        }
    }

    private SolrInputDocument document(Store pStore, Rec pPerson) {
        SolrInputDocument doc = new SolrInputDocument();
        doc.addField("id", "person:" + pPerson.i("id"));
        doc.addField("objectid", String.valueOf(pPerson.i("id")));
        doc.addField("publication", pStore.require(Store.PUBLICATION, pPerson.i("pub")).s("name"));
        doc.addField("contenttype", CONTENT_TYPE);
        Date modified = (Date) pPerson.get("modified");
        doc.addField("lastmodifieddate", modified == null ? new Date() : modified);
        for (String field : new String[] {"firstName", "surName", "userName", "email"}) {
            if (pPerson.s(field) != null && pPerson.s(field).length() > 0) {
                doc.addField("text", pPerson.s(field));
            }
        }
        return doc;
    }

    void index(Store pStore, Rec pPerson) {
        if (mServer != null) {
            try {
                mServer.add(document(pStore, pPerson));
                mServer.commit();
            }
            catch (Exception e) {
                LOGGER.error("Could not index person " + pPerson.i("id"), e);
            }
        }
    }

    void remove(int pPersonId) {
        if (mServer != null) {
            try {
                mServer.deleteById("person:" + pPersonId);
                mServer.commit();
            }
            catch (Exception e) {
                LOGGER.error("Could not remove person " + pPersonId + " from the index", e);
            }
        }
    }

    /**
     * Replaces the index by the store's persons: at once when Solr answers, else in the background
     * once it does (it may start after the engine).
     */
    void reindexAll(final Store pStore) {
        if (mServer == null || reindexed(pStore)) {
            return;
        }
        Thread thread = new Thread("person-reindex") {
            public void run() {
                for (int attempt = 0; attempt < 600; attempt++) {
                    try {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e) {
                        return;
                    }
                    if (reindexed(pStore)) {
                        return;
                    }
                }
                LOGGER.error("Solr did not answer: persons are not indexed");
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    private boolean reindexed(Store pStore) {
        try {
            List<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
            synchronized (pStore) {
                for (Rec person : pStore.find(Store.PERSON, p -> true)) {
                    docs.add(document(pStore, person));
                }
                mServer.deleteByQuery("contenttype:\"" + CONTENT_TYPE + "\"");
                if (!docs.isEmpty()) {
                    mServer.add(docs);
                }
                mServer.commit();
            }
            LOGGER.info("Indexed " + docs.size() + " persons");
            return true;
        }
        catch (Exception e) {
            LOGGER.debug("Solr is not ready yet: " + e);
            return false;
        }
    }
}
