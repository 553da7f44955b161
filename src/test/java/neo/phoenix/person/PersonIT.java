/*
 * Exercises the person and user screens: search with filters and paging, editor validation, edit
 * locks between two sessions, groups from the basket, roles and section rights, password changes,
 * the basket, and deleting an author after their articles are reassigned. Most steps reload an
 * editor page and resubmit it through submit, which posts the page's own form fields via
 * WebClient.form with a few overridden. Hidden state on the page therefore travels with each post.
 * mTag keeps created names and user names unique across runs.
 */
package neo.phoenix.person;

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

/** Persons and users: search, editor, locks, groups, roles, password, basket, delete. */
public class PersonIT
{
    /**
     * These fixed fields are posted with the search result list's buttons; joined with a
     * selected(...) box and a submit button, they start a delete from the list.
     */
    private static final String[] LIST = {"validateInput", "search", "searchResult", "neo.phoenix.person.SearchResult",
        "clear", "false", "deleteAction", "/person/delete.do"};

    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own base-36 tag.
     */
    private final String mTag = Long.toString(System.nanoTime(), 36);

    /** Posts the fields of the page's form (checked boxes only), with some values replaced or added. */
    private static String submit(WebClient c, String path, String page, String... changes) throws Exception
    {
        return c.post(path, WebClient.form(page, changes)).body();
    }

    private static String find(String regex, String page)
    {
        // Returns group 1 of the first match and otherwise fails the test, showing the regex and
        // the page, so callers can use the result without checking it.
        Matcher m = Pattern.compile(regex).matcher(page);
        assertTrue(regex + " in " + page, m.find());
        return m.group(1);
    }

    /** Creates a person through the new-person editor and gives its id. */
    private static String create(WebClient c, String... fields) throws Exception
    {
        // The blank new-user editor is submitted with the given fields plus save; the new id is
        // read from the number that follows personId"> on the saved page.
        String saved = submit(c, "/person/dispatch.do", c.get("/user/newUser.do").body(), concat(fields, "submitButton", "save"));
        return find("personId\">(\\d+)<", saved);
    }

    private static String edit(WebClient c, String id) throws Exception
    {
        return c.get("/person/get.do?id=" + id).body();
    }

    private static String button(String name, String page)
    {
        // Buttons carry values of the form action:/person/<name>...; the value found here has
        // &amp; decoded and is posted as submitButton to run that action.
        return find("value=\"(action:/person/" + name + "[^\"]*)\"", page).replace("&amp;", "&");
    }

    @Test
    public void searchFindsByWordIdPublicationAndDatesAndPages() throws Exception
    {
        WebClient c = WebClient.logon("demo_admin", "admin");
        String id = create(c, "surName", "Finder" + mTag);
        // The sports id is read from the sports admin's search parameters, where it appears as a
        // publications checkbox.
        String sports = find("name=\"publications\" value=\"(\\d+)\"",
                             WebClient.logon("sports_admin", "admin").get("/person/searchParameters.do").body());
        String row = "Finder" + mTag + "</td>";
        assertTrue(c.get("/person/searchParameters.do").body().contains("Search persons"));
        assertTrue(c.post("/person/search.do", "searchWord", "finder" + mTag, "submitButton", "Search").body().contains(row));
        assertTrue(c.post("/person/search.do", "searchId", id, "submitButton", "Search").body().contains(row));
        assertFalse(c.post("/person/search.do", "searchWord", "finder" + mTag, "publications", sports,
                           "submitButton", "Search").body().contains(row));
        // The day and month fields are fixed, so only the years vary; a person created now must
        // fall outside next year to the year after and inside 2000 to next year.
        String[] days = {"dayFromDate", "1", "monthFromDate", "0", "dayToDate", "1", "monthToDate", "0", "submitButton", "Search"};
        int year = java.time.Year.now().getValue() + 1;
        assertFalse(c.post("/person/search.do", concat(days, "searchWord", "finder" + mTag, "yearFromDate", "" + year,
                                                       "yearToDate", "" + (year + 1))).body().contains(row));
        assertTrue(c.post("/person/search.do", concat(days, "searchWord", "finder" + mTag, "yearFromDate", "2000",
                                                      "yearToDate", "" + year)).body().contains(row));
        // A search with an extra word that matches nothing still finds the person.
        assertTrue(c.post("/person/search.do", "searchWord", "someone finder" + mTag, "submitButton", "Search").body().contains(row));
        String failed = c.post("/person/search.do", "searchId", "999999999", "submitButton", "Search").body();
        assertTrue(failed, failed.contains("The search failed."));
        // A non-numeric date field fails validation before any search.
        failed = c.post("/person/search.do", "dayFromDate", "x", "submitButton", "action:/person/search.do").body();
        assertTrue(failed, failed.contains("This field must be a number."));

        // The wildcard lists all persons; at least four are needed so that two pages of two exist.
        List<String> all = names(c.post("/person/search.do", "searchWord", "*", "submitButton", "Search").body());
        assertTrue(all.size() >= 4);
        // With a page length of 2, next from start 0 gives items 2 and 3, page 2 gives the same
        // pair, and prev from start 2 gives items 0 and 1.
        assertEquals(all.subList(2, 4), names(c.post("/person/next.do", "pageStart", "0", "pageLength", "2").body()));
        assertEquals(all.subList(2, 4), names(c.post("/person/page.do", "page", "2", "pageLength", "2").body()));
        assertEquals(all.subList(0, 2), names(c.post("/person/prev.do", "pageStart", "2", "pageLength", "2").body()));
    }

    private static String[] concat(String[] a, String... b)
    {
        // Builds a new array of a followed by b, leaving both inputs unchanged.
        List<String> all = new ArrayList<String>(Arrays.asList(a));
        all.addAll(Arrays.asList(b));
        return all.toArray(new String[0]);
    }

    private static List<String> names(String page)
    {
        // Collects the number after each selected( checkbox name, in page order.
        List<String> names = new ArrayList<String>();
        Matcher m = Pattern.compile("name=\"selected\\((\\d+):").matcher(page);
        while (m.find())
        {
            names.add(m.group(1));
        }
        return names;
    }

    @Test
    public void theEditorShowsEveryCheckOfANewUser() throws Exception
    {
        WebClient c = WebClient.logon("demo_admin", "admin");
        String page = c.get("/user/newUser.do").body();
        assertTrue(page.contains("Story:") && page.contains("name=\"globalRole(editor)\""));
        // One save triggers four validation messages at once.
        String wrong = submit(c, "/person/dispatch.do", page, "isUser", "true", "surName", "", "userName", "",
                              "phoneMobile", "12a", "email", "not an address", "newPassword", "a", "confirmPassword", "b",
                              "submitButton", "save");
        for (String message : new String[] {"The passwords do not match.", "This field must be filled in.",
            "This field must be a number.", "The e-mail address is not valid."})
        {
            assertTrue(message, wrong.contains(message));
        }
        // A user name that starts with a digit is rejected.
        assertTrue(submit(c, "/person/dispatch.do", page, "isUser", "true", "surName", "S", "userName", "1st",
                          "submitButton", "save").contains("This field is not well formed: Must start with a letter."));
        // An existing user name is rejected.
        assertTrue(submit(c, "/person/dispatch.do", page, "isUser", "true", "surName", "S", "userName", "eva",
                          "submitButton", "saveAndClose").contains("The user name is taken by another user."));
    }

    @Test
    public void editingLocksViewingDoesNotAndSaveAndCloseOrCancelRelease() throws Exception
    {
        WebClient admin = WebClient.logon("demo_admin", "admin");
        WebClient eva = WebClient.logon("eva", "eva");
        // A phone number with a plus sign, spaces and parentheses must survive the round trip.
        String id = create(admin, "surName", "Locked" + mTag, "phoneMobile", "+47 (22) 1");
        String page = edit(admin, id);
        assertTrue(page, page.contains("value=\"+47 (22) 1\""));
        String locked = "Read only: demo_admin is editing this person.";
        // The admin's open editor holds a lock, so the other user gets a read-only page that names
        // the holder.
        assertTrue(edit(eva, id).contains(locked));
        // save keeps the editor open and the lock held, and the page still offers saveAndClose.
        page = submit(admin, "/person/dispatch.do", page, "email", "l@demo.org", "submitButton", "save");
        assertTrue(page.contains("value=\"l@demo.org\"") && page.contains("value=\"saveAndClose\">"));
        assertTrue(edit(eva, id).contains(locked));
        // saveAndClose releases the lock; the other user's edit then takes it, as the admin's
        // read-only notice shows.
        assertTrue(submit(admin, "/person/dispatch.do", page, "submitButton", "saveAndClose").contains("Person saved"));
        page = edit(eva, id);
        assertFalse(page.contains(locked));
        assertTrue(page.contains("value=\"l@demo.org\""));
        assertTrue(edit(admin, id).contains("Read only: eva is editing"));
        // cancel also releases the lock, and the read-only view takes none, so the admin's edit
        // afterwards is not read-only.
        assertTrue(submit(eva, "/person/dispatch.do", page, "submitButton", "cancel").contains("Search persons"));
        String view = eva.get("/person/view.do?readOnly=true&id=" + id).body();
        assertTrue(view.contains("shown read only") && !view.contains("value=\"save\">"));
        assertFalse(edit(admin, id).contains("Read only"));
        assertTrue(admin.get("/person/get.do?id=999999999").body().contains("The object does not exist."));
        assertTrue(admin.get("/person/get.do?id=x").body().contains("The id must be a number."));
    }

    @Test
    public void groupsComeFromTheBasketAreFoundAndRemovedAndStored() throws Exception
    {
        WebClient c = WebClient.logon("demo_admin", "admin");
        // The seeded person's id is taken from the edit link in their search row.
        String walter = find("id=(\\d+)[^\"]*\">edit", c.post("/person/search.do", "searchWord", "walter",
                                                               "submitButton", "Search").body());
        String view = c.get("/person/view.do?readOnly=true&id=" + walter).body();
        // The groupToBasket button on the read-only view puts that person's groups into the
        // basket.
        submit(c, "/person/dispatch.do", view, "submitButton", button("groupToBasket", view));
        String id = create(c, "isUser", "true", "surName", "Grouped", "userName", "g" + mTag);
        String picker = submit(c, "/person/dispatch.do", edit(c, id), "submitButton", "addFromBasket");
        // The picker's added(key) field for the News desk entry gives the key to tick.
        String key = find("name=\"added\\((\\d+)\\)\"[^<]*<[^>]*value=\"News desk\"", picker);
        // Ticking that key and finishing the basket brings the group into the editor page.
        String page = submit(c, "/person/finishBasket.do", picker, "added(" + key + ")", "true");
        assertTrue(page.contains("<li>News desk"));
        submit(c, "/person/dispatch.do", page, "submitButton", "saveAndClose");
        // findAllGroups must list both the added group and a second group.
        page = submit(c, "/person/dispatch.do", edit(c, id), "submitButton", "action:/person/findAllGroups.do");
        assertTrue(page, page.contains("<li>News desk") && page.contains("<li>Staff"));
        // The first removeUserGroup button on the page is pressed, and the assertion requires it
        // to be the one that removes the added group.
        page = submit(c, "/person/dispatch.do", page, "submitButton", button("removeUserGroup", page));
        assertFalse(page.contains("News desk"));
        submit(c, "/person/dispatch.do", page, "submitButton", "saveAndClose");
        assertFalse(edit(c, id).contains("News desk"));
    }

    @Test
    public void rolesAndSectionRightsAreStoredAndTakeEffect() throws Exception
    {
        WebClient c = WebClient.logon("demo_admin", "admin");
        String id = create(c, "isUser", "true", "surName", "Roled", "userName", "r" + mTag, "newPassword", "pw",
                           "confirmPassword", "pw", "globalRole(reader)", "on");
        String page = edit(c, id);
        assertTrue(page.contains("name=\"globalRole(reader)\" value=\"on\" checked"));
        // The editor right on section 0001 must start unticked.
        assertFalse(page.contains("name=\"relatedObject(0001).attribute(editor)\" value=\"on\" checked"));
        // The Story content type's index is found from its label field and used to name its role
        // select.
        String story = "contentTypes.item(" + find("contentTypes.item\\((\\d+)\\).attribute\\(label\\)\" value=\"Story", page)
            + ").attribute(role)";
        // The empty value replaces the scraped "on" for reader, which the later checks require to
        // end up unticked; editor, the section right and write on Story are set in the same save.
        submit(c, "/person/dispatch.do", page, "globalRole(reader)", "", "globalRole(editor)", "on",
               "relatedObject(0001).attribute(editor)", "on", story, "write", "submitButton", "saveAndClose");
        page = edit(c, id);
        // Only the Story role select's options are searched, so a write option selected elsewhere
        // does not count.
        assertTrue(find("(?s)name=\"" + Pattern.quote(story) + "\">(.*?)</select>", page).contains("\"write\" selected"));
        assertTrue(page.contains("name=\"globalRole(editor)\" value=\"on\" checked"));
        assertFalse(page.contains("name=\"globalRole(reader)\" value=\"on\" checked"));
        assertTrue(page.contains("name=\"relatedObject(0001).attribute(editor)\" value=\"on\" checked"));
        // A fresh logon of the user must show editor and no reader.
        String access = find("(?s)Access:(.*?)</p>", WebClient.logon("r" + mTag, "pw").get("/mainMenu.do").body());
        assertTrue(access, access.contains("editor") && !access.contains("reader"));
    }

    @Test
    public void aUserChangesTheirPassword() throws Exception
    {
        String user = "p" + mTag;
        String id = create(WebClient.logon("demo_admin", "admin"), "isUser", "true", "surName", "Pass", "userName", user,
                           "newPassword", "one", "confirmPassword", "one");
        WebClient eva = WebClient.logon("eva", "eva");
        // Another user saves this person with the user name field emptied; the user must still log
        // on with the original name below.
        submit(eva, "/person/dispatch.do", edit(eva, id), "userName", "", "submitButton", "saveAndClose");
        WebClient c = WebClient.logon(user, "one");
        assertTrue(c.get("/person/showChangePassword.do").body().contains("Change my password"));
        String path = "/person/changePassword.do";
        // Each bad input gives its own message; only the last post changes the password.
        assertTrue(c.post(path, "oldPassword", "", "password", "two", "confirmPassword", "two").body()
                   .contains("The field oldPassword is not set."));
        assertTrue(c.post(path, "oldPassword", "one", "password", "two", "confirmPassword", "tw").body()
                   .contains("The new password and its confirmation must be given and be equal."));
        assertTrue(c.post(path, "oldPassword", "wrong", "password", "two", "confirmPassword", "two").body()
                   .contains("The old password is wrong."));
        assertTrue(c.post(path, "oldPassword", "one", "password", "two", "confirmPassword", "two").body()
                   .contains("Your password has been changed."));
        // The old password no longer gets the user past the logon page, while the new one does.
        assertTrue(WebClient.logon(user, "one").get("/mainMenu.do").body().contains("<h1>Log on</h1>"));
        assertTrue(WebClient.logon(user, "two").get("/mainMenu.do").body().contains("Logged on as Pass"));
    }

    @Test
    public void theBasketShowsThePersonsAddedAndNotThoseRemoved() throws Exception
    {
        WebClient c = WebClient.logon("demo_admin", "admin");
        String one = create(c, "surName", "One");
        String two = create(c, "surName", "Two");
        c.get("/person/addToBasket.do?id=" + one);
        String basket = c.get("/person/addToBasket.do?id=" + two).body();
        // The basket page lists each person as "Person <id>" followed by a newline.
        assertTrue(basket.contains("Person " + one + "\n") && basket.contains("Person " + two + "\n"));
        basket = c.get("/person/removeFromBasket.do?id=" + one).body();
        assertTrue(!basket.contains("Person " + one + "\n") && basket.contains("Person " + two + "\n"));
        // A non-numeric id ends on an error page with the number parse message.
        assertTrue(c.get("/person/removeFromBasket.do?id=x").body().contains("Error: For input string"));
    }

    /** The seeded "retiring" person's article gets a new author, who is deleted after giving it back. */
    @Test
    public void anAuthorIsDeletedAfterOthersReplaceThem() throws Exception
    {
        WebClient c = WebClient.logon("demo_admin", "admin");
        // The whole id pair from selected(a:b) is kept, and its part from the colon on is reused
        // for the new person; for example, "12:5" and a new id of 40 give "40:5".
        String rita = find("selected\\((\\d+:\\d+)\\)", c.post("/person/search.do", "searchWord", "retiring",
                                                                "submitButton", "Search").body());
        String xavier = create(c, "surName", "Xavier" + mTag) + rita.substring(rita.indexOf(':'));
        replace(c, rita, xavier);
        assertTrue(c.post("/person/search.do", "searchWord", "xavier" + mTag, "submitButton", "Search").body()
                   .contains("Xavier" + mTag));
        // Replacing back leaves the new person with no articles, so their delete goes through and
        // the final search finds nobody.
        String done = submit(c, "/person/deleteDispatch.do", replace(c, xavier, rita), "submitButton", "delete");
        assertTrue(done, done.contains("Found 0 persons."));
        // The seeded person, an author again, must still get the author warning.
        assertTrue(c.post("/person/searchDispatch.do", concat(LIST, "selected(" + rita + ")", "on", "submitButton",
                                                              "delete")).body().contains("authors of articles"));
    }

    /** Starts deleting the author, chooses the other person as new author and replaces them. */
    private static String replace(WebClient c, String author, String other) throws Exception
    {
        // Selecting the author in the list and pressing delete must warn about their articles.
        String warning = c.post("/person/searchDispatch.do", concat(LIST, "selected(" + author + ")", "on",
                                                                    "submitButton", "delete")).body();
        assertTrue(warning, warning.contains("authors of articles"));
        String picker = submit(c, "/person/deleteDispatch.do", warning, "submitButton", "pickAuthors");
        assertTrue(picker.contains("Use the selected persons"));
        // parentWorkItemId ties the later list selection back to this delete.
        String parent = find("name=\"parentWorkItemId\" value=\"(\\d+)\"", picker);
        // Posting use with the other person's box returns to the warning, which names that person
        // by the id before the colon.
        warning = c.post("/person/searchDispatch.do", concat(LIST, "parentWorkItemId", parent, "selected(" + other + ")",
                                                             "on", "submitButton", "use")).body();
        assertTrue(warning.contains("person " + other.substring(0, other.indexOf(':'))));
        // After replace, the warning page is returned so the caller can go on with the delete.
        warning = submit(c, "/person/deleteDispatch.do", warning, "submitButton", "replace");
        assertTrue(warning, warning.contains("The authors have been replaced."));
        return warning;
    }
}
