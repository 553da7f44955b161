/*
 * Integration tests of the work item basket: open editors parked as work items on the main menu,
 * child editors that hand a choice back to their parent, the basket page, the selection buttons on
 * result lists, and editing locks. Two sessions run side by side, an administrator that does the
 * work and a second user whose read-only view shows whether the administrator still holds a lock.
 * Every name a test creates ends with mTag, so the regexes that pick names or ids out of pages
 * match only this test's objects. Pages are driven by posting their own forms back through submit,
 * so hidden fields such as parentWorkItemId travel as the page set them.
 */
package neo.phoenix.basket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import neo.phoenix.it.WebClient;

import org.junit.Test;

/** The shared screens: work items, the basket page, selection buttons, search reset, locks. */
public class BasketIT
{

    /**
     * In base 36 the stamp has only letters and digits, so tagged names still fit the \w+ patterns
     * used below.
     */
    private final String mTag = Long.toString(System.nanoTime(), 36);
    /**
     * Field initializers run at construction, so each test gets two fresh sessions.
     */
    private final WebClient admin = WebClient.logon("demo_admin", "admin");
    private final WebClient eva = WebClient.logon("eva", "eva");

    /**
     * This constructor exists only to declare the checked exceptions that the logons in the field
     * initializers may throw; Java requires every constructor to declare them.
     */
    public BasketIT() throws Exception
    {
    }

    /** Posts the page's fields (ticked boxes only) with the given ones replaced, added or (null) left out. */
    private static String submit(WebClient c, String path, String page, String... changes) throws Exception
    {
        return c.post(path, WebClient.form(page, changes)).body();
    }

    /**
     * Collects group 1 of every match in page order, and gives an empty list when nothing matches,
     * which callers use to assert absence.
     */
    private static List<String> all(String regex, String page)
    {
        List<String> found = new ArrayList<String>();
        Matcher m = Pattern.compile(regex).matcher(page);
        while (m.find())
        {
            found.add(m.group(1));
        }
        return found;
    }

    /**
     * Fails with the regex and the page in its message when nothing matches; otherwise only the
     * first match is returned.
     */
    private static String find(String regex, String page)
    {
        List<String> found = all(regex, page);
        assertFalse(regex + " in " + page, found.isEmpty());
        return found.get(0);
    }

    /** A new user (closed after saving) with that surname; gives its id. */
    private String person(String name) throws Exception
    {
        // The user name comes from the nano clock to keep logins unique, while the surname carries
        // mTag so searches find it; saveAndClose answers with a page that shows the new personId.
        String saved = submit(admin, "/person/dispatch.do", admin.get("/user/newUser.do").body(), "surName", name + mTag,
                              "isUser", "true", "userName", "u" + System.nanoTime(), "submitButton", "saveAndClose");
        return find("personId\">(\\d+)<", saved);
    }

    /** A new user group; gives its editor. */
    private String group(String name) throws Exception
    {
        // Posted directly rather than from a form, and the body returned is the new group's
        // editor, which callers post back to its dispatch.
        return admin.post("/userGroup/insert.do", "name", name + mTag, "validateButton", "create", "validateField", "name",
                          "validateInput", "new", "submitButton", "create").body();
    }

    private boolean lockedForEva(String path) throws Exception
    {
        // The second session's page says Read only while another session holds the object's lock.
        return eva.get(path).body().contains("Read only");
    }

    @Test
    public void openEditorsAreListedResumedAndClosedWithTheirLocks() throws Exception
    {
        String one = person("One"), two = person("Two");
        for (String id : new String[] {one, two})
        {
            // mainmenu parks each person editor as an open work item, and the editor keeps its
            // lock.
            submit(admin, "/person/dispatch.do", admin.get("/person/get.do?id=" + id).body(), "submitButton", "mainmenu");
        }
        String menu = submit(admin, "/userGroup/editorDispatch.do", group("Work"), "submitButton", "mainmenu");
        // Work items are listed in the order they were parked: One, Two, then the group.
        assertEquals(Arrays.asList("One" + mTag, "Two" + mTag, "Work" + mTag), all("<li> ?(\\w+)\\s+<a[^>]*restoreWorkItem", menu));
        String groupPath = "/userGroup/getUserGroup.do?name=Work" + mTag;
        assertTrue(lockedForEva("/person/get.do?id=" + one) && lockedForEva(groupPath));

        // The first restore link belongs to One, the first item parked, and resuming takes it off
        // the menu.
        String editor = admin.get("/basket/restoreWorkItem.do?id=" + find("restoreWorkItem.do\\?id=(\\d+)", menu)).body();
        assertTrue(editor, editor.contains("<h1>Person:  One" + mTag));
        assertFalse(admin.get("/mainMenu.do").body().contains("One" + mTag));
        menu = submit(admin, "/person/dispatch.do", editor, "submitButton", "mainmenu");
        // The regex anchors on the item right before the list closes, which is the last one
        // parked: One, just parked again.
        String item = find("id=(\\d+)\">resume</a>\\s*<a[^>]*>close</a></li>\\s*</ul>", menu);
        menu = admin.get("/basket/closeWorkItem.do?id=" + item).body();
        assertFalse(menu.contains("One" + mTag));
        assertTrue(menu.contains("Two" + mTag));
        // Closing a work item releases its lock, while Two's lock stays.
        assertFalse(lockedForEva("/person/get.do?id=" + one));
        assertTrue(lockedForEva("/person/get.do?id=" + two));
        // all=true closes every remaining item and releases their locks as well.
        assertTrue(admin.get("/basket/closeWorkItem.do?all=true").body().contains("No open work items."));
        assertFalse(lockedForEva("/person/get.do?id=" + two) || lockedForEva(groupPath));
        // A work item id that is not a number gives the error page.
        assertTrue(admin.get("/basket/restoreWorkItem.do?id=none").body().contains("<h1>Error</h1>"));
    }

    @Test
    public void aChildHandsItsChoiceToTheParentAndAnObjectOpenedFromItFinishesBackThere() throws Exception
    {
        String member = person("Member");
        // searchPersons opens a person search as a child of the group editor, and the search
        // carries the parent's work item id in a hidden field.
        String search = submit(admin, "/userGroup/editorDispatch.do", group("Parent"), "submitButton", "searchPersons");
        String parent = find("name=\"parentWorkItemId\" value=\"(\\d+)\"", search);
        search = admin.post("/person/search.do", "parentWorkItemId", parent, "searchWord", "member" + mTag,
                            "submitButton", "Search").body();
        // Result checkboxes are named selected(id:n), so the member's box is found by its id.
        String key = find("name=\"(selected\\(" + member + ":\\d+\\))\"", search);
        // The button value names the action and the target work item, so ticking the member and
        // pressing it adds the member to the parent group.
        search = submit(admin, "/person/searchDispatch.do", search, key, "on", "submitButton",
                        find("value=\"(action:/basket/addPersonsToWorkItem.do\\?workItemId=" + parent + ")\"", search));
        // Back on the search, the hand-over has cleared the tick.
        assertTrue(search.contains("<h1>Search persons</h1>") && !search.contains(key + "\" value=\"on\" checked"));
        String editor = admin.get("/basket/restoreWorkItem.do?id=" + parent).body();
        assertTrue(editor, editor.contains("Person " + member));

        // An external: button opens the member's own editor from inside the group editor.
        String child = submit(admin, "/userGroup/editorDispatch.do", editor, "submitButton",
                              find("value=\"(external:/person/get.do\\?id=" + member + ")\"", editor));
        assertTrue(child.contains("<h1>Person:  Member" + mTag));
        String saved = submit(admin, "/person/dispatch.do", child, "submitButton", "saveAndClose");
        // After the child saves, finishObject returns to the work item the child was opened from:
        // the group editor, which still lists the member.
        String back = submit(admin, "/basket/finishObject.do", saved);
        assertTrue(back, back.contains("<h1>User group Parent" + mTag) && back.contains("Person " + member));
        // With nothing left to finish, the post lands on the person search page.
        assertTrue(admin.post("/basket/finishObject.do").body().contains("<h1>Search persons</h1>"));
        // An unknown target work item id gives the error page.
        assertTrue(submit(admin, "/person/searchDispatch.do", search, "submitButton",
                          "action:/basket/addPersonsToWorkItem.do?workItemId=none").contains("<h1>Error</h1>"));
        // Redirects are switched off, so the Location header can be read instead of followed.
        admin.followRedirects = false;
        String away = admin.post("/userGroup/editorDispatch.do", WebClient.form(editor, "submitButton", "external:http://example.org/")).location();
        // An absolute external target is not followed out of the application, and the redirect
        // stays under the base URL.
        assertTrue("an external button stays in the application: " + away, away.startsWith(WebClient.BASE + "/"));
    }

    @Test
    public void aNewGroupOpensAsAChildOfThePersonEditorAndClosingReturnsThere() throws Exception
    {
        String editor = admin.get("/person/get.do?id=" + person("Opener")).body();
        // newGroup opens a group editor as a child of the person, with the parent work item in a
        // hidden field.
        String page = submit(admin, "/person/dispatch.do", editor, "submitButton", "newGroup");
        assertTrue(page.contains("<h1>New user group</h1>") && page.matches("(?s).*name=\"parentWorkItemId\" value=\"\\d+\".*"));
        page = submit(admin, "/userGroup/insert.do", page, "name", "Child" + mTag, "submitButton", "create");
        assertTrue(page.contains("<h1>User group Child" + mTag));
        // Cancel on the child returns to the person editor and releases the new group's lock.
        page = submit(admin, "/userGroup/editorDispatch.do", page, "submitButton", "cancel");
        assertTrue(page, page.contains("<h1>Person:  Opener" + mTag));
        assertFalse(lockedForEva("/userGroup/getUserGroup.do?name=Child" + mTag));
        page = submit(admin, "/userGroup/insert.do", submit(admin, "/person/dispatch.do", page, "submitButton", "newGroup"),
                      "name", "Gone" + mTag, "submitButton", "create");
        // The other session breaks the lock of type 14 (user groups, as the delete links below
        // show), whose id is the hashCode of the group name, and then deletes the group while the
        // admin's editor is still open.
        eva.get("/basket/breakLock.do?type=14&id=" + ("Gone" + mTag).hashCode());
        eva.get("/userGroup/deleteGroup.do?confirm=true&name=Gone" + mTag);
        page = submit(admin, "/userGroup/editorDispatch.do", page, "submitButton", "cancel");
        assertTrue("a group deleted meanwhile still closes back to the person: " + page, page.contains("<h1>Person:  Opener" + mTag));
    }

    @Test
    public void theBasketPageListsRemovesDeletesAndEmpties() throws Exception
    {
        // Both persons get the surname Bin plus mTag, so the search returns exactly these two.
        String one = person("Bin"), two = person("Bin");
        // cancel closes the new group's editor at once, so the group is left unlocked for the
        // basket.
        submit(admin, "/userGroup/editorDispatch.do", group("Bin"), "submitButton", "cancel");
        String search = admin.post("/person/search.do", "searchWord", "bin" + mTag, "submitButton", "Search").body();
        List<String> keys = all("name=\"(selected\\(\\d+:\\d+\\))\"", search);
        assertEquals(2, keys.size());
        // Object type 9 is a person, as the delete links below show.
        submit(admin, "/person/searchDispatch.do", search, keys.get(0), "on", keys.get(1), "on",
               "submitButton", "action:/basket/addPersonsToBasket.do?objectType=9");
        admin.get("/userGroup/addToBasket.do?name=Bin" + mTag);
        String basket = admin.get("/basket/show.do").body();
        // Rows are listed in the order they were added: the two persons, then the group.
        List<String> rows = all("(Person \\d+|User group \\w+)", basket);
        assertEquals(Arrays.asList("Person " + one, "Person " + two, "User group Bin" + mTag), rows);

        String tick = find("name=\"(relatedObject\\(\\d+\\).attribute\\(selected\\))\"", basket);
        // The first tick box belongs to the first row, so removing it leaves rows two and three.
        assertEquals(rows.subList(1, 3), all("(Person \\d+|User group \\w+)", submit(admin, "/basket/removeTicked.do", basket, tick, "on")));
        // The remove link needs the pubId the page shows for that person, and removing an entry
        // that is already gone leaves the basket unchanged.
        basket = admin.get("/basket/remove.do?objectType=9&objectId=" + one + "&pubId=" + find("objectId=" + one + "&amp;pubId=(\\d+)", basket)).body();
        assertEquals(rows.subList(1, 3), all("(Person \\d+|User group \\w+)", basket));
        // Deleting from the basket deletes the group itself, as the empty group search then shows;
        // &amp; is unescaped to turn the href into a usable path.
        basket = admin.get(find("href=\"([^\"]*deleteObject.do\\?objectType=14[^\"]*)\"", basket).replace("&amp;", "&")).body();
        assertEquals(rows.subList(1, 2), all("(Person \\d+|User group \\w+)", basket));
        assertTrue(admin.post("/userGroup/searchDispatch.do", "searchWord", "Bin" + mTag, "submitButton", "search").body()
                   .contains("<p>0 user groups found.</p>"));
        basket = admin.get(find("href=\"([^\"]*deleteObject.do\\?objectType=9[^\"]*)\"", basket).replace("&amp;", "&")).body();
        // Once its person is deleted, the basket page still renders and no longer lists that
        // entry.
        assertTrue("the basket still lists once its person is deleted", basket.contains("<h1>Basket")
                   && all("(Person \\d+|User group \\w+)", basket).isEmpty());
        // The stored person search now shows only the first person.
        assertEquals("the search list leaves out the deleted person", Arrays.asList("selected(" + one),
                     all("name=\"(selected\\(\\d+)", admin.get("/person/search.do").body()));
        assertTrue(admin.post("/person/search.do", "searchId", two, "submitButton", "Search").body().contains("The search failed."));
        assertTrue(admin.get("/basket/clear.do?name=default").body().contains("The basket is empty."));
        // A key without its ":pub" part is placed in the current publication, while
        // selected(0:999999) adds nothing.
        basket = admin.post("/basket/addPersonsToBasket.do?objectType=9", "selected(0:999999)", "on", "selected(" + one + ")", "on").body();
        assertEquals("an item without a publication is in the current one", Arrays.asList("Person " + one),
                     all("(Person \\d+|User group \\w+)", basket));
        // Without objectType the add fails with the error page.
        assertTrue(admin.post("/basket/addPersonsToBasket.do", "selected(" + two + ")", "on").body().contains("<h1>Error</h1>"));
    }

    @Test
    public void resultListsSelectAllInvertClearAndReset() throws Exception
    {
        person("Pick");
        person("Pick");
        String page = admin.post("/person/search.do", "searchWord", "pick" + mTag, "submitButton", "Search").body();
        // keys holds every result checkbox, while ticked matches only the checked ones.
        List<String> keys = all("name=\"(selected\\([^\"]*)\" value=\"on\"", page);
        String ticked = "name=\"(selected\\([^\"]*)\" value=\"on\" checked";
        page = submit(admin, "/person/searchDispatch.do", page, "submitButton", "action:/basket/selectAllPersons.do");
        assertEquals(keys, all(ticked, page));
        // Here all are ticked as [k0, k1]; leaving k1 out posts only k0, and inverting then leaves
        // just k1, which is keys.subList(1, 2).
        page = submit(admin, "/person/searchDispatch.do", page, keys.get(1), null, "submitButton", "action:/basket/invertPersonSelection.do");
        assertEquals(keys.subList(1, 2), all(ticked, page));
        assertTrue(all(ticked, submit(admin, "/person/searchDispatch.do", page, "submitButton", "action:/basket/clearPersonSelection.do")).isEmpty());
        // The reset drops the stored search, so no "Found" count is shown.
        assertFalse(admin.get("/basket/resetPersonSearch.do").body().contains("Found "));

        group("PickA");
        group("PickB");
        // The * wildcard before mTag finds both groups.
        page = admin.post("/userGroup/searchDispatch.do", "searchWord", "*" + mTag, "submitButton", "search").body();
        page = submit(admin, "/userGroup/searchDispatch.do", page, "submitButton", "selectAll");
        keys = all(ticked, page);
        assertEquals(2, keys.size());
        // Same check mirrored: k0 is left out, so inverting leaves only k0 ticked.
        page = submit(admin, "/userGroup/searchDispatch.do", page, keys.get(0), null, "submitButton", "invertSelection");
        assertEquals(keys.subList(0, 1), all(ticked, page));
        assertTrue(all(ticked, submit(admin, "/userGroup/searchDispatch.do", page, "submitButton", "clearSelection")).isEmpty());
        assertFalse(admin.get("/basket/resetGroupSearch.do").body().contains("user groups found"));
    }

    @Test
    public void anotherUsersLockIsBrokenAndAnEditStopped() throws Exception
    {
        String id = person("Locked");
        // The admin opening the person takes its lock, so the other session sees it read only,
        // with a link to break the lock.
        admin.get("/person/get.do?id=" + id);
        String page = eva.get("/person/get.do?id=" + id).body();
        assertTrue(page.contains("Read only: demo_admin is editing this person."));
        page = eva.get(find("href=\"([^\"]*breakLock.do[^\"]*)\"", page).replace("&amp;", "&")).body();
        // Breaking the lock hands it to the other session, which now gets the save button while
        // the admin sees read only.
        assertTrue(page.contains("value=\"save\">") && !page.contains("Read only"));
        assertTrue(admin.get("/person/get.do?id=" + id).body().contains("Read only: eva is editing this person."));
        // The admin cannot delete the person while another session holds its lock.
        assertTrue(admin.get("/basket/deleteObject.do?objectType=9&id=" + id).body().contains("<h1>Error</h1>"));
        // cancelPersonEdit ends the edit, shows the person read only and releases the lock.
        page = submit(eva, "/person/dispatch.do", page, "submitButton", "action:/basket/cancelPersonEdit.do");
        assertTrue(page.contains("This person is shown read only."));
        assertFalse(admin.get("/person/get.do?id=" + id).body().contains("Read only"));
        // breakLock without an id gives the error page.
        assertTrue(eva.get("/basket/breakLock.do?type=9").body().contains("<h1>Error</h1>"));
    }
}
