/*
 * Drives the publication user screens over HTTP. One test creates a fresh user as an admin, grants
 * and then narrows publication roles, and checks those roles on the admin's views and on the
 * user's own main menu. The other test posts bad input and expects each validation message. The
 * access helper cuts the Access line out of a main menu, so role checks compare the text the
 * logged-on user sees. Later steps reuse ids scraped from earlier pages, so the order of requests
 * within a test matters.
 */
package neo.phoenix.importexport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import neo.phoenix.it.WebClient;

import org.junit.Test;

/** Creating or selecting a user, then giving them reader and editor roles per publication. */
public class UserRoleIT
{
    /**
     * The same action creates a user when newUser is true and selects an existing one when it is
     * false.
     */
    private static final String CREATE = "/publication/createOrSelectUser.do";

    @Test
    public void aNewUserGetsRolesThatShowOnTheirPersonEditorAndAfterTheirLogon() throws Exception
    {
        // The publication id is read from the option list rather than fixed, so the test follows
        // whatever id the sports publication has on this server.
        WebClient admin = WebClient.logon("sports_admin", "admin");
        Matcher sports = Pattern.compile("<option value=\"(\\d+)\">sports</option>")
            .matcher(admin.get("/publication/showCreateOrSelectUser.do").body());
        assertTrue(sports.find());
        // A base-36 nanoTime gives a suffix that differs per run, so repeated runs against one
        // server do not collide on the user name; for example, a nanoTime of 35 gives "itz".
        String user = "it" + Long.toString(System.nanoTime(), 36);
        String page = admin.post(CREATE, "newUser", "true", "userName", user, "password", "pw", "confirmPassword", "pw",
                                 "firstName", "Ida", "lastName", "Tester", "homePublication", sports.group(1)).body();
        assertTrue(page, page.contains("User " + user + " created."));
        // Role rows are indexed publicationRoles[n]. This finds the n whose hidden publicationId
        // equals the sports id, and the prefix built from it addresses both checkboxes of that
        // row.
        Matcher row = Pattern.compile("name=\"publicationRoles\\[(\\d+)\\]\\.publicationId\" value=\"" + sports.group(1) + "\"").matcher(page);
        assertTrue(row.find());
        String roles = "publicationRoles[" + row.group(1) + "].";
        // Only ticked boxes are posted, so sending read and write as "on" grants both; the result
        // table must list sports, reader and editor in that order.
        page = admin.post("/publication/userRole.do", "userName", user, roles + "read", "on", roles + "write", "on").body();
        assertTrue(page, page.matches("(?s).*<td>sports</td>\\s*<td>reader</td>\\s*<td>editor</td>.*"));
        // A fresh logon is used so the menu reflects the stored roles.
        assertTrue(access(WebClient.logon(user, "pw")).matches("(?s).*editor.*reader.*"));
        // The person id is taken from the selected(id: checkbox name in the search result row of
        // the new user.
        Matcher id = Pattern.compile("selected\\((\\d+):")
            .matcher(admin.post("/person/search.do", "searchWord", user, "submitButton", "Search").body());
        assertTrue(id.find());
        page = admin.get("/person/view.do?id=" + id.group(1)).body();
        // Publication roles must show as checked global role boxes on the person page, while a
        // role never granted stays unchecked.
        assertTrue(page, page.contains("name=\"globalRole(reader)\" value=\"on\" checked")
            && page.contains("name=\"globalRole(editor)\" value=\"on\" checked"));
        assertFalse(page.contains("name=\"globalRole(journalist)\" value=\"on\" checked"));

        // Selecting the existing user reloads the stored roles, so the write box of the same row
        // must come back ticked.
        page = admin.post(CREATE, "newUser", "false", "oldUserName", user).body();
        assertTrue(page, page.contains("name=\"" + roles + "write\" value=\"on\" checked=\"checked\""));
        // This session opens while the user still holds editor, before the next post revokes it,
        // so the last step can check a session that outlives the change.
        WebClient ida = WebClient.logon(user, "pw");
        // Leaving write out of the post clears it and keeps only reader.
        admin.post("/publication/userRole.do", "userName", user, roles + "read", "on");
        String access = access(WebClient.logon(user, "pw"));
        assertTrue(access, access.contains("reader") && !access.contains("editor"));
        Matcher root = Pattern.compile("getSection.do\\?id=(\\d+)").matcher(ida.get("/mainMenu.do").body());
        assertTrue(root.find());
        // The section insert is the request after which the older session's Access line must show
        // the narrowed roles.
        ida.post("/section/insertSection.do", "parentId", root.group(1), "name", user, "state", "1", "submitButton", "save");
        access = access(ida);
        assertTrue("a refresh drops the rights of a revoked role: " + access, access.contains("reader") && !access.contains("editor"));
    }

    @Test
    public void creatingOrSelectingAUserChecksTheInput() throws Exception
    {
        WebClient admin = WebClient.logon("demo_admin", "admin");
        // One post triggers four errors: a taken name, mismatched passwords, missing name fields
        // and a publication id that does not exist.
        String page = admin.post(CREATE, "newUser", "true", "userName", "eva", "password", "a", "confirmPassword", "b",
                                 "homePublication", "99999").body();
        for (String error : new String[] {"The user name is taken by another user.", "The passwords do not match.",
            "This field is required.", "No such publication."})
        {
            assertTrue(error, page.contains(error));
        }
        // An unknown old user name and an empty one give different messages.
        assertTrue(admin.post(CREATE, "newUser", "false", "oldUserName", "nobody-here").body().contains("No such user."));
        assertTrue(admin.post(CREATE, "newUser", "false", "oldUserName", "").body().contains("This field is required."));
        page = admin.post("/publication/userRole.do", "userName", "nobody-here").body();
        assertTrue(page, page.contains("No such user."));
        // Storing roles for an unknown user must not report success.
        assertFalse(page.contains("<h1>Publication roles stored</h1>"));
    }

    /**
     * Returns the text from "Access:" up to the next </p> on the client's main menu; if the page
     * has no "Access:", indexOf gives -1, substring throws, and the test fails.
     */
    private static String access(WebClient client) throws Exception
    {
        String menu = client.get("/mainMenu.do").body();
        return menu.substring(menu.indexOf("Access:"), menu.indexOf("</p>", menu.indexOf("Access:")));
    }
}
