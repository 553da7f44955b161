/*
 * Walks the section screens as a browser would, posting the name/value pairs the HTML forms send
 * and reading ids back from the returned pages with regular expressions. Each test instance logs
 * on as the administrator when it is constructed and tags its sections with a nanoTime suffix.
 * Forms are built by overriding entries of a base pair list. Flows that leave a form for a
 * sub-screen, such as the chooser or the person and group searches, carry the parentWorkItemId
 * taken from the page so the result returns to that form. Locking is checked by having a second
 * user open a section before the administrator changes it.
 */
package neo.phoenix.section;

import static neo.phoenix.it.WebClient.form;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import neo.phoenix.it.WebClient;

import org.junit.Test;

/** The section screens: tree chooser, editor, create, delete and the section jobs, as a browser uses them. */
public class SectionIT
{
    /**
     * Flat name/value pairs in form order: the validateField entries list the fields the save
     * button validates, and the rest are default values; name, parentId and validateInput are left
     * to the caller.
     */
    private static final String[] FORM = {"validateButton", "save", "validateField", "name", "validateField", "uniqueName",
        "validateField", "directoryName", "validateField", "url", "validateField", "parentId", "validateField", "priority",
        "validateField", "agreementInfo", "uniqueName", "", "directoryName", "dir", "url", "", "sectionLayout", "section",
        "articleLayout", "story", "state", "1", "priority", "1", "submitButton", "save"};
    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own suffix and its
     * own logged-on session.
     */
    private final String u = Long.toString(System.nanoTime());
    private final WebClient admin = logon("demo_admin", "admin");

    private static WebClient logon(String user, String password)
    {
        // Field initialisers cannot throw checked exceptions, so the exception from
        // WebClient.logon is wrapped.
        try {
            return WebClient.logon(user, password);
        }
        catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The base pairs with each name of the overrides set to its value (validateField may be added). */
    private static String[] with(String[] base, String... over)
    {
        List<String> pairs = new ArrayList<String>(Arrays.asList(base));
        // For each override pair, every existing pair of that name is removed and the new pair is
        // appended; for example with({"a","1","b","2"}, "a","3") gives {"b","2","a","3"}.
        for (int i = 0; i < over.length; i += 2) {
            // j visits names only, at even indexes; validateField overrides skip the removal so
            // that several of them can coexist, adding one more field to validate.
            for (int j = 0; j < pairs.size() && !over[i].equals("validateField"); j += 2) {
                if (pairs.get(j).equals(over[i])) {
                    pairs.subList(j, j + 2).clear();
                    // After a pair is removed the next one moves into slot j, so j steps back to
                    // check that slot again.
                    j -= 2;
                }
            }
            pairs.add(over[i]);
            pairs.add(over[i + 1]);
        }
        return pairs.toArray(new String[0]);
    }

    private static String find(String page, String regex)
    {
        // Only the first match and its first group are used; when nothing matches, the message
        // prints the regex and the whole page.
        Matcher m = Pattern.compile(regex).matcher(page);
        assertTrue(regex + " in " + page, m.find());
        return m.group(1);
    }

    private static void has(String page, String... texts)
    {
        for (String text : texts) {
            assertTrue(text + " in " + page, page.contains(text));
        }
    }

    private String post(String path, String... pairs) throws Exception
    {
        return admin.post(path, pairs).body();
    }

    private String get(String path) throws Exception
    {
        return admin.get(path).body();
    }

    private String root() throws Exception
    {
        // The first getSection link on the main menu is taken as the root section's id.
        return find(get("/mainMenu.do"), "getSection.do\\?id=(\\d+)");
    }

    /** Creates a section through the new-section page and returns its id. */
    private String create(String parent, String name, String... over) throws Exception
    {
        // The inner with puts the caller's overrides over the new-section fields, and the outer
        // one puts the result over FORM, so the caller's values take precedence over both.
        String page = post("/section/newDispatch.do", with(FORM, with(new String[] {"validateInput", "new",
            "parentId", parent, "name", name}, over)));
        // The id comes from the link whose text is exactly the name, which the unique suffix keeps
        // distinct.
        return find(page, "getSection.do\\?id=(\\d+)\">" + name + "<");
    }

    /** The id the section search gives for a name. */
    private static String search(WebClient client, String name) throws Exception
    {
        // A search through the chooser lists hits as "name (id)", and the id of the first hit is
        // returned.
        return find(client.post("/section/chooseDispatch.do", "validateInput", "chooser", "searchString", name,
                                "submitButton", "action:/section/search.do").body(), name + " \\((\\d+)\\)</li>");
    }

    @Test
    public void chooserHandsTheChosenSectionToTheNewSection() throws Exception
    {
        String root = root();
        // Pressing chooseParent leaves the new-section form for the section chooser.
        String page = post("/section/newDispatch.do", with(FORM, "validateInput", "new", "parentId", root, "name", "x",
                                                           "submitButton", "chooseParent"));
        has(page, "<h1>Choose sections</h1>", "Demo (" + root + ")", "Incoming (");
        assertFalse("the system section is hidden", page.contains("System ("));
        // This work item ties the chooser to the waiting new-section form; the chooser posts below
        // all carry it.
        String item = find(page, "name=\"parentWorkItemId\" value=\"(\\d+)\"");
        String news = find(page, "News \\((\\d+)\\)");
        // Listing the root in expandedNodes keeps it open across the chooser posts.
        String[] chooser = {"validateInput", "chooser", "parentWorkItemId", item, "expandedNodes", root, "searchString", ""};
        // Expanding the News node brings its child Local into view.
        page = post("/section/chooseDispatch.do", with(chooser, "submitButton", "action:/section/expandNode.do?_treeNode=" + news));
        String local = find(page, "Local \\((\\d+)\\)");
        // A wildcard search lists sections whose names contain the letters between the stars.
        page = post("/section/chooseDispatch.do", with(chooser, "searchString", "*orl*", "submitButton", "action:/section/search.do"));
        has(page, "World (");
        // A section id that is not a number is rejected with a message.
        has(post("/section/chooseDispatch.do", with(chooser, "sectionId", "abc", "submitButton", "action:/section/search.do")),
            "The id must be a number.");
        // Finish returns to the new-section form with the ticked section as its parent.
        page = post("/section/chooseDispatch.do", with(chooser, "selectedNode(" + local + ")", "on", "submitButton", "finish"));
        has(page, "<h1>New section</h1>", "name=\"parentId\" value=\"" + local + "\"");

        page = post("/section/newDispatch.do", with(FORM, "validateInput", "new", "parentId", local, "submitButton", "chooseParent"));
        item = find(page, "name=\"parentWorkItemId\" value=\"(\\d+)\"");
        // Cancel returns with the earlier parent kept even though News is ticked.
        page = post("/section/chooseDispatch.do", with(chooser, "parentWorkItemId", item, "selectedNode(" + news + ")", "on",
                                                       "submitButton", "cancel"));
        has(page, "name=\"parentId\" value=\"" + local + "\"");
    }

    @Test
    public void theChooserAlonePicksTheHomePageSections() throws Exception
    {
        String page = get("/section/searchParameters.do");
        // Opened on its own, the search page has no cancel button, since there is no form to
        // return to.
        assertFalse(page.contains("value=\"cancel\""));
        String root = root();
        // With no parentWorkItemId, finish shows the chosen sections as home-page sections.
        page = post("/section/chooseDispatch.do", "validateInput", "chooser", "selectedNode(" + root + ")", "on",
                    "submitButton", "finish");
        has(page, "<h1>Home-page sections</h1>", "getSection.do?id=" + root + "\">Section " + root + "<");
        has(get("/section/search.do"), "<h1>Choose sections</h1>", "Demo (" + root + ")");
    }

    @Test
    public void createsASectionWithLayoutsStateAndAgreement() throws Exception
    {
        // Each override replaces a FORM default, and the page is then checked for every stored
        // value.
        String id = create(root(), "Created " + u, "sectionLayout", "frontpage", "articleLayout", "gallery", "state", "2",
                           "priority", "7", "virtualTarget", "true", "isAgreementRequired", "true", "agreementType", "terms",
                           "agreementInfo", "Sign here");
        has(get("/section/getSection.do?id=" + id), "<h1>Section Created " + u, "\"frontpage\" selected", "\"gallery\" selected",
            "\"2\" selected", "name=\"priority\" size=\"4\" value=\"7\"", "value=\"true\" checked", "value=\"terms\"", ">Sign here<");
    }

    @Test
    public void theSectionFormRejectsBadInput() throws Exception
    {
        // Empty name, a unique name with a space, a URL without trailing slash, a non-numeric
        // priority and a required agreement without text each give their own message in one post.
        has(post("/section/newDispatch.do", with(FORM, "validateInput", "new", "parentId", root(), "name", "",
                                                 "uniqueName", "a b", "url", "news", "priority", "x",
                                                 "isAgreementRequired", "true", "agreementInfo", "")),
            "The field name is not set.", "Invalid character \" \" (0x20).", "Invalid format: Missing trailing slash",
            "Invalid format: For input string: \"x\"", "The field agreementInfo is not set.");
        // A non-numeric parent and empty priority are rejected, and the extra validateField makes
        // virtualTarget checked, which isVirtual makes mandatory.
        has(post("/section/newDispatch.do", with(FORM, "validateInput", "new", "parentId", "y", "name", "v", "isVirtual", "true",
                                                 "validateField", "virtualTarget", "virtualTarget", "", "priority", "")),
            "<h1>New virtual section</h1>", "The field virtualTarget is not set.", "This field must be set.",
            "Invalid format: For input string: \"y\"");
    }

    @Test
    public void theEditorLocksStoresAndReturnsToItsParent() throws Exception
    {
        String id = create(root(), "Edit " + u);
        // The editor's pairs use the created id and validateInput "section".
        String[] edit = with(FORM, "validateInput", "section", "id", id, "readOnly", "false", "name", "Edited " + u);
        // Opening the section locks it for this session, so the holder is shown no read-only
        // notice.
        assertFalse(get("/section/getSection.do?id=" + id).contains("Read only"));
        WebClient eva = WebClient.logon("eva", "eva");
        // A second user sees the section read-only, with the holder named.
        has(eva.get("/section/getSection.do?id=" + id).body(), "Read only: the section is locked by demo_admin.");
        // An empty directory name is rejected before anything is stored.
        has(post("/section/sectionDispatch.do", with(edit, "directoryName", "")), "This field must be filled in.");
        has(post("/section/sectionDispatch.do", edit), "<h1>Section Edited " + u);
        // The properties page reports the lock without naming the holder.
        has(eva.get("/section/getProperties.do?id=" + id).body(), "Read only: the section is locked by someone else.");

        // editSection opens the editor as a sub-screen of the members page and returns the work
        // item that brings it back.
        String page = post("/section/membersDispatch.do", "id", id, "validateInput", "members", "validateButton", "save",
                           "validateField", "none", "submitButton", "editSection");
        String item = find(page, "name=\"parentWorkItemId\" value=\"(\\d+)\"");
        // Closing the editor with that work item returns to the members page.
        has(post("/section/sectionDispatch.do", with(edit, "parentWorkItemId", item, "submitButton", "close")),
            "<h1>Members of section");
    }

    @Test
    public void deletesASectionWithItsSubsections() throws Exception
    {
        String id = create(root(), "Delete " + u);
        String child = create(id, "Child " + u);
        get("/section/getSection.do?id=" + id);
        // getSection above locks the section for this session, and confirmDelete then asks before
        // releaseAndDelete deletes it.
        has(get("/section/confirmDelete.do?id=" + id), "Delete the section " + id);
        has(post("/section/releaseAndDelete.do", "id", id), "The section " + id + " was deleted.");
        // The child was removed together with its parent.
        has(get("/section/getSection.do?id=" + child), "The object does not exist.");
        has(get("/section/getSection.do?id=x"), "The id must be a number.");
    }

    @Test
    public void storesTheDeclaredProperties() throws Exception
    {
        String id = create(root(), "Props " + u);
        get("/section/getProperties.do?id=" + id);
        // The stored properties come back sorted by key with a trailing newline: "b=2\na=1" is
        // shown as "a=1\nb=2\n".
        has(post("/section/storeProperties.do", "id", id, "declaredProperties", "b=2\na=1"), ">a=1\nb=2\n<");
    }

    @Test
    public void ordersTheSubsections() throws Exception
    {
        String parent = create(root(), "Order " + u);
        String a = create(parent, "A" + u, "priority", "1");
        String b = create(parent, "B" + u, "priority", "2");
        // The sequence page lists the subsections in priority order with four-digit indexes.
        has(get("/section/changeSequence.do?id=" + parent), "relatedObject(0001).id\" value=\"" + a,
            "relatedObject(0002).id\" value=\"" + b);
        // The posted indexes need not be padded; B's priority is set to 3 in every post below.
        String[] store = {"id", parent, "validateInput", "sequence", "validateButton", "save", "validateField", "priority",
            "relatedObject(1).id", a, "relatedObject(2).id", b, "relatedObject(2).attribute(priority)", "3", "submitButton", "save"};
        // A non-numeric priority for A is rejected with a message.
        has(post("/section/sequenceDispatch.do", with(store, "relatedObject(1).attribute(priority)", "x")),
            "Invalid format: For input string: \"x\"");
        String page = post("/section/sequenceDispatch.do", with(store, "relatedObject(1).attribute(priority)", "5"));
        // With A at 5 and B at 3, B is now listed before A.
        assertTrue(page, page.indexOf(">B" + u + "<") < page.indexOf(">A" + u + "<"));
        // A second user opening A locks it, so the next update leaves A unchanged and says so.
        WebClient.logon("eva", "eva").get("/section/getSection.do?id=" + a);
        has(post("/section/sequenceDispatch.do", with(store, "relatedObject(1).attribute(priority)", "1")),
            "Section " + a + " is locked and was not changed.");
    }

    @Test
    public void summarizeSetsStateAndLayoutsOfManySections() throws Exception
    {
        String parent = create(root(), "Sum " + u);
        String child = create(parent, "Part " + u);
        // State and layouts apply only where an attribute is ticked: the parent gets state 0 and
        // keeps its layout, and the child gets the frontpage and gallery layouts but keeps state
        // 1.
        String page = post("/section/storeSummarize.do", "id", parent, "state", "0", "sectionLayout", "frontpage",
                           "articleLayout", "gallery", "relatedObject(" + parent + ").attribute(state)", "true",
                           "relatedObject(" + child + ").attribute(sectionTemplate)", "true",
                           "relatedObject(" + child + ").attribute(articleTemplate)", "true");
        assertTrue(page, page.matches("(?s).*\\(" + parent + "\\)</td>\\s*<td>[^<]*<input[^>]*> 0</td>\\s*<td>[^<]*<input[^>]*> section<.*"));
        assertTrue(page, page.matches("(?s).*\\(" + child + "\\)</td>\\s*<td>[^<]*<input[^>]*> 1</td>\\s*<td>[^<]*<input[^>]*> frontpage</td>"
                                      + "\\s*<td>[^<]*<input[^>]*> gallery<.*"));
        // An empty state changes no state; with only the child's section layout ticked, that
        // layout goes back to "section".
        page = post("/section/storeSummarize.do", "id", parent, "state", "", "sectionLayout", "section", "articleLayout", "story",
                    "relatedObject(" + child + ").attribute(sectionTemplate)", "true");
        assertTrue(page, page.matches("(?s).*\\(" + child + "\\)</td>\\s*<td>[^<]*<input[^>]*> 1</td>\\s*<td>[^<]*<input[^>]*> section</td>.*"));
        WebClient.logon("eva", "eva").get("/section/getSection.do?id=" + child);
        // The child locked by a second user is reported and left unchanged.
        has(post("/section/storeSummarize.do", "id", parent, "state", "2", "relatedObject(" + child + ").attribute(state)", "true"),
            "Section " + child + " is locked and was not changed.");
    }

    @Test
    public void storesAndRemovesMembersPerRole() throws Exception
    {
        String id = create(root(), "Members " + u);
        String page = get("/section/getMembers.do?id=" + id);
        String pub = find(page, "publication (\\d+)");
        String[] members = {"id", id, "validateInput", "members", "validateButton", "save", "validateField", "none"};
        // The group row is posted as the page would send it, with the group's id given as
        // String.hashCode of its name.
        String[] group = with(members, "userGroup(1).id", "" + "News desk".hashCode(), "userGroup(1).type", "14",
                              "userGroup(1).publicationId", pub, "userGroup(1).attribute(name)", "News desk");
        has(post("/section/membersDispatch.do", with(group, "userGroup(1).attribute(editor)", "on", "submitButton", "save")),
            "<h1>Members stored</h1>");
        page = get("/section/getMembers.do?id=" + id);
        // The stored group reappears under the padded index 0001 with its editor role ticked.
        has(page, "Group News desk", "userGroup(0001).attribute(editor)\" value=\"on\" checked");
        // The remove button's value is the action with its query; &amp; is turned back into & so
        // the query string is posted as the page means it.
        page = post("/section/membersDispatch.do", with(group, "submitButton",
            find(page, "value=\"(action:/section/removeMember.do\\?groupName=[^\"]*)\"").replace("&amp;", "&")));
        assertFalse(page, page.contains("Group News desk"));
        // Saving after the removal checks that the group does not come back.
        post("/section/membersDispatch.do", with(members, "submitButton", "save"));
        assertFalse(get("/section/getMembers.do?id=" + id).contains("Group News desk"));
        // Removing a group that was never stored gives an error, and the group's row stays on the
        // page.
        has(post("/section/membersDispatch.do", with(group, "userGroup(1).id", "" + ("Gone " + u).hashCode(), "userGroup(1).attribute(name)",
            "Gone " + u, "submitButton", "action:/section/removeMember.do?groupName=Gone+" + u + "&pubId=" + pub)), "Error: ", "Group Gone " + u);
    }

    @Test
    public void movesTheArticlesToAnotherSectionAndBack() throws Exception
    {
        String local = search(admin, "Local");
        String target = create(root(), "Target " + u);
        String[] move = {"validateInput", "move", "validateButton", "save", "validateField", "toId", "submitButton", "save"};
        has(get("/section/showMoveArticles.do?fromId=" + local), "Harbour opens");
        // "keep" is passed for the short cuts; the page confirms the move and lists the article
        // now in the target section.
        has(post("/section/moveDispatch.do", with(move, "fromId", local, "toId", target, "moveShortCuts", "keep")),
            "The articles of section " + local + " were moved.", ">Target " + u + "</a> now:", "Harbour opens");
        // Moving back with recursive set returns the article to Local.
        has(post("/section/moveDispatch.do", with(move, "fromId", target, "toId", local, "recursive", "true")),
            ">Local</a> now:", "Harbour opens");
    }

    @Test
    public void deletesTheArticlesOfASectionAfterConfirmation() throws Exception
    {
        // A different publication's administrator works on that publication's Incoming section.
        WebClient sports = WebClient.logon("sports_admin", "admin");
        String incoming = search(sports, "Incoming");
        // Without confirmation the page only lists the articles and asks.
        has(sports.get("/section/deleteArticles.do?id=" + incoming).body(), "Delete them?", "Expired notice");
        // With confirm and articles set the articles are deleted, and the section page no longer
        // lists them.
        String page = sports.post("/section/deleteArticles.do", "id", incoming, "confirm", "true", "articles", "true").body();
        has(page, "<h1>Section Incoming");
        assertFalse(page.contains("Expired notice"));
    }

    @Test
    public void rebuildsTheTreeOfAVirtualSection() throws Exception
    {
        String root = root();
        // virtualTarget set to true makes this section eligible as the target of a virtual
        // section.
        String source = create(root, "Source " + u, "virtualTarget", "true");
        String one = create(source, "One " + u);
        // chooseTarget opens the chooser for the virtual target instead of the parent.
        String page = post("/section/newDispatch.do", with(FORM, "validateInput", "new", "parentId", root, "isVirtual", "true",
                                                           "submitButton", "chooseTarget"));
        page = post("/section/chooseDispatch.do", form(page, "searchString", "*" + u, "submitButton", "action:/section/search.do"));
        has(page, "One " + u + " (" + one + ")", "selectedNode(" + source + ")");
        // Only sections marked as virtual targets get a checkbox; their children are listed
        // without one.
        assertFalse("only virtual sources are offered as targets", page.contains("selectedNode(" + one + ")"));
        // The second validateField makes virtualTarget checked; the mirror copies the source tree
        // recursively.
        String mirror = create(root, "Mirror " + u, "isVirtual", "true", "validateField", "virtualTarget",
                               "virtualTarget", source, "recursive", "true");
        has(get("/section/getSection.do?id=" + mirror), "Rebuild the virtual tree", "\">One " + u + "<");
        // A subsection added after the mirror was built appears only once the tree is rebuilt.
        create(source, "Two " + u);
        has(get("/section/updateVirtualTree.do?id=" + mirror), "\">One " + u + "<", "\">Two " + u + "<");
        // Rebuilding a section that is not virtual gives an error.
        has(get("/section/updateVirtualTree.do?id=" + source), "Error: ");
    }

    @Test
    public void membersComeFromTheSearchesAndTheBasketAndShowOnThePersonEditor() throws Exception
    {
        String id = create(root(), "Joined " + u);
        String searched = user("s" + u), basketed = user("b" + u), group = "Searched " + u, basketGroup = "Basket " + u;
        // Both groups are created through the group form so that the searches and the basket can
        // find them.
        for (String name : new String[] {group, basketGroup}) {
            post("/userGroup/insert.do", "name", name, "validateButton", "create", "validateField", "name",
                 "validateInput", "new", "submitButton", "create");
        }
        String page = get("/section/getMembers.do?id=" + id);
        String pub = find(page, "publication (\\d+)");
        // searchPersons opens the person search as a sub-screen, returning its work item.
        page = post("/section/membersDispatch.do", form(page, "submitButton", "searchPersons"));
        String item = find(page, "name=\"parentWorkItemId\" value=\"(\\d+)\"");
        post("/person/search.do", "parentWorkItemId", item, "searchId", searched, "submitButton", "Search");
        // The person is ticked under the key "id:publication" with the editor role, and "use"
        // returns to the members page.
        page = post("/person/searchDispatch.do", "parentWorkItemId", item, "validateInput", "search",
                    "selected(" + searched + ":" + pub + ")", "on", "role(editor)", "on", "submitButton", "use");
        // The group search is reached through the members page the person search returned.
        page = post("/section/membersDispatch.do", form(page, "submitButton", "searchGroups"));
        page = post("/userGroup/searchDispatch.do", form(page, "searchWord", group, "submitButton", "search"));
        page = post("/userGroup/searchDispatch.do", form(page, "selected(" + group + ":" + pub + ")", "on",
                                                         "submitButton", "useSelected"));
        get("/person/addToBasket.do?id=" + basketed);
        get("/userGroup/addToBasket.do?name=" + basketGroup.replace(" ", "+"));
        // The basket contents are added as members in two steps, users first and then groups.
        page = post("/section/membersDispatch.do", form(page, "submitButton", "action:/section/addUsersFromBasket.do"));
        page = post("/section/membersDispatch.do", form(page, "submitButton", "action:/section/addGroupsFromBasket.do"));
        String[][] roles = {{searched, "editor"}, {basketed, "reader"}, {group, "journalist"}, {basketGroup, "reader"}};
        // The form is rebuilt from the current page, and for each member the role checkbox of its
        // row is appended.
        List<String> ticked = new ArrayList<String>(Arrays.asList(form(page, "submitButton", "save")));
        for (String[] role : roles) {
            ticked.addAll(Arrays.asList(row(page, role[0]) + ".attribute(" + role[1] + ")", "on"));
        }
        has(post("/section/membersDispatch.do", ticked.toArray(new String[0])), "<h1>Members stored</h1>");
        // After the reload each member's chosen role must still be ticked.
        page = get("/section/getMembers.do?id=" + id);
        for (String[] role : roles) {
            has(page, row(page, role[0]) + ".attribute(" + role[1] + ")\" value=\"on\" checked");
        }
        // The first two entries are persons, whose editor shows the section relation with the same
        // role ticked.
        for (String[] role : Arrays.copyOf(roles, 2)) {
            page = get("/person/view.do?readOnly=true&id=" + role[0]);
            has(page, find(page, "(relatedObject\\(\\d+\\))\\.id\" value=\"" + id + "\"") + ".attribute(" + role[1]
                + ")\" value=\"on\" checked");
        }
    }

    /** The row of a member on the members page, found by person id or group name. */
    private static String row(String page, String member)
    {
        // Returns the row prefix, such as userGroup(0001), whose id or name field holds the person
        // id or group name.
        return find(page, "(\\w+\\(\\d+\\))\\.(?:id|attribute\\(name\\))\" value=\"" + member + "\"");
    }

    /** Creates a user through the person editor and returns their id. */
    private String user(String userName) throws Exception
    {
        // The new-user page is filled in and saved, and the id is read from the personId cell of
        // the result.
        return find(post("/person/dispatch.do", form(get("/user/newUser.do"), "isUser", "true", "surName", userName,
                                                      "userName", userName, "submitButton", "saveAndClose")),
                    "personId\">(\\d+)<");
    }

    @Test
    public void subsectionsInheritTheDeclaredPropertiesAsTheServletsShow() throws Exception
    {
        // A unique directory name makes the public path /demo/outer<suffix>/inner resolve to this
        // test's sections.
        String outer = create(root(), "Outer " + u, "directoryName", "outer" + u);
        String inner = create(outer, "Inner " + u, "directoryName", "inner");
        get("/section/getProperties.do?id=" + outer);
        post("/section/storeProperties.do", "id", outer, "declaredProperties", "colour=red\nsize=2");
        get("/section/getProperties.do?id=" + inner);
        post("/section/storeProperties.do", "id", inner, "declaredProperties", "size=3");
        // A client without a logon shows that the parameter servlets need no session.
        WebClient anyone = new WebClient();
        String path = "/demo/outer" + u + "/inner";
        // The effective set has the outer colour and the inner section's own size.
        has(anyone.get("/section-parameters" + path).body(), "colour=red", "size=3");
        String inherited = anyone.get("/inherited-section-parameters" + path).body();
        // The inherited set leaves out keys the section declares itself: size is absent even
        // though the outer section declares size=2.
        assertTrue(inherited, inherited.contains("colour=red") && !inherited.contains("size="));
    }
}
