/*
 * Integration tests of XML import, XML export and relation resolving: imports run in the sports
 * publication, exports mostly in the demo publication. An import writes a generated file into the
 * engine's import directory, posts only its file name, and then polls the import page until the
 * background run has ended. Every imported object uses SRC as its source and in its unique names,
 * so objects from different runs never match. An export posts the choices once to reach the
 * confirm page, then confirms, and reads the files it lists from the chosen temp directory.
 */
package neo.phoenix.importexport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import neo.phoenix.it.WebClient;

import org.junit.Test;

/** XML import into sports (sections of the test's own), export into temp directories, and unresolved relations. */
public class ImportExportIT
{
    /**
     * Static, so every test in one run shares this source; the tests tell their objects apart by
     * sourceid, 1 to 6.
     */
    private static final String SRC = "it" + Long.toString(System.nanoTime(), 36);
    /**
     * Taken from the engine.meta.dir property, or else a folder under the temp directory; it must
     * be where the server reads imports, since only file names are posted.
     */
    private static final Path IMPORT = Path.of(System.getProperty("engine.meta.dir",
        System.getProperty("java.io.tmpdir") + "/engine-meta"), "sports", "import");

    @Test
    public void anImportRunsInTheBackgroundAndItsObjectsCanThenBeExported() throws Exception
    {
        WebClient sports = WebClient.logon("sports_admin", "admin");
        // A section with sourceid 1, and an article with sourceid 2 whose home-section reference
        // points to that section by source and sourceid.
        String status = importXml(sports, section("1", null) + "<article source=\"" + SRC + "\" sourceid=\"2\" type=\"story\">"
            + field("title", "Story of " + SRC) + "<reference rel=\"home-section\" source=\"" + SRC + "\" sourceid=\"1\"/></article>");
        // The two objects are the section and the article.
        assertTrue(status, status.contains("Objects imported: 2.") && status.contains("Failed: 0."));

        Path dir = Files.createTempDirectory("it-export");
        // The section is chosen by its unique name SRC-1, and groupBy writes one file per object
        // type, numbered in order.
        String done = export(sports, dir, "sectionIds", SRC + "-1", "sections", "on", "articles", "on", "groupBy", "on");
        assertTrue(done, done.contains("<li>000001_migration_section.xml</li>") && done.contains("<li>000002_migration_article.xml</li>"));
        assertTrue(Files.readString(dir.resolve("000001_migration_section.xml")).contains("uniquename=\"" + SRC + "-1\""));
        assertTrue(Files.readString(dir.resolve("000002_migration_article.xml")).contains("Story of " + SRC));
    }

    @Test
    public void anImportNeedsAnExistingFileAndCanBeStopped() throws Exception
    {
        WebClient sports = WebClient.logon("sports_admin", "admin");
        // An empty file name and a missing file are reported before any import starts.
        assertTrue(postImport(sports, "").contains("The field filename is empty."));
        assertTrue(postImport(sports, "/no/such/file.xml").contains("The file /no/such/file.xml does not exist."));
        Path outside = Files.writeString(Files.createTempFile("it-import", ".xml"), "<drasatia/>");
        // A path outside the import directory counts as missing even though the file exists.
        assertTrue("only the import directory is read", postImport(sports, outside.toString()).contains("does not exist."));
        // A valid import is started and stopped at once; the page reports the stop, and after
        // waiting the import is no longer running.
        postImport(sports, file(section("3", null)));
        String stopped = sports.post("/publication/stopXmlImport.do").body();
        assertTrue(stopped, stopped.contains("Stopped: true."));
        assertTrue(waitForImport(sports).contains("Running: false."));
    }

    @Test
    public void exportWritesTheChosenObjectsGroupedAndSplit() throws Exception
    {
        WebClient demo = WebClient.logon("demo_admin", "admin");
        // The News section's id is read from the chooser's result text "News (id)".
        Matcher news = Pattern.compile("News \\((\\d+)\\)").matcher(demo.post("/section/chooseDispatch.do", "validateInput",
            "chooser", "searchString", "News", "submitButton", "action:/section/search.do").body());
        assertTrue(news.find());
        // A new child section of News, so the export can be checked for a subsection made here.
        demo.post("/section/newDispatch.do", WebClient.form(demo.get("/section/newSection.do?id=" + news.group(1)).body(),
            "name", "Nameless " + SRC, "directoryName", "nameless", "priority", "1", "state", "1", "submitButton", "save"));
        Path dir = Files.createTempDirectory("it-export");
        // nosuch is unknown and goes to the error file, includeChilds pulls in subsections, and
        // with a limit of 2 the sections are split over two files.
        String done = export(demo, dir, "sectionIds", "nosuch, news", "includeChilds", "on", "sections", "on", "articles", "on",
                             "contentTypes", "story,,profile", "pools", "on", "groupBy", "on", "maxNumberOfObjects", "2");
        assertTrue(done, done.contains("<li>000001_migration_section.xml</li><li>000002_migration_section.xml</li>"));
        Matcher files = Pattern.compile("<li>(\\d+_migration_\\w+\\.xml)</li>").matcher(done);
        StringBuilder all = new StringBuilder();
        while (files.find())
        {
            all.append(Files.readString(dir.resolve(files.group(1))));
        }
        // The files are joined so the checks can search all of them at once.
        assertTrue(all.toString(), all.indexOf("uniquename=\"news-world\"") > 0 && all.indexOf("Harbour opens") > 0
                   && all.indexOf("Top news") > 0 && all.indexOf("Nameless " + SRC) > 0);
        // An unknown section is reported in a separate Export_errors_ file in the target
        // directory.
        assertTrue(Files.readString(Files.list(dir).filter(f -> f.toString().contains("Export_errors_")).findAny().get())
                   .contains("No section nosuch in the publication."));
        Path without = Files.createTempDirectory("it-export");
        // Without groupBy the output is in 000001_migration.xml, and without includeChilds the
        // subsection news-world stays out.
        export(demo, without, "sectionIds", "news", "sections", "on", "maxNumberOfObjects", "0");
        assertFalse("subsections only when ticked", Files.readString(without.resolve("000001_migration.xml")).contains("news-world"));
    }

    @Test
    public void exportShowsWhatIsWrongWithTheChoices() throws Exception
    {
        WebClient demo = WebClient.logon("demo_admin", "admin");
        // Each bad choice adds its own message, and all show together: publication 0, a relative
        // directory, a from-date after the to-date, and nothing ticked to export.
        String page = demo.post("/publication/runExport.do", "confirmed", "", "publicationId", "0", "directoryName", "relative/dir",
                                "fromDate", "2024-02-01", "fromTime", "10:00", "toDate", "2024-01-01", "toTime", "10:00").body();
        for (String error : new String[] {"Please choose a publication.", "The target directory must be an absolute path.",
            "The dates are not correct", "Please choose what to export."})
        {
            assertTrue(error, page.contains(error));
        }
        // An unknown publication and an empty directory each get their own message.
        page = demo.post("/publication/runExport.do", "confirmed", "", "publicationId", "999", "directoryName", "",
                         "fromDate", "", "sections", "on").body();
        assertTrue(page, page.contains("Publication 999 does not exist.") && page.contains("Please give a target directory."));
        Path file = Files.createTempFile("it-export", ".txt");
        // A directory under an existing regular file can't be created, and the export reports
        // that.
        page = export(demo, file.resolve("sub"), "sections", "on");
        assertTrue(page, page.contains("The directory " + file.resolve("sub") + " could not be created."));
    }

    @Test
    public void resolvingRelationsCanBeCancelledAndListsWhatIsStillUnresolved() throws Exception
    {
        WebClient sports = WebClient.logon("sports_admin", "admin");
        importXml(sports, section("4", "5") + section("6", ""));
        assertTrue(sports.get("/publication/resolveAllRelations.do").body().contains("name=\"cancel\""));
        assertTrue(sports.post("/publication/resolveAllRelations.do", "cancel", "Cancel").body().contains("<h1>Main menu</h1>"));
        String result = sports.post("/publication/resolveAllRelations.do", "confirm", "Resolve").body();
        assertTrue(result, result.contains("Relation still unresolved: " + SRC + " 5"));
        assertTrue(result, result.contains("Relation still unresolved: external://" + SRC + "/ "));
        // Importing section 5 afterwards lets the next resolve link section 4 to it.
        importXml(sports, section("5", null));
        result = sports.post("/publication/resolveAllRelations.do", "confirm", "Resolve").body();
        assertTrue(result, result.contains("Relation resolved: " + SRC + " 5"));
    }

    private static String export(WebClient client, Path dir, String... choices) throws Exception
    {
        // The publication id is read from the text of the export page.
        Matcher id = Pattern.compile("has the\\s+id (\\d+)\\.").matcher(client.get("/publication/export.do").body());
        assertTrue(id.find());
        // An empty confirmed makes the first post check the choices and show the confirm page; the
        // second post sends only confirmed=yes, so it runs on the choices the server kept from the
        // first.
        String[] form = {"confirmed", "", "publicationId", id.group(1), "directoryName", dir.toString()};
        // The fixed fields come first, then the caller's name/value pairs, in one array.
        String[] post = new String[form.length + choices.length];
        System.arraycopy(form, 0, post, 0, form.length);
        System.arraycopy(choices, 0, post, form.length, choices.length);
        assertTrue(client.post("/publication/runExport.do", post).body().contains("<h1>XML export: confirm</h1>"));
        return client.post("/publication/runExport.do", "confirmed", "yes").body();
    }

    private static String importXml(WebClient client, String objects) throws Exception
    {
        // The import page answers at once with its Last import section while the run goes on in
        // the background.
        assertTrue(postImport(client, file(objects)).contains("<h2>Last import</h2>"));
        return waitForImport(client);
    }

    private static String postImport(WebClient client, String file) throws Exception
    {
        // The first section offered on the import page becomes the default section.
        Matcher section = Pattern.compile("<option value=\"(\\d+)\"").matcher(client.get("/publication/showXmlImport.do").body());
        assertTrue(section.find());
        return client.post("/publication/xmlImport.do", "validateButton", "import", "validateField", "filename",
                           "validateInput", "/importexport/xmlImport.jsp", "submitButton", "import", "filename", file,
                           "defaultSection", section.group(1)).body();
    }

    /** Waits until the import has ended: it is not running and has left its closing message. */
    private static String waitForImport(WebClient client) throws Exception
    {
        // At most 100 polls 100 ms apart, about 10 seconds, before giving up.
        for (int i = 0; i < 100; i++)
        {
            String page = client.get("/publication/showXmlImport.do").body();
            // Running: false alone is not enough; the message list after the Failed count must
            // also be there.
            if (page.contains("Running: false.") && page.matches("(?s).*Failed: \\d+\\.</p>\\s*<ul><li>.*"))
            {
                return page;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the import did not end");
    }

    private static String file(String objects) throws Exception
    {
        // createDirectories makes the import directory if it is missing, and only the file name is
        // returned because the server resolves it against that directory.
        Path file = Files.createTempFile(Files.createDirectories(IMPORT), "it-import", ".xml");
        Files.writeString(file, "<drasatia xmlns=\"http://xmlns.drasatia.com/2009/import\" version=\"2.0\">" + objects + "</drasatia>");
        return file.getFileName().toString();
    }

    private static String section(String id, String parentId)
    {
        // A null parentId leaves out the parent reference, while an empty one still writes it with
        // an empty sourceid.
        return "<section source=\"" + SRC + "\" sourceid=\"" + id + "\">" + field("name", "Section " + id)
            + field("uniqueName", SRC + "-" + id) + field("directoryName", SRC + id) + field("priority", "1")
            + field("state", "1") + (parentId == null ? "" : "<reference rel=\"parent\" source=\"" + SRC
            + "\" sourceid=\"" + parentId + "\"/>") + "</section>";
    }

    private static String field(String name, String value)
    {
        // The value is inserted unescaped, so it must not contain XML markup characters.
        return "<field name=\"" + name + "\">" + value + "</field>";
    }
}
