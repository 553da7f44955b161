/*
 * Drives the user-group web actions over HTTP the way a browser would, mostly as a demo_admin
 * session, sometimes with a second session or as eva, and checks the returned HTML by substring
 * and regex. Each test makes its own groups and users, with names ending in System.nanoTime in
 * base 36, so repeated runs against one server do not clash. The helpers build on one another:
 * create posts the insert form and yields the editor page, createClosed cancels that editor, edit
 * reopens a group by name and presses a button on it through form, and addMember combines the
 * basket with edit and saveAndClose. Pages are passed from one post to the next, so later steps
 * rely on fields such as pubId or parentWorkItemId found in earlier responses.
 */
package neo.phoenix.userGroup;

import static neo.phoenix.it.WebClient.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import neo.phoenix.it.WebClient;

import org.junit.Test;

/** User groups: search, create, the editor, members, delete and the basket, as a browser uses them. */
public class UserGroupIT
{
    /**
     * JUnit 4 builds a new instance for each test method, so every test logs on afresh and gets
     * its own admin session, basket and search state.
     */
    private final WebClient admin = WebClient.logon("demo_admin", "admin");

    /**
     * Instance field initializers may only throw checked exceptions that every constructor
     * declares, so this empty constructor carries the throws clause that lets the logon above
     * throw.
     */
    public UserGroupIT() throws Exception
    {
    }

    private static String unique(String prefix)
    {
        // For example, a nanoTime of 1000 gives "rs" (27 * 36 + 28), so unique("team") could give
        // "team rs"; the space in every such name is why URLs below replace " " with "+".
        return prefix + " " + Long.toString(System.nanoTime(), 36);
    }

    private static String create(WebClient client, String name) throws Exception
    {
        // On success the body is the new group's editor, which stays open and locked; on a bad
        // name the same post returns the page with the validation message instead.
        return client.post("/userGroup/insert.do", "name", name, "validateButton", "create", "validateField", "name",
                           "validateInput", "new", "submitButton", "create").body();
    }

    /** Creates the group, closes the editor that opens and returns the group's publication id. */
    private String createClosed(String name) throws Exception
    {
        // The pubId must be read from the editor page before it is cancelled.
        String editor = create(admin, name);
        // Cancelling frees the editor, so other sessions can open or delete the group without
        // getting a read-only view or an error page.
        admin.post("/userGroup/editorDispatch.do", form(editor, "submitButton", "cancel"));
        return pubId(editor);
    }

    private static String pubId(String page)
    {
        // Takes the first hidden pubId field, so a page holding `name="pubId" value="3"` gives
        // "3"; passing the page as the assertion message prints it when nothing matches.
        Matcher m = Pattern.compile("name=\"pubId\" value=\"(\\d+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    private String search(WebClient client, String word) throws Exception
    {
        return client.post("/userGroup/searchDispatch.do", "searchWord", word, "submitButton", "search").body();
    }

    /** Opens the group, lets the button act on it and returns the page that comes back. */
    private String edit(WebClient client, String group, String... fields) throws Exception
    {
        // Only spaces are encoded, as "+", so this suits names made by unique with plain words;
        // the test with "&" in a name encodes it with URLEncoder instead.
        String editor = client.get("/userGroup/getUserGroup.do?name=" + group.replace(" ", "+")).body();
        // The fields are given as name and value pairs, such as "submitButton", "save", and are
        // posted together with the editor page through form.
        return client.post("/userGroup/editorDispatch.do", form(editor, fields)).body();
    }

    /** Makes member a member of group through the basket and stores the group. */
    private void addMember(String group, String member) throws Exception
    {
        // The basket belongs to the admin session, so the member added here is what
        // addGroupsFromBasket picks up on the next line.
        admin.get("/userGroup/addToBasket.do?name=" + member.replace(" ", "+"));
        String page = edit(admin, group, "submitButton", "action:/userGroup/addGroupsFromBasket.do");
        // saveAndClose both stores the membership and closes the editor, so the group is not left
        // locked for later steps.
        admin.post("/userGroup/editorDispatch.do", form(page, "submitButton", "saveAndClose"));
    }

    /** Fills the new-person editor with a new user and presses the button. */
    private String newUser(String button) throws Exception
    {
        // The same base-36 time string serves as surname and user name, so each call gives a user
        // name not used before.
        String user = "u" + Long.toString(System.nanoTime(), 36);
        return admin.post("/person/dispatch.do", form(admin.get("/user/newUser.do").body(), "isUser", "true",
            "surName", user, "userName", user, "submitButton", button)).body();
    }

    private static String personId(String saved)
    {
        // Reads the first run of digits between `personId">` and `<` in the saved page.
        Matcher m = Pattern.compile("personId\">(\\d+)<").matcher(saved);
        assertTrue(saved, m.find());
        return m.group(1);
    }

    @Test
    public void searchFindsGroupsByNameInTheChosenPublicationsPageByPage() throws Exception
    {
        // The search form starts with the wildcard "*" as its search word.
        assertTrue(admin.get("/userGroup/searchParameters.do").body().contains("name=\"searchWord\" value=\"*\""));
        String prefix = unique("page");
        // Stays off for the rest of this test only, as admin belongs to this test instance.
        admin.followRedirects = false;
        // Eleven groups with suffixes 10 to 20; the two-digit suffixes sort by text in the same
        // order as by number.
        for (int i = 10; i <= 20; i++)
        {
            create(admin, prefix + " " + i);
        }
        // readOnly=true views the group without opening an editor, and its pubId serves as the
        // publication to search in.
        String demo = pubId(admin.get("/userGroup/getUserGroup.do?readOnly=true&name=" + prefix.replace(" ", "+") + "+10").body());
        String page = admin.post("/userGroup/searchDispatch.do", "searchWord", prefix + "*", "publications", demo,
                                 "submitButton", "search").body();
        // All eleven match, and the first page lists 10 to 19 but not 20, so a page holds ten hits
        // in name order.
        assertTrue(page, page.contains("11 user groups found.") && page.contains(prefix + " 19</a>"));
        assertTrue(page.contains("/userGroup/deleteGroup.do?name=") && page.contains("/userGroup/addToBasket.do?name="));
        assertFalse(page.contains(prefix + " 20</a>"));
        // The "next" button posted with the result page moves to the second page, which holds only
        // the eleventh hit, 20.
        page = admin.post("/userGroup/searchDispatch.do", form(page, "submitButton", "next")).body();
        assertTrue(page, page.contains(prefix + " 20</a>") && !page.contains(prefix + " 19</a>"));
        assertTrue(search(admin, "no such group*").contains("0 user groups found."));
    }

    @Test
    public void createChecksTheNameAndOpensTheNewGroup() throws Exception
    {
        // The name holds "&", "<" and ">" so the editor heading can be checked for HTML escaping.
        String name = unique("Sales & <marketing>");
        String editor = create(admin, name);
        assertTrue(editor, editor.contains("<h1>User group " + name.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")));
        // Creating the same name a second time is refused.
        assertTrue(create(admin, name).contains("A user group with this name exists already."));
        assertTrue(create(admin, "a.b").contains("The name must not contain the character \".\"."));
        assertTrue(create(admin, "").contains("The field name is not set."));
    }

    @Test
    public void editorRenamesAndStoresRolesAndReleasesTheLockOnClose() throws Exception
    {
        String name = unique("editors");
        create(admin, name);
        WebClient other = WebClient.logon("demo_admin", "admin");
        // The second session is the same user, yet sees the group as read only, because admin's
        // editor from create still holds the lock.
        assertTrue(other.get("/userGroup/getUserGroup.do?name=" + name.replace(" ", "+")).body().contains("Read only"));
        // Renames the group and sets a global role, a related-object attribute and a content-type
        // role in one save.
        String page = edit(admin, name, "newName", name + "x", "globalRole(editor)", "on",
                           "relatedObject(0001).attribute(reader)", "on", "contentTypes.item(0001).attribute(role)", "read",
                           "submitButton", "save");
        assertTrue(page, page.contains("<h1>User group " + name + "x</h1>"));
        // The second save must find the group under its new name, "x", and rename it once more, to
        // "y".
        page = admin.post("/userGroup/editorDispatch.do", form(page, "newName", name + "y", "submitButton", "save")).body();
        assertTrue("a second save after a rename", page.contains("<h1>User group " + name + "y</h1>"));
        page = admin.post("/userGroup/editorDispatch.do", form(page, "newName", "a.b", "submitButton", "save")).body();
        assertTrue(page.contains("The name must not contain the character \".\"."));
        // Reopening under the "y" name shows that the rename and all three rights were stored.
        page = admin.get("/userGroup/getUserGroup.do?name=" + name.replace(" ", "+") + "y").body();
        assertTrue(page, page.contains("name=\"globalRole(editor)\" value=\"on\" checked")
            && page.contains("name=\"relatedObject(0001).attribute(reader)\" value=\"on\" checked")
            && page.contains("<option value=\"read\" selected"));
        assertTrue(admin.post("/userGroup/editorDispatch.do", form(page, "submitButton", "saveAndClose")).body()
            .contains("<h1>User groups</h1>"));
        // After saveAndClose the other session can open the group without the read-only lock.
        assertFalse(other.get("/userGroup/getUserGroup.do?name=" + name.replace(" ", "+") + "y").body().contains("Read only"));
        String tags = "it" + System.nanoTime();
        admin.post("/admin/createTagStructure.do", "identifier", tags, "name", "Gone", "description", "");
        // The editor page is loaded while the new tag structure exists; deleting that structure
        // before saving makes the save fail with the rights-or-roles storage error.
        page = admin.get("/userGroup/getUserGroup.do?name=" + name.replace(" ", "+") + "y").body();
        admin.post("/admin/deleteTagStructure.do", "identifier", "tag:" + tags, "confirmed", "true");
        assertTrue(admin.post("/userGroup/editorDispatch.do", form(page, "submitButton", "saveAndClose")).body()
            .contains("An error occurred while storing the section rights or roles of the user group"));
    }

    @Test
    public void membersComeFromTheBasketAndTheGroupSearchAndAreStoredOnSave() throws Exception
    {
        String group = unique("team"), basketGroup = unique("from basket & co"), searchGroup = unique("from search");
        // shown is the HTML-escaped form in which the basket group's name appears on pages.
        String pub = pubId(create(admin, group)), shown = basketGroup.replace("&", "&amp;");
        create(admin, basketGroup);
        create(admin, searchGroup);
        // This name contains "&", so it is fully URL-encoded instead of only replacing spaces.
        admin.get("/userGroup/addToBasket.do?name=" + java.net.URLEncoder.encode(basketGroup, "UTF-8"));
        String page = edit(admin, group, "submitButton", "action:/userGroup/addGroupsFromBasket.do");
        assertTrue(page, page.contains("User group " + shown));
        // searchGroups leaves the editor for the group search; useSelected later returns to the
        // editor with the chosen group added.
        page = admin.post("/userGroup/editorDispatch.do", form(page, "submitButton", "searchGroups")).body();
        page = admin.post("/userGroup/searchDispatch.do", form(page, "searchWord", searchGroup, "submitButton", "search")).body();
        // Search hits are chosen by checkbox fields named selected(name:pubId).
        page = admin.post("/userGroup/searchDispatch.do",
                          form(page, "selected(" + searchGroup + ":" + pub + ")", "on", "submitButton", "useSelected")).body();
        assertTrue(page, page.contains("User group " + shown) && page.contains("User group " + searchGroup));
        // Finds the value of the remove button for the basket group; in the page that value has
        // its "&" written as "&amp;", which is turned back before posting.
        Matcher remove = Pattern.compile("value=\"(action:[^\"]*removeGroup.do\\?groupName="
            + Pattern.quote(java.net.URLEncoder.encode(basketGroup, "UTF-8")) + "[^\"]*)\"").matcher(page);
        assertTrue(page, remove.find());
        page = admin.post("/userGroup/editorDispatch.do", form(page, "submitButton", remove.group(1).replace("&amp;", "&"))).body();
        // Takes the first person member that has a remove link, after checking the basket group is
        // gone.
        Matcher person = Pattern.compile("removePerson.do\\?id=(\\d+)").matcher(page);
        assertTrue(page, person.find() && !page.contains("User group " + shown));
        page = admin.post("/userGroup/editorDispatch.do",
                          form(page, "submitButton", "action:/userGroup/removePerson.do?id=" + person.group(1))).body();
        assertFalse(page, page.contains("Person " + person.group(1)));
        admin.post("/userGroup/editorDispatch.do", form(page, "submitButton", "saveAndClose"));
        // The basket still holds the basket group, so pickFromBasket offers it as item
        // added(0001).
        page = edit(admin, group, "submitButton", "pickFromBasket");
        assertTrue(page, page.contains("User group " + shown) && page.contains("name=\"added(0001)\""));
        // The result shows both groups, and the person removed before the save is still absent.
        page = admin.post("/userGroup/finishBasket.do", form(page, "added(0001)", "true")).body();
        assertTrue(page, page.contains("User group " + shown) && page.contains("User group " + searchGroup)
            && !page.contains("Person " + person.group(1)));
    }

    @Test
    public void deleteAsksFirstForAGroupWithMembersAndDropsItFromTheResult() throws Exception
    {
        String tag = unique("delete"), empty = tag + " empty", full = tag + " full";
        createClosed(empty);
        createClosed(full);
        // full gets empty as a member, so deleting full needs confirmation and deleting empty does
        // not.
        addMember(full, empty);
        assertTrue(search(admin, tag + "*").contains(full + "</a>"));
        String page = admin.get("/userGroup/deleteGroup.do?name=" + full.replace(" ", "+")).body();
        assertTrue(page, page.contains("The user group " + full + " has members."));
        // With confirm=true the group is deleted, and the result page lists the remaining match.
        page = admin.get("/userGroup/deleteGroup.do?confirm=true&name=" + full.replace(" ", "+")).body();
        assertTrue(page, page.contains(empty + "</a>") && !page.contains(full + "</a>"));
        WebClient other = WebClient.logon("demo_admin", "admin");
        String editor = other.get("/userGroup/getUserGroup.do?name=" + empty.replace(" ", "+")).body();
        // The other session holds empty's editor, so deleting it yields an error page.
        assertTrue(admin.get("/userGroup/deleteGroup.do?name=" + empty.replace(" ", "+")).body().contains("<h1>Error</h1>"));
        other.post("/userGroup/editorDispatch.do", form(editor, "submitButton", "cancel"));
        page = admin.get("/userGroup/deleteGroup.do?name=" + empty.replace(" ", "+")).body();
        // Once the lock is released the delete goes through, and the repeated search for tag*
        // matches nothing, as both groups are gone.
        assertTrue(page, page.contains("0 user groups found."));
    }

    @Test
    public void deleteSelectedWarnsAboutGroupsInUseOrNotAllowed() throws Exception
    {
        String tag = unique("delete selected"), spare = tag + " spare", busy = tag + " busy";
        // All three groups are created in the same session, and spare's pubId is used in every
        // selected(...) key below.
        String pub = createClosed(spare);
        createClosed(busy);
        createClosed(tag + " member");
        addMember(busy, tag + " member");
        WebClient eva = WebClient.logon("eva", "eva");
        // eva is refused some of the selected groups, so the page warns before anything is
        // deleted.
        String page = eva.post("/userGroup/searchDispatch.do", "selected(" + busy + ":" + pub + ")", "on", "submitButton", "delete").body();
        assertTrue(page, page.contains("You may not delete some"));
        // With deletePossible true, busy is reported as not deleted.
        page = eva.post("/userGroup/deleteUserGroups.do", form(page, "deletePossible", "true")).body();
        assertTrue(page, page.contains("Not deleted: " + busy + ";"));
        // Runs a search in admin's session before admin posts its selection to searchDispatch.
        search(admin, tag + "*");
        page = admin.post("/userGroup/searchDispatch.do", "selected(" + busy + ":" + pub + ")", "on",
                          "selected(" + spare + ":" + pub + ")", "on", "submitButton", "delete").body();
        assertTrue(page, page.contains("Some of the selected user groups have members.") && !page.contains("You may not"));
        // With deletePossible false, spare is deleted and busy, which has members, is kept.
        page = admin.post("/userGroup/deleteUserGroups.do", form(page, "deletePossible", "false")).body();
        assertTrue(page, page.contains("Not deleted: " + busy + ";"));
        page = search(admin, tag + "*");
        // busy and the member group remain of the three created.
        assertTrue(page, page.contains("2 user groups found.") && !page.contains(spare));
    }

    @Test
    public void theBasketTakesOneOrTheSelectedGroupsAndGivesThemBack() throws Exception
    {
        String one = unique("one"), two = unique("two");
        String pub = pubId(create(admin, one));
        create(admin, two);
        admin.get("/userGroup/addToBasket.do?name=" + one.replace(" ", "+"));
        // Puts the checked search hit into the basket, next to the group added by name on the line
        // before.
        admin.post("/userGroup/searchDispatch.do", "selected(" + two + ":" + pub + ")", "on", "submitButton", "toBasket");
        String basket = admin.get("/userGroup/basket.do?include=usergroup").body();
        assertTrue(basket, basket.contains("User group " + one) && basket.contains("User group " + two));
        basket = admin.get("/userGroup/removeFromBasket.do?name=" + one.replace(" ", "+")).body();
        assertTrue(basket, !basket.contains("User group " + one) && basket.contains("User group " + two));

        String gone = unique("gone");
        createClosed(gone);
        admin.get("/userGroup/addToBasket.do?name=" + gone.replace(" ", "+"));
        // The basket drops a group once it is deleted.
        admin.get("/userGroup/deleteGroup.do?name=" + gone.replace(" ", "+"));
        basket = admin.get("/userGroup/basket.do?include=usergroup").body();
        assertTrue(basket, !basket.contains("User group " + gone) && basket.contains("User group " + two));
        // Only "two" is left in the basket, so it is the group added here, and the rename save
        // that follows must store it without error.
        String page = edit(admin, one, "submitButton", "action:/userGroup/addGroupsFromBasket.do");
        page = admin.post("/userGroup/editorDispatch.do", form(page, "newName", one + "x", "submitButton", "save")).body();
        assertTrue(page, page.contains("<h1>User group " + one + "x</h1>") && page.contains("User group " + two) && !page.contains(gone)
                   && !page.contains("Could not store"));
    }

    @Test
    public void aNewPersonTakesGroupsFromTheGroupSearchStoresThemAndShowsTheirParents() throws Exception
    {
        String group = unique("picked"), parent = unique("parent");
        String pub = createClosed(group);
        createClosed(parent);
        // group becomes a member of parent, so parent is an indirect group of anyone in group.
        addMember(parent, group);
        String page = newUser("addGroups");
        page = admin.post("/userGroup/searchDispatch.do", form(page, "searchWord", group, "submitButton", "search")).body();
        page = admin.post("/userGroup/searchDispatch.do",
                          form(page, "selected(" + group + ":" + pub + ")", "on", "submitButton", "useSelected")).body();
        // useSelected returns to the person editor with the chosen group in its list.
        assertTrue(page, page.contains("<h1>Person: ") && page.contains("<li>" + group));
        String person = personId(admin.post("/person/dispatch.do", form(page, "submitButton", "saveAndClose")).body());
        page = admin.get("/person/get.do?id=" + person).body();
        // The person page lists direct groups only, so parent is not shown yet.
        assertTrue(page, page.contains("<li>" + group) && !page.contains(parent));
        // findAllGroups lists groups reached through membership, which brings in parent.
        page = admin.post("/person/dispatch.do", form(page, "submitButton", "action:/person/findAllGroups.do")).body();
        assertTrue(page, page.contains("<li>" + parent));
    }

    @Test
    public void personsComeFromThePersonSearchAndTheBasketAndTheirEditorShowsTheGroup() throws Exception
    {
        String group = unique("staffed");
        String pub = pubId(create(admin, group));
        String found = personId(newUser("saveAndClose")), picked = personId(newUser("saveAndClose"));
        admin.get("/person/addToBasket.do?id=" + picked);
        String page = edit(admin, group, "submitButton", "searchPersons");
        // parentWorkItemId links the person search to this open group editor and is posted with
        // each search step.
        Matcher item = Pattern.compile("name=\"parentWorkItemId\" value=\"(\\d+)\"").matcher(page);
        assertTrue(page, item.find());
        // Searches by the person id of found.
        admin.post("/person/search.do", "parentWorkItemId", item.group(1), "searchId", found, "submitButton", "Search");
        // use returns the group editor with found added, and addPersonsFromBasket then adds picked
        // from the person basket.
        page = admin.post("/person/searchDispatch.do", "parentWorkItemId", item.group(1), "validateInput", "search",
                          "selected(" + found + ":" + pub + ")", "on", "submitButton", "use").body();
        page = admin.post("/userGroup/editorDispatch.do",
                          form(page, "submitButton", "action:/userGroup/addPersonsFromBasket.do")).body();
        assertTrue(page, page.contains("removePerson.do?id=" + found + "\"") && page.contains("removePerson.do?id=" + picked + "\""));
        admin.post("/userGroup/editorDispatch.do", form(page, "submitButton", "saveAndClose"));
        for (String person : new String[] {found, picked})
        {
            page = admin.get("/person/view.do?readOnly=true&id=" + person).body();
            assertTrue(page, page.contains("<li>" + group));
            page = admin.post("/person/dispatch.do", form(page, "submitButton", "action:/person/findAllGroups.do")).body();
            // substring starts at "All groups" so the group must appear in that section; if the
            // heading is missing, indexOf gives -1 and substring throws.
            assertTrue(page, page.substring(page.indexOf("All groups")).contains("<li>" + group));
        }
    }
}
