/*
 * Exercises publication administration end to end over HTTP. Resources are staged by multipart
 * upload into the logged-on session, then used by insert, update resources and the other actions.
 * Results are checked both in the returned HTML and through the resource and section parameter
 * servlets, which are called with java.net.http and no session. Each created publication gets a
 * name from System.nanoTime in base 36, so runs against the same server do not collide. Several
 * tests also post to actions after a publication is gone and expect the database error page.
 */
package neo.phoenix.publication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import neo.phoenix.it.WebClient;

import org.junit.Test;

/** Publications: staged resources, create, update resources, delete, field indexer, layouts, friends; the servlets. */
public class PublicationIT
{
    /**
     * One section layout and one article layout; "front" is the name the layout tests later look
     * for, and create stages this together with the types because insert demands both.
     */
    private static final String LAYOUT = "<layouts><layout name=\"front\" type=\"section\"/><layout name=\"story\" type=\"article\"/></layouts>";
    private static final String TYPES = "<types><type name=\"story\"/></types>";
    /**
     * An import document with one section whose directory name is "imported" and which declares
     * imported.param=yes, read back later through the declared parameters servlet.
     */
    private static final String CONTENT = "<drasatia xmlns=\"http://xmlns.drasatia.com/2009/import\" version=\"2.0\">"
        + "<section source=\"setup\" sourceid=\"1\"><field name=\"name\">Imported</field><field name=\"uniqueName\">imported</field>"
        + "<field name=\"directoryName\">imported</field><field name=\"priority\">3</field><field name=\"state\">1</field>"
        + "<parameter name=\"imported.param\">yes</parameter></section></drasatia>";

    private static Path file(byte[] content) throws Exception
    {
        // Each upload gets its own temporary file, marked for deletion when the JVM exits;
        // Files.write returns that same path.
        Path file = Files.createTempFile("resource", ".xml");
        file.toFile().deleteOnExit();
        return Files.write(file, content);
    }

    private static String stage(WebClient client, String action, String type, String content) throws Exception
    {
        // The type field names the resource slot the file fills, and the response is the staging
        // page listing every staged resource with its validity.
        return client.postMultipart(action, "resourceFile", file(content.getBytes()), "type", type).body();
    }

    /** Creates a publication (administrator password "secret") as the logged-on user. */
    private static String create(WebClient client) throws Exception
    {
        // Base 36 keeps the name short and lowercase; a nanoTime of 36, for example, gives "p10".
        String name = "p" + Long.toString(System.nanoTime(), 36);
        // Layout and types are staged just before the insert because the insert form reports them
        // missing otherwise, as the create test checks.
        stage(client, "/publication/upload.do", "/drasatia/layout", LAYOUT);
        stage(client, "/publication/upload.do", "/drasatia/article-type", TYPES);
        String page = insert(client, name, "Demo Publishing", "secret", "secret");
        assertTrue(page, page.contains("Publication " + name + " created."));
        return name;
    }

    private static String insert(WebClient client, String name, String publisher, String password, String again)
        throws Exception
    {
        // Password and confirmation are separate fields so that a mismatch can be tested.
        return client.post("/publication/insert.do", "name", name, "publisherName", publisher,
                           "adminPassword", password, "adminPasswordConfirm", again).body();
    }

    private static String idOf(WebClient client, String name) throws Exception
    {
        String page = client.get("/publication/showPublications.do").body();
        // Matches the id cell that sits directly before the name cell, so the id belongs to that
        // publication's row.
        Matcher row = Pattern.compile("<td>(\\d+)</td>\\s*<td>" + name + "</td>").matcher(page);
        assertTrue(page, row.find());
        return row.group(1);
    }

    private static HttpResponse<String> send(String method, String path, String body) throws Exception
    {
        // A new HttpClient per call carries no cookies, so the servlets are reached without a
        // logon; the string body is sent with every method, including GET.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(WebClient.BASE + path))
            .method(method, HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void stagedResourcesAreListedWithTheirValidityAndCanBeRemoved() throws Exception
    {
        WebClient client = WebClient.logon("demo_admin", "admin");
        stage(client, "/publication/upload.do", "/drasatia/layout", LAYOUT);
        // The second file is staged under a different type, so both entries are listed, the second
        // marked not valid with a message.
        String page = stage(client, "/publication/upload.do", "/drasatia/article-type", "not xml");
        assertTrue(page, page.matches("(?s).*<td>/drasatia/layout</td>.*?<td>valid</td>.*"));
        assertTrue(page.matches("(?s).*<td>/drasatia/article-type</td>.*?<td>not valid</td>.*is not valid.*"));
        // The resource parameter is the staged path exactly as it is listed.
        page = client.get("/publication/removeResource.do?resource=/drasatia/article-type").body();
        assertFalse(page.contains("<td>/drasatia/article-type</td>"));
        assertTrue(page.contains("<td>/drasatia/layout</td>"));

        // Builds a small web archive in memory: resources for the publication and general
        // resources sit under META-INF paths, and web.xml is an empty entry.
        ByteArrayOutputStream war = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(war))
        {
            zip.putNextEntry(new ZipEntry("META-INF/drasatia/publication-resources/drasatia/article-type"));
            zip.write(TYPES.getBytes());
            zip.putNextEntry(new ZipEntry("META-INF/drasatia/resources/drasatia/content"));
            zip.write(CONTENT.getBytes());
            zip.putNextEntry(new ZipEntry("WEB-INF/web.xml"));
        }
        // Type "webapp" makes the upload unpack the archive and stage its entries by their paths
        // inside it; try-with-resources above has already closed the zip, so its central directory
        // is in the bytes.
        page = client.postMultipart("/publication/upload.do", "resourceFile", file(war.toByteArray()), "type", "webapp").body();
        assertTrue(page, page.contains("<td>META-INF/drasatia/publication-resources/drasatia/article-type</td>"));
        assertTrue(page.contains("<td>META-INF/drasatia/resources/drasatia/content</td>"));
        assertFalse("the archive replaces what was staged", page.contains("<td>/drasatia/layout</td>"));
        // Collects the directories named after this session's id that the first archive upload
        // created in the working directory.
        File[] own = new File(".").listFiles((d, n) -> n.startsWith("node0"));
        // A second session uploads the same archive; the first session's directories must still be
        // there afterwards.
        WebClient.logon("demo_admin", "admin").postMultipart("/publication/upload.do", "resourceFile", file(war.toByteArray()), "type", "webapp");
        assertTrue(own.length > 0);
        for (File dir : own)
        {
            assertTrue("another session's archive leaves this one's files", dir.isDirectory());
        }
        // the upload makes <session id>/drasatia in the working directory for the archive's files
        for (File dir : new File(".").listFiles((d, n) -> n.startsWith("node0")))
        {
            // The inner directory is deleted before its parent because File.delete removes only
            // empty directories and reports failure rather than throwing.
            new File(dir, "drasatia").delete();
            dir.delete();
        }
    }

    @Test
    public void createChecksItsFieldsAndTheEngineRefusesATakenName() throws Exception
    {
        WebClient client = WebClient.logon("demo_admin", "admin");
        // A name with a space, an empty publisher and mismatched passwords, posted with nothing
        // staged in this fresh session, bring out every field error at once.
        String page = insert(client, "a b", "", "one", "two");
        assertTrue(page, page.contains("<h1>New publication</h1>") && page.contains("Invalid character \" \" (name)."));
        assertTrue(page.contains("The passwords do not match."));
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one equals the
        // number of occurrences: three error lists give four pieces and 3.
        assertEquals("publisher, layout and types", 3,
                     page.split("<ul class=\"errors\"><li>This field must be filled in.</li></ul>", -1).length - 1);
        stage(client, "/publication/upload.do", "/drasatia/layout", LAYOUT);
        stage(client, "/publication/upload.do", "/drasatia/article-type", TYPES);
        // The form now validates, so the refusal of the name "demo", which is already taken, comes
        // from the engine as a database error.
        page = insert(client, "demo", "Demo Publishing", "secret", "secret");
        assertTrue(page, page.contains("Database error") && page.contains("A publication named demo exists already"));
        String name = "p" + Long.toString(System.nanoTime(), 36);
        stage(client, "/publication/upload.do", "/drasatia/layout", LAYOUT);
        // Types that are not XML pass the form check but make the create fail in the engine.
        stage(client, "/publication/upload.do", "/drasatia/article-type", "not xml");
        assertTrue(insert(client, name, "Demo Publishing", "secret", "secret").contains("Database error"));
        assertFalse("a failed create leaves no publication", client.get("/publication/showPublications.do").body().contains(name));
    }

    @Test
    public void aCreatedPublicationGetsItsSectionParametersAndContentAndItsAdministratorLogsOn() throws Exception
    {
        WebClient client = WebClient.logon("demo_admin", "admin");
        // Staged before the create, so the create writes these parameters and the imported content
        // into the new publication.
        stage(client, "/publication/upload.do", "/0/drasatia/section-parameter", "site.color=blue\n");
        stage(client, "/publication/upload.do", "/drasatia/content", CONTENT);
        String name = create(client);
        idOf(client, name);
        // The create sets up an administrator named <name>_admin with the password given on
        // insert.
        WebClient admin = WebClient.logon(name + "_admin", "secret");
        String menu = admin.get("/mainMenu.do").body();
        assertTrue(menu, menu.contains("publication " + name + "."));
        // The link to the publication's sections is taken from the administrator's main menu
        // instead of a built URL.
        Matcher sections = Pattern.compile("href=\"([^\"]*)\">Sections of this publication").matcher(menu);
        assertTrue(sections.find());
        String root = admin.get(sections.group(1)).body();
        // The root section is named after the publication and uses the staged "front" layout.
        assertTrue(root, root.contains("<h1>Section " + name) && root.contains("\"front\" selected"));
        assertTrue(send("GET", "/section-parameters/" + name, "").body().contains("site.color=blue"));
        String imported = "";
        // The imported parameter is polled up to 50 times with 100 ms pauses, about five seconds;
        // the sleep sits in the update clause, so it runs only after a read that did not yet show
        // the parameter.
        for (int i = 0; i < 50 && !imported.contains("imported.param=yes"); i++, Thread.sleep(100))
        {
            imported = send("GET", "/declared-section-parameters/" + name + "/imported", "").body();
        }
        assertTrue(imported, imported.contains("imported.param=yes"));
    }

    @Test
    public void updateResourcesFieldIndexerAndDeleteWorkOnTheSelectedPublications() throws Exception
    {
        WebClient client = WebClient.logon("demo_admin", "admin");
        String name = create(client);
        String id = idOf(client, name);
        // Staged through the update upload, the replacement layout declares only "wide";
        // updateResources writes the valid staged resources into the selected publications.
        stage(client, "/publication/uploadForUpdate.do", "/drasatia/layout", "<layouts><layout name=\"wide\" type=\"section\"/></layouts>");
        String page = client.post("/publication/updateResources.do", "selected(" + id + ")", "on").body();
        assertTrue(page, page.contains("The valid staged resources were written"));
        // The resources servlet shows that the written layout replaced the stored one.
        assertTrue(send("GET", "/resources/" + name + "/drasatia/layout", "").body().contains("wide"));
        page = client.post("/publication/runFieldIndexer.do", "selected(" + id + ")", "on").body();
        assertTrue(page, page.contains("Publication " + name + " updated."));
        page = client.post("/publication/delete.do", "selected(" + id + ")", "on").body();
        assertTrue(page, page.contains("Publication " + id + " deleted.") && !page.contains("<td>" + name + "</td>"));
        // With the publication deleted, each action on its id must return to the list with a
        // database error rather than fail silently.
        for (String action : new String[] {"updateResources", "runFieldIndexer", "delete"})
        {
            page = client.post("/publication/" + action + ".do", "selected(" + id + ")", "on").body();
            assertTrue(action, page.contains("<h1>Publications</h1>") && page.contains("Database error"));
        }
        // Delete accepts only POST; a GET is answered with status 405.
        assertEquals(405, client.get("/publication/delete.do").status());
    }

    @Test
    public void layoutsAreRescannedAndThePublicationStored() throws Exception
    {
        String name = create(WebClient.logon("demo_admin", "admin"));
        WebClient admin = WebClient.logon(name + "_admin", "secret");
        String page = admin.get("/publication/populate.do").body();
        assertTrue(page, page.contains("Section layouts: front </p>"));
        // Replaces the stored layout directly through the servlet with one naming "wide" instead
        // of "front".
        send("PUT", "/resources/" + name + "/drasatia/layout", LAYOUT.replace("front", "wide"));
        page = admin.post("/publication/importLayouts.do").body();
        // The rescan lists "front wide", so the layout stored earlier is kept and the new one
        // added.
        assertTrue(page, page.contains("Section layouts: front wide </p>"));
        // The publication id is read from the hidden field of the form that importLayouts returns.
        Matcher id = Pattern.compile("name=\"id\" value=\"(\\d+)\"").matcher(page);
        assertTrue(id.find());
        assertTrue(admin.post("/publication/store.do", "id", id.group(1)).body().contains("Publication " + id.group(1) + " stored."));
        // An id of 0 names no publication and leads to the error page.
        assertTrue(admin.post("/publication/store.do", "id", "0").body().contains("<h1>Error</h1>"));
    }

    @Test
    public void friendlyPublicationsAreAddedAndRemoved() throws Exception
    {
        WebClient client = WebClient.logon("demo_admin", "admin");
        String name = create(client);
        String friend = create(client);
        String friendId = idOf(client, friend);
        WebClient admin = WebClient.logon(name + "_admin", "secret");
        String page = admin.get("/publication/showFriendly.do").body();
        // The second publication is offered as a friend by its checkbox.
        assertTrue(page, page.contains("name=\"selected(" + friendId + ")\""));
        // Posting "success" with the friend ticked stores it; its row then carries a hidden pubId
        // that deleteFriendly needs.
        page = admin.post("/publication/storeFriendly.do", "selected(" + friendId + ")", "on", "submitButton", "success").body();
        Matcher row = Pattern.compile("<td>" + friendId + "</td>\\s*<td>" + friend + "</td>.*?name=\"pubId\" value=\"(\\d+)\"",
                                      Pattern.DOTALL).matcher(page);
        assertTrue(page, row.find());
        page = admin.post("/publication/deleteFriendly.do", "pubId", row.group(1), "friendlyId", friendId).body();
        assertFalse(page, page.contains("<td>" + friend + "</td>"));
        // The friend is deleted by the main administrator while the publication's own
        // administrator still holds the earlier ids.
        client.post("/publication/delete.do", "selected(" + friendId + ")", "on");
        page = admin.post("/publication/storeFriendly.do", "selected(" + friendId + ")", "on", "submitButton", "success").body();
        assertTrue("a publication deleted meanwhile", page.contains("Database error"));
        assertTrue(admin.post("/publication/deleteFriendly.do", "pubId", row.group(1), "friendlyId", friendId).body().contains("Database error"));
        // Cancel stores nothing and returns to the main menu.
        assertTrue(admin.post("/publication/storeFriendly.do", "submitButton", "cancel").body().contains("<h1>Main menu</h1>"));
    }

    @Test
    public void theExternalUsersModeOfThePersonSearchToggles() throws Exception
    {
        WebClient client = WebClient.logon("eva", "eva");
        // Each post switches the mode, so two posts bring it back to off.
        assertTrue(client.get("/publication/showExternalUsersMode.do").body().contains("mode: off</p>"));
        assertTrue(client.post("/publication/switchExternalUsersMode.do").body().contains("mode: on</p>"));
        assertTrue(client.post("/publication/switchExternalUsersMode.do").body().contains("mode: off</p>"));
    }

    @Test
    public void resourcesServletListsGetsAndPutsResources() throws Exception
    {
        String name = create(WebClient.logon("demo_admin", "admin"));
        HttpResponse<String> list = send("GET", "/resources/" + name, "");
        // The listing gives one resource path per line, each ending in a newline; only the two
        // resources staged by create are present.
        assertEquals("/drasatia/article-type\n/drasatia/layout\n", list.body());
        HttpResponse<String> layout = send("GET", "/resources/" + name + "/drasatia/layout", "");
        assertEquals(LAYOUT, layout.body());
        assertEquals("text/xml", layout.headers().firstValue("Content-Type").orElse(""));
        // PUT can add a resource under a new path, which GET then returns as written.
        assertEquals(200, send("PUT", "/resources/" + name + "/extra", "x=y").statusCode());
        assertEquals("x=y", send("GET", "/resources/" + name + "/extra", "").body());
        // A missing resource and a missing publication both give 404, while PUT on the publication
        // itself gives 405.
        assertEquals(404, send("GET", "/resources/" + name + "/missing", "").statusCode());
        assertEquals(404, send("GET", "/resources/nosuchpublication", "").statusCode());
        assertEquals(405, send("PUT", "/resources/" + name, "").statusCode());
    }

    @Test
    public void sectionParameterServletsReadAndChangeTheDeclaredParameters() throws Exception
    {
        String name = create(WebClient.logon("demo_admin", "admin"));
        // The section path follows the publication name; without one the URL names the root
        // section.
        String root = "/declared-section-parameters/" + name;
        String incoming = "/declared-section-parameters/" + name + "/incoming";
        assertEquals(200, send("PUT", root, "site.title=Root\nsite.color=red\n").statusCode());
        assertEquals(200, send("PUT", incoming, "site.color=green\nold=1\n").statusCode());
        // POST adds to the declared set rather than replacing it, since old=1 from the PUT is
        // still there afterwards.
        assertEquals(200, send("POST", incoming, "local=yes\n").statusCode());
        String all = send("GET", "/section-parameters/" + name + "/incoming", "").body();
        // The effective set includes the root's title along with the section's own values.
        assertTrue(all, all.contains("site.title=Root") && all.contains("site.color=green") && all.contains("old=1"));
        String declared = send("GET", incoming, "").body();
        // The declared set holds only the section's own entries, none from the root.
        assertTrue(declared, declared.contains("local=yes") && !declared.contains("site.title"));
        String inherited = send("GET", "/inherited-section-parameters/" + name + "/incoming", "").body();
        // The inherited set holds the root's entries and none of the section's own.
        assertTrue(inherited, inherited.contains("site.title=Root") && !inherited.contains("local"));
        assertEquals(200, send("DELETE", incoming, "").statusCode());
        // After DELETE no key=value line remains in the declared set.
        assertFalse(send("GET", incoming, "").body().contains("="));
        assertEquals(404, send("GET", "/section-parameters/" + name + "/nosuchsection", "").statusCode());
        assertEquals(404, send("PUT", "/declared-section-parameters/nosuchpublication", "a=b").statusCode());
    }
}
