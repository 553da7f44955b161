/*
 * Drives the profile administration pages over HTTP as a logged-on administrator and checks the
 * HTML that comes back. Searches first fetch the search parameters page and build the posted form
 * from it. The article id of a result row is read from that row's selection checkbox and posted
 * back to the ban, pardon, password reset and delete actions. The icon test reads raw image bodies
 * rather than HTML.
 */
package neo.phoenix.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import neo.phoenix.it.WebClient;

import org.junit.Test;

/** The profile search, the actions on selected profiles and the article type icons. */
public class ProfileIT
{
    /** Searches through the page's own form as a browser posts it (no type ticked), newest or oldest first. */
    private static String search(WebClient client, String word, String descending) throws Exception
    {
        // The fetched page supplies the form that WebClient.form fills in, so the post carries the
        // same fields a browser would send.
        String page = client.get("/profile/searchParameters.do").body();
        return client.post("/profile/search.do", WebClient.form(page, "searchWord", word, "descending", descending,
                                                                 "submitButton", "Search")).body();
    }

    private static String search(WebClient client, String word) throws Exception
    {
        // Newest first: descending goes as the string "true", the way the form submits it.
        return search(client, word, "true");
    }

    /** The article id of the profile whose person has that user name, from the results page. */
    private static String articleOf(String page, String userName)
    {
        // Captures the digits of a selected(...) checkbox followed by the user name cell with no
        // <tr> in between, so the id and the name come from the same row; DOTALL lets the gap span
        // line breaks.
        Matcher row = Pattern.compile("name=\"selected\\((\\d+)\\)\"(?:(?!<tr>).)*<td>" + userName + "</td>",
                                      Pattern.DOTALL).matcher(page);
        // Passing the page as the message prints the whole HTML when no row matches.
        assertTrue(page, row.find());
        return row.group(1);
    }

    @Test
    public void searchFindsProfilesByWordAndResetClearsTheResults() throws Exception
    {
        WebClient client = WebClient.logon("demo_admin", "admin");
        String all = search(client, "*");
        // With "*" every profile is listed and newest comes first, so the cleo cell must be
        // present and come before the anna cell.
        assertTrue(all, 0 <= all.indexOf("<td>cleo</td>") && all.indexOf("<td>cleo</td>") < all.indexOf("<td>anna</td>"));
        String oldest = search(client, "*", "false");
        // Ascending order must put the same two rows the other way round.
        assertTrue(oldest, 0 <= oldest.indexOf("<td>anna</td>") && oldest.indexOf("<td>anna</td>") < oldest.indexOf("<td>cleo</td>"));
        String anna = search(client, "Andersen");
        assertTrue(anna.contains("<td>anna</td>"));
        assertFalse(anna.contains("<td>cleo</td>"));
        // Reset returns the page with its results cleared, so no result row is left.
        assertFalse(client.get("/profile/reset.do").body().contains("<td>anna</td>"));
    }

    @Test
    public void banPardonResetPasswordAndDeleteReportWhatTheyDid() throws Exception
    {
        WebClient client = WebClient.logon("demo_admin", "admin");
        String anna = articleOf(search(client, "anna"), "anna");
        // A real id and an id expected not to exist are posted together, and the page reports each
        // under its own outcome; the two spaces after each colon are part of the expected text.
        String page = client.post("/profile/ban.do", "selected(" + anna + ")", "on", "selected(999999)", "on").body();
        assertTrue(page, page.contains("Banned:  " + anna) && page.contains("Not banned:  999999"));
        // A banned profile shows a cell ending in "banned" in later searches, and the pardon below
        // must remove it.
        assertTrue(search(client, "anna").contains("banned</td>"));
        page = client.post("/profile/pardon.do", "selected(" + anna + ")", "on").body();
        assertTrue(page.contains("Pardoned:  " + anna));
        assertFalse(search(client, "anna").contains("banned</td>"));

        String cleo = articleOf(search(client, "cleo"), "cleo");
        assertTrue(client.post("/profile/resetPassword.do", "selected(" + cleo + ")", "on").body()
                   .contains("Password reset:  " + cleo));
        // A new WebClient has no session, so the logon is tried from scratch with the password
        // that was in use before the reset.
        String refused = new WebClient().post("/logon.do", "userId", "cleo", "password", "cleo",
                                              "submitButton", "Log on").body();
        assertTrue("the old password no longer works", refused.contains("Log on failed"));

        String bob = articleOf(search(client, "bob"), "bob");
        // Deletion is checked twice: once in the action's report and once by the row no longer
        // being found.
        assertTrue(client.post("/profile/delete.do", "selected(" + bob + ")", "on").body().contains("Deleted:  " + bob));
        assertFalse(search(client, "bob").contains("<td>bob</td>"));
    }

    @Test
    public void articleTypeIconsFallBackToThePlaceholders() throws Exception
    {
        WebClient client = WebClient.logon("demo_admin", "admin");
        String storyBig = client.get("/articleTypeIcon?articleType=story&size=big").body();
        String fallbackBig = client.get("/articleTypeIcon?articleType=picture&size=BIG").body();
        assertTrue(storyBig.contains("PNG") && fallbackBig.contains("PNG"));
        // In a PNG the 8 signature bytes, the 4 byte chunk length and the 4 byte "IHDR" type come
        // before the big-endian width, so index 19 holds the width for any icon narrower than 256
        // pixels.
        assertEquals("the story's own 48 pixel icon", 48, storyBig.charAt(19));
        assertEquals("the 32 pixel placeholder", 32, fallbackBig.charAt(19));
        assertTrue(client.get("/articleTypeIcon?articleType=story&size=small").body().contains("PNG"));
        // Without a size the fallback for a type with no icon of its own is a GIF, recognised by
        // its header text.
        assertTrue(client.get("/articleTypeIcon?articleType=picture").body().startsWith("GIF89a"));
    }
}
