/*
 * Integration tests that drive the running web application over HTTP through one logged-on
 * administrator client and check the HTML that comes back from the services page and the tag
 * structure pages. Each tag structure test makes its own structure through create, whose
 * identifier comes from the nanosecond clock, so repeated runs don't collide with the duplicate
 * check. The tests follow the page flow: a create answers with the list, and a delete first shows
 * a confirmation and removes only on a confirmed post. An import shows a form, and a multipart
 * post with a file adds the tags.
 */
package neo.phoenix.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import neo.phoenix.it.WebClient;

import org.junit.Test;

/** The services page and the tag structures: list, create, delete, import. */
public class AdminIT
{
    /**
     * Parameter name that the Struts html cancel tag submits; when a post carries it, the action
     * treats the request as cancelled.
     */
    private static final String CANCEL = "org.apache.struts.taglib.html.CANCEL";

    private final WebClient client;

    public AdminIT() throws Exception
    {
        // JUnit 4 builds a new instance for each test method, so each test logs on with a session
        // of its own.
        client = WebClient.logon("demo_admin", "admin");
    }

    /** Creates a tag structure with a unique identifier and returns its scheme. */
    private String create(String name) throws Exception
    {
        // The application shows the structure as "tag:" plus this id, so the scheme returned is
        // the id with that prefix, and substring(4) later cuts it back to the bare id.
        String id = "it" + System.nanoTime();
        String list = client.post("/admin/createTagStructure.do", "identifier", id, "name", name, "description", "").body();
        assertTrue(list, list.contains("<h1>Tag structures</h1>") && list.contains("<td>tag:" + id + "</td>"));
        return "tag:" + id;
    }

    @Test
    public void servicesShowEachBusWithTheStateOfItsServices() throws Exception
    {
        String page = client.get("/admin/services.do").body();
        // Each bus is a heading with its name and its path, and the root bus shows its path as /.
        assertTrue(page, page.contains("<h2>Global bus (/)</h2>") && page.contains("<h2>Content caches (/neo/io/content/cache)</h2>"));
        assertTrue(page.contains("<td>/neo/io/content/cache/SectionCache</td>") && page.contains("<td>neo.util.cache.Cache</td>"));
        // Both icons must appear, so the page has at least one running service and one idle
        // service.
        assertTrue(page.contains("/admin/images/running.png") && page.contains("/admin/images/idle.png"));
        assertTrue(page, page.contains("The service is currently running on 'localhost'")
                         && page.contains("If 'localhost' goes down, the service will automatically try to start itself every 1 minute(s)."));
        // The idle icon must also be served, not just referenced.
        assertEquals(200, client.get("/admin/images/idle.png").status());
    }

    @Test
    public void createValidatesIdentifierAndNameAndRefusesADuplicate() throws Exception
    {
        String scheme = create("Created");
        assertTrue(client.get("/admin/tagStructures.do").body().contains("<td>" + scheme + "</td>"));
        // The identifier "9 bad" is rejected, and the empty name fails on its own, with both
        // messages on one page.
        String page = client.post("/admin/createTagStructure.do", "identifier", "9 bad", "name", "").body();
        assertTrue(page, page.contains("Invalid tag structure identifier: 9 bad") && page.contains("Name is required."));
        // The bare id just created is posted again, so this request must hit the duplicate check
        // and name the full scheme.
        page = client.post("/admin/createTagStructure.do", "identifier", scheme.substring(4), "name", "Again").body();
        assertTrue(page, page.contains("The tag structure could not be created: The tag structure '" + scheme + "' already exists"));
    }

    @Test
    public void deleteAsksForConfirmationAndCanBeCancelled() throws Exception
    {
        String scheme = create("To delete");
        String confirm = client.post("/admin/deleteTagStructure.do", "identifier", scheme).body();
        assertTrue(confirm, confirm.contains("Delete the tag structure To delete with its 0 tags?"));
        // Cancelling leaves the structure in place, so the answer still names the scheme.
        assertTrue(client.post("/admin/deleteTagStructure.do", "identifier", scheme, CANCEL, "Cancel").body().contains(scheme));
        String list = client.post("/admin/deleteTagStructure.do", "identifier", scheme, "confirmed", "true").body();
        assertTrue(list, list.contains("<h1>Tag structures</h1>") && !list.contains(scheme));
        // Deletion is accepted only by POST, and a GET gets the method-not-allowed message.
        assertTrue(client.get("/admin/deleteTagStructure.do?identifier=tag:x").body().contains("The request method is not allowed"));
        assertTrue(client.post("/admin/deleteTagStructure.do", "identifier", "9 x").body().contains("Invalid tag structure identifier: 9 x: hubba"));
    }

    @Test
    public void importAddsTheTagsOfAFile() throws Exception
    {
        String scheme = create("Imported");
        assertTrue(client.get("/admin/importTags.do?identifier=" + scheme).body().contains("<h1>Import tags into " + scheme + "</h1>"));
        // The two lines give three tags, Sport with Football and Tennis beneath it, which the
        // count of 3 below checks.
        Path file = Files.writeString(Files.createTempFile("tags", ".txt"), "Sport/Football\nSport/Tennis\n");
        String page = client.postMultipart("/admin/importTags.do", "identifier", scheme, "import", "true", "file", file).body();
        assertTrue(page, page.contains("3 tags imported into Imported."));
        page = client.post("/admin/deleteTagStructure.do", "identifier", scheme).body();
        // The delete confirmation also reports the tag count, and without the confirmed field
        // nothing is deleted.
        assertTrue(page, page.contains("with its 3 tags?"));
        page = client.postMultipart("/admin/importTags.do", "identifier", scheme, "import", "true").body();
        assertTrue(page, page.contains("file is required."));
        // A line with an empty segment between two slashes must make the import fail with the
        // file's name in the message.
        Files.writeString(file, "Sport//Golf\n");
        page = client.postMultipart("/admin/importTags.do", "identifier", scheme, "import", "true", "file", file).body();
        assertTrue(page, page.contains("The import of " + file.getFileName() + " failed"));
        // A cancelled multipart import returns to the list of tag structures.
        assertTrue(client.postMultipart("/admin/importTags.do", "identifier", scheme, CANCEL, "Cancel").body()
                   .contains("<h1>Tag structures</h1>"));
        Files.delete(file);
    }
}
