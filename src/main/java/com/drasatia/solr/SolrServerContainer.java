package com.drasatia.solr;

import java.net.URI;

import neo.nursery.NurseryService;

import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.impl.HttpSolrServer;

public class SolrServerContainer implements NurseryService {

    private HttpSolrServer mSolrServer;

    private URI mBaseURL;

    /**
     * @return the solr base URL associated with this {@link SolrServerContainer}.
     */
    public final URI getBaseURL() {
        return mBaseURL;
    }

    /**
     * @param pBaseURL the solr base URL to use when creating a new solr server
     *            {@link java.net.HttpURLConnection}. This should be:
     *            <ul>
     *            <li>On the form <code>http://127.0.0.1:8080/solr/&lt;core/&gt;</code></li>
     *            <li>Not end with <code>/select</code>.</li>
     *            </ul>
     */
    public final void setBaseURL(URI pBaseURL) {
        mBaseURL = pBaseURL.toString().endsWith("select") ? pBaseURL.resolve("./")
                : pBaseURL;
    }

    @Override
    public void doStartService() throws Exception {
        // The client is built once from the base URL at start, so the URL must be set before
        // starting. Later changes take effect only after a restart.
        mSolrServer = new HttpSolrServer(mBaseURL.toString());
    }

    @Override
    public void doStopService() {
        // The client and its connections are shut down; getSolrServer returns null until the
        // service is started again.
        if (mSolrServer != null) {
            mSolrServer.shutdown();
        }
        mSolrServer = null;
    }

    /**
     * @return the {@link SolrServer} associated with this {@link SolrServerContainer}.
     */
    public SolrServer getSolrServer() {
        return mSolrServer;
    }
}
