/*
 * Checks the logon life cycle through WebClient sessions against seeded users. A good logon shows
 * the main menu, bad input returns to the logon page, and a second logon of the same user can be
 * cancelled or can take over the first session. Logoff ends the session, preference and
 * session-attribute actions echo their values, and a failing action renders the error page. The
 * last test follows every main menu link as an admin. Each test opens its own clients, so no
 * session is shared between tests.
 */
package neo.phoenix.logon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import neo.phoenix.it.WebClient;

import org.junit.Test;

/** Logon, logoff, the main menu, preferences and the error page, as a browser uses them. */
public class LogonIT
{
    /**
     * A page with this heading means the request was sent back to the logon page.
     */
    private static final String LOGON_PAGE = "<h1>Log on</h1>";

    @Test
    public void logonShowsTheMainMenuWithUserAndPublication() throws Exception
    {
        WebClient.Response menu = WebClient.logon("eva", "eva").get("/mainMenu.do");
        assertTrue(menu.body(), menu.body().contains("Logged on as Eva Editor"));
        assertTrue(menu.body().contains("publication demo"));
        assertTrue(menu.body().contains("editor"));
        // Each of these screen paths must appear on the menu of this user.
        for (String screen : new String[] {"/person/searchParameters.do", "/userGroup/searchParameters.do",
            "/section/getSection.do", "/publication/export.do", "/profile/searchParameters.do",
            "/admin/services.do", "/admin/tagStructures.do", "/publication/clearAllCaches.do"})
        {
            assertTrue(screen, menu.body().contains(screen));
        }
    }

    @Test
    public void logonRejectsMissingAndWrongCredentials() throws Exception
    {
        WebClient client = new WebClient();
        // Unlike WebClient.logon, these posts send no hijackSession field.
        String empty = client.post("/logon.do", "userId", "", "password", "", "submitButton", "Log on").body();
        assertTrue(empty, empty.contains("Please enter a user name.") && empty.contains("Please enter a password."));
        String wrong = client.post("/logon.do", "userId", "eva", "password", "nope", "submitButton", "Log on").body();
        assertTrue(wrong, wrong.contains("Log on failed"));
        // After both failures the client still has no session, so the menu request lands on the
        // logon page.
        assertTrue(client.get("/mainMenu.do").body().contains(LOGON_PAGE));
    }

    @Test
    public void secondLogonOffersToTakeOverTheFirst() throws Exception
    {
        // Both sessions of the same user are opened through logon. The first then posts the logon
        // form again without hijackSession, which must offer the takeover choice and list the
        // user.
        WebClient first = WebClient.logon("walter", "walter"), beside = WebClient.logon("walter", "walter");
        String offer = first.post("/logon.do", "userId", "walter", "password", "walter", "submitButton", "Log on").body();
        assertTrue(offer, offer.contains("You are already logged on") && offer.contains("<td>walter</td>"));
        // Choosing logon on the offer page leads to the logon page.
        assertTrue(first.post("/logonChoice.do", "submitButton", "logon").body().contains(LOGON_PAGE));
        assertTrue("a cancelled logon leaves the browser logged off", first.get("/mainMenu.do").body().contains(LOGON_PAGE));
        WebClient second = new WebClient();
        // With hijackSession true, a fresh browser takes over the session, after which the beside
        // session is sent back to the logon page.
        String taken = second.post("/logon.do", "userId", "walter", "password", "walter", "submitButton", "logon",
                                   "hijackSession", "true").body();
        assertTrue(taken, taken.contains("Logged on as Walter"));
        assertTrue(beside.get("/mainMenu.do").body().contains(LOGON_PAGE));
        // A repeat logon from the browser that already holds the session must go straight to the
        // menu instead of showing the offer.
        String again = second.post("/logon.do", "userId", "walter", "password", "walter", "submitButton", "Log on").body();
        assertTrue("a second logon from the same browser offers no dead logon", again.contains("Logged on as Walter"));
    }

    @Test
    public void logoffEndsTheSession() throws Exception
    {
        WebClient client = WebClient.logon("eva", "eva");
        assertTrue(client.get("/logoff.do").body().contains(LOGON_PAGE));
        assertTrue(client.get("/mainMenu.do").body().contains(LOGON_PAGE));
    }

    @Test
    public void preferencesKeepLanguageSettingsAndSessionAttributes() throws Exception
    {
        WebClient client = WebClient.logon("eva", "eva");
        assertTrue(client.get("/forward.do?forward=preferences").body().contains("<h1>Preferences</h1>"));
        // With persistent true, the page must show the locale both as current and as kept.
        String page = client.post("/setLanguage.do", "locale", "nb_NO", "persistent", "true").body();
        assertTrue(page, page.contains("Current language:") && page.contains("nb_NO") && page.contains("(kept: nb_NO)"));
        page = client.post("/setLanguage.do", "language", "sv").body();
        // The regex needs whitespace after sv, so a longer language code would not match.
        assertTrue(page, page.contains("<h1>Preferences</h1>") && page.matches("(?s).*Current language:\\s*sv\\s.*"));
        // value is posted twice, and both values must come back joined by a space.
        page = client.post("/setSettings.do", "key", "drasatia-section-expandedNodes", "value", "12", "value", "17").body();
        assertTrue(page, page.contains("12 17"));
        page = client.post("/setSessionAttribute.do", "attribute", "drasatia-personSearch-currentPage", "value", "20").body();
        assertTrue(page, page.contains("Now: 20"));
        // After clearing, the attribute's value is no longer shown.
        page = client.get("/clearSessionAttribute.do?attribute=drasatia-personSearch-currentPage").body();
        assertFalse(page, page.contains("Now: 20"));
    }

    @Test
    public void anActionWithoutLogonShowsTheLogonPage() throws Exception
    {
        assertTrue(new WebClient().get("/preferences.do").body().contains(LOGON_PAGE));
    }

    @Test
    public void anInternalErrorShowsItsMessage() throws Exception
    {
        // The key field is left out, and the error page must still come back with status 200.
        WebClient.Response error = WebClient.logon("eva", "eva").post("/setSettings.do", "value", "1");
        assertEquals(200, error.status());
        assertTrue(error.body(), error.body().contains("<h1>Error</h1>") && error.body().contains("Error: "));
    }

    @Test
    public void everyLinkOfTheMainMenuOpensItsScreen() throws Exception
    {
        WebClient admin = WebClient.logon("demo_admin", "admin");
        // Every href on the admin menu is followed in page order.
        Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(admin.get("/mainMenu.do").body());
        int followed = 0;
        while (link.find())
        {
            // Links in HTML carry &amp; between query parameters; decoding it sends the query as a
            // browser would.
            String path = link.group(1).replace("&amp;", "&");
            // Logoff is skipped so the session survives the crawl, and it is called once at the
            // end.
            if (!path.equals("/logoff.do"))
            {
                WebClient.Response page = admin.get(path);
                assertEquals(path, 200, page.status());
                // Each screen must have a heading and must be neither the error page nor the logon
                // page.
                assertTrue(path + ": " + page.body(), page.body().contains("<h1>") && !page.body().contains("<h1>Error</h1>")
                    && !page.body().contains(LOGON_PAGE));
                followed++;
            }
        }
        // Requiring more than twenty followed links keeps a menu that has lost most of its links
        // from passing.
        assertTrue(followed > 20);
        admin.get("/logoff.do");
    }
}
