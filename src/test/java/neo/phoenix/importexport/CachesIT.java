/*
 * Integration tests of two cache pages, each test with a fresh administrator logon: clearing every
 * cache after a confirmation, and the cache invalidation wizard. The wizard is driven by posting
 * the answers given so far plus one more field at each step: what, then depth, then ids and an SQL
 * query whose single id column adds to the ids.
 */
package neo.phoenix.importexport;

import static org.junit.Assert.assertTrue;

import neo.phoenix.it.WebClient;

import org.junit.Test;

/** Clearing all caches and the cache invalidation wizard. */
public class CachesIT
{
    private static final String INVALIDATION = "/publication/cacheInvalidation.do";

    @Test
    public void clearAllCachesIsConfirmedThenFlushesEachCacheWithItsSize() throws Exception
    {
        WebClient client = WebClient.logon("demo_admin", "admin");
        // A GET only shows the confirmation form, and Cancel leads back to the main menu without
        // clearing.
        assertTrue(client.get("/publication/clearAllCaches.do").body().contains("name=\"cancel\""));
        assertTrue(client.post("/publication/clearAllCaches.do", "cancel", "Cancel").body().contains("<h1>Main menu</h1>"));
        // A page visit before clearing, so the publication cache has entries to count.
        client.get("/publication/showCreateOrSelectUser.do");
        String cleared = client.post("/publication/clearAllCaches.do", "confirm", "Clear").body();
        // A cache with entries reports a positive count, and an empty one reports "was empty"; a
        // second clear right after finds the publication cache empty.
        assertTrue(cleared, cleared.matches("(?s).*Cache /neo/io/content/cache/PublicationCache cleared: [1-9]\\d* objects removed.*"));
        assertTrue(cleared.contains("Cache /neo/io/content/cache/JspCache was empty."));
        cleared = client.post("/publication/clearAllCaches.do", "confirm", "Clear").body();
        assertTrue(cleared, cleared.contains("Cache /neo/io/content/cache/PublicationCache was empty."));
    }

    @Test
    public void theInvalidationWizardAsksStepByStepAndSendsTheIdsOfTheQuery() throws Exception
    {
        WebClient client = WebClient.logon("demo_admin", "admin");
        assertTrue(client.get(INVALIDATION).body().contains("name=\"what\""));
        assertTrue(client.post(INVALIDATION, "what", "article").body().contains("name=\"depth\""));
        assertTrue(client.post(INVALIDATION, "what", "article", "depth", "object").body().contains("name=\"sql\""));
        String sql = "SELECT id FROM article WHERE title = 'Harbour opens'";
        String page = client.post(INVALIDATION, "what", "article", "depth", "object", "ids", "4", "sql", sql).body();
        // With ids of 4 and a query that gives one id, the wizard asks for confirmation.
        assertTrue(page, page.contains("The query gave 1 ids.") && page.contains("name=\"confirm\""));
        // Without typed ids, the page lists only the query's id.
        assertTrue(client.post(INVALIDATION, "what", "article", "depth", "object", "sql", sql).body().matches("(?s).*Ids: \\d+</p>.*"));
        page = client.post(INVALIDATION, "what", "article", "depth", "object", "ids", "4", "sql", sql, "confirm", "Invalidate").body();
        // The ids sent are the query's id followed by the typed 4.
        assertTrue(page, page.contains("<h1>Cache invalidation sent</h1>") && page.matches("(?s).*for the ids\\s+\\d+, 4.*"));
    }

    @Test
    public void aBadQueryShowsItsError() throws Exception
    {
        WebClient client = WebClient.logon("demo_admin", "admin");
        // Three bad queries: more than one column, no rows, and an unknown table; each message is
        // shown with the SQL field again, so the step can be retried.
        String[][] cases = {{"SELECT id, title FROM article", "Result column contained more than one column!"},
            {"SELECT id FROM article WHERE title = 'no such title'", "SQL query gave 0 results."},
            {"SELECT id FROM nowhere", "Error: Table \"NOWHERE\" not found"}};
        for (String[] c : cases)
        {
            // ids is empty, so only the query can supply ids.
            String page = client.post(INVALIDATION, "what", "article", "depth", "object", "ids", "", "sql", c[0]).body();
            assertTrue(page, page.contains(c[1]) && page.contains("name=\"sql\""));
        }
    }
}
