/*
 * Holds the fields of a Struts form for editing a person record that may also be a login user, and
 * checks them in validate. validate combines local checks (matching passwords, required surname,
 * phone characters, e-mail syntax) with a username check. When isUser reads as true, it also looks
 * the username up through the object loader under doPrivileged, to reject a name already held by
 * another user. User groups reach the form through acceptChildForm, either from a user group
 * search form or from a basket form, and land in userGroups. Global and topic roles are kept as
 * name-to-value maps that callers fill one entry at a time.
 */
package neo.phoenix.person;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.access.RoleForm;
import neo.phoenix.base.ChildForm;
import neo.phoenix.base.MultiplePageForm;
import neo.phoenix.base.ParentForm;
import neo.phoenix.base.RelatedObject;
import neo.phoenix.base.RelatedObjects;
import neo.phoenix.basket.BasketSearchForm;
import neo.phoenix.userGroup.RelatedUserGroupObjects;
import neo.phoenix.userGroup.UserGroupSearchForm;
import neo.util.MailUtil;
import neo.util.StringUtil;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.User;
import neo.xredsys.api.UserGroup;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class PersonForm extends MultiplePageForm implements ParentForm, RoleForm
{
    public final static String DEFAULTPASSWORD = "****************";
    private final RelatedUserGroupObjects userGroups = new RelatedUserGroupObjects();
    /**
     * Kept apart from userGroups: acceptChildForm and the add/removeUserGroup methods never touch
     * it, only addAllUserGroup fills it and only the getAllUserGroup methods read it.
     */
    private final RelatedUserGroupObjects allUserGroups =
        new RelatedUserGroupObjects();
    /**
     * Both lists are handed out by their getters and emptied in reset, so they hold only what was
     * added after the last reset.
     */
    private final RelatedObjects tagStructures = new RelatedObjects();
    private final RelatedObjects contentTypes = new RelatedObjects();
    private String firstName;
    private String surName;
    private String userName;
    private String email;
    private String adress;
    private String postNumber;
    private String postPlace;
    private String nickName;
    private String description;
    private String phoneWorkDirect;
    private String phoneMobile;
    private String phonePrivate;
    private String newPassword;
    private String confirmPassword;

    /**
     * Two blank fields mean no password change and pass. Otherwise both must be non-null and
     * exactly equal, so "abc" with "abc " fails, and "abc" with a blank confirmation fails.
     */
    private boolean isPasswordOk()
    {
        if (StringUtils.isBlank(this.newPassword) &&
            StringUtils.isBlank(this.confirmPassword))
        {
            return true;
        }
        if (this.newPassword != null && this.confirmPassword != null &&
            this.newPassword.equals(this.confirmPassword))
        {
            return true;
        }
        return false;
    }

    /**
     * Accepts phone-style text: ASCII digits, space, '+', '-', '(' and ')'.
     * For example "+47 (22) 12-34" passes and "12.3" fails. Blank input passes, so the phone
     * fields are optional.
     */
    private boolean isPhoneNumber(String tmp)
    {
        if (StringUtils.isBlank(tmp))
        {
            return true;
        }
        for (int i = 0; i < tmp.length(); i++)
        {
            char c = tmp.charAt(i);
            if ((c < '0' || c > '9') && c != '-' && c != ')' && c != '(' &&
                c != ' ' && c != '+')
            {
                return false;
            }

        }
        return true;

    }

    /**
     * Every check runs, so one call can report several fields at once. Errors are keyed by
     * property name so the page can show each beside its field, and userName can collect two
     * errors in one call.
     */
    public ActionErrors validate(Set fields, ActionMapping mapping,
                                 HttpServletRequest request)
    {
        ActionErrors errors = new ActionErrors();
        // A mismatch is reported on newPassword only, never on confirmPassword.
        if (!isPasswordOk())
        {
            errors.add("newPassword",
                       new ActionMessage("t.password_does_not_match"));
        }
        if (StringUtils.isBlank(getSurName()))
        {
            errors.add("surName", new ActionMessage("e.Field_empty"));
        }
        if (!isPhoneNumber(getPhoneMobile()))
        {

            errors.add("phoneMobile", new ActionMessage("e.FieldNotNumber"));

        }
        if (!isPhoneNumber(getPhonePrivate()))
        {

            errors.add("phonePrivate", new ActionMessage("e.FieldNotNumber"));

        }
        if (!isPhoneNumber(getPhoneWorkDirect()))
        {

            errors.add("phoneWorkDirect",
                       new ActionMessage("e.FieldNotNumber"));

        }


        // The e-mail syntax is checked only when something was entered, so the field stays
        // optional.
        if (StringUtils.isNotBlank(getEmail()) &&
            !MailUtil.isValidEmailAddress(getEmail()))
        {
            errors.add("email", new ActionMessage("e.notValidEmail"));
        }

        // The username rules apply only to a record marked as a user; a plain person needs no
        // username.
        if (StringUtil.getBoolean(getIsUser()))
        {
            if (StringUtils.isBlank(getUserName()))
            {
                errors.add("userName", new ActionMessage("e.Field_empty"));
            }
            else
            {
                // charAt(0) cannot fail here because blank names were handled above.
                // Character.isLetter rejects "9lives", and also " anna", since a leading space is
                // not a letter and that name is not blank.
                char firstChar = getUserName().charAt(0);
                if (!Character.isLetter(firstChar))
                {
                    errors.add("userName", new ActionMessage("e.Field_not_wellformed", "Must start with a letter"));
                }
            }
            // This lookup runs even after a bad first character, so both the format error and the
            // exists error may be added.
            if (StringUtils.isNotBlank(getUserName()) &&
                hasUser(getUserName()))
            {
                errors.add("userName",
                           new ActionMessage("t.User_exists", "userName"));
            }
        }

        return errors;
    }

    /**
     * True only when a user with this name exists and its id differs from the id of the record
     * being edited. Saving a user who keeps their own name therefore passes, and a missing user,
     * whether null or NoSuchObjectException, counts as free. doPrivileged runs the loader call
     * with this class's own permissions when a security manager is active.
     */
    private boolean hasUser(final String pUserName)
    {
        try
        {
            User user = AccessController.doPrivileged(new PrivilegedAction<User>()
            {
                @Override
                public User run()
                {
                    return IOAPI.getAPI().getObjectLoader().getUser(pUserName);
                }
            });
            if (user == null)
            {
                return false;
            }
            if (user.getId() == getIdInt())
            {
                return false;
            }
        }
        catch (NoSuchObjectException ignore)
        {
            return false;
        }

        return true;

    }

    public void setFirstName(String newFirstName)
    {
        firstName = newFirstName;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setSurName(String newSurName)
    {
        surName = newSurName;
    }

    public String getSurName()
    {
        return surName;
    }

    public void setUserName(String newUserName)
    {
        userName = newUserName;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setEmail(String newEmail)
    {
        email = newEmail;
    }

    public String getEmail()
    {
        return email;
    }

    public void setAdress(String newAdress)
    {
        adress = newAdress;
    }

    public String getAdress()
    {
        return adress;
    }

    public void setPostNumber(String newPostNumber)
    {
        postNumber = newPostNumber;
    }

    public String getPostNumber()
    {
        return postNumber;
    }

    public void setPostPlace(String newPostPlace)
    {
        postPlace = newPostPlace;
    }

    public String getPostPlace()
    {
        return postPlace;
    }

    public void setNickName(String newNickName)
    {
        nickName = newNickName;
    }

    public String getNickName()
    {
        return nickName;
    }

    public void setDescription(String newDescription)
    {
        description = newDescription;
    }

    public String getDescription()
    {
        return description;
    }

    public void setPhoneWorkDirect(String newPhoneWorkDirect)
    {
        phoneWorkDirect = newPhoneWorkDirect;
    }

    public String getPhoneWorkDirect()
    {
        return phoneWorkDirect;
    }

    public void setPhoneMobile(String newPhoneMobile)
    {
        phoneMobile = newPhoneMobile;
    }

    public String getPhoneMobile()
    {
        return phoneMobile;
    }

    public void setPhonePrivate(String newPhonePrivate)
    {
        phonePrivate = newPhonePrivate;
    }

    public String getPhonePrivate()
    {
        return phonePrivate;
    }

    public void setNewPassword(String newpw)
    {
        newPassword = newpw;
    }

    public String getNewPassword()
    {
        return newPassword;
    }

    public void setConfirmPassword(String newpw)
    {
        confirmPassword = newpw;
    }

    public String getConfirmPassword()
    {
        return confirmPassword;
    }

    private Map<String, String> globalRoles =
        new HashMap<String, String>();
    private Map<String, String> topicRoles =
        new HashMap<String, String>();
    private final static String EMPTY = "";

    /**
     * Merges the selection of a finished child form into userGroups; child forms of any other type
     * are ignored.
     */
    public void acceptChildForm(ChildForm form)
    {
        if (form instanceof UserGroupSearchForm)
        {
            UserGroupSearchForm groupForm = (UserGroupSearchForm)form;
            Set<String> selected = groupForm.getSelectedItems();
            Iterator<String> i = selected.iterator();
            int formPubId = groupForm.getPubIdInt(-1);
            while (i.hasNext())
            {
                try
                {
                    String next = i.next();

                    // Each selected item reads "name:pubId" and is split at the first colon, so
                    // "editors:12" gives name "editors" and pubId 12. An item without a colon
                    // makes substring(0, -1) throw. A name that itself contains a colon leaves
                    // text that parseInt rejects.
                    int index = next.indexOf(":");
                    String name = next.substring(0, index);
                    int pubId = Integer.parseInt(next.substring(index + 1));

                    // only allow user groups from the same publication
                    if (formPubId == pubId)
                    {
                        UserGroup group =
                            IOAPI.getAPI().getObjectLoader().getUserGroup(name, pubId);
                        addUserGroup(group);
                    }
                }
                catch (Exception e)
                {
                    LOGGER.warn("Error when adding usergroups " + e);
                    LOGGER.debug("StackTrace:", e);
                }
            }
        }
        else if (form instanceof BasketSearchForm)
        {
            BasketSearchForm basketForm = (BasketSearchForm)form;

            Collection<IOObject> addedIOObjects =
                basketForm.getAddedIOObjects();
            Iterator<IOObject> i = addedIOObjects.iterator();

            while (i.hasNext())
            {
                IOObject object = i.next();
                // Only UserGroup objects from the basket are taken, and unlike the search form
                // branch no publication comparison is made here.
                if (object instanceof UserGroup)
                {
                    addUserGroup((UserGroup)object);
                }
            }
        }

    }

    /**
     * Builds the label from first name and surname, with null or blank parts replaced by an empty
     * string so "null" never appears. Firstname "Anna" and surname "Berg" give "Anna Berg". A
     * missing first name with "Berg" gives " Berg", and both missing give "Person".
     */
    public String getWorkItemName()
    {
        String tmpSurName = getSurName();
        String tmpFirstName = getFirstName();
        if (StringUtils.isBlank(tmpSurName))
        {
            tmpSurName = EMPTY;
        }
        if (StringUtils.isBlank(tmpFirstName))
        {
            tmpFirstName = EMPTY;
        }
        // Blank values were already turned into EMPTY, which is still blank, so this test sees the
        // same result as the two tests above.
        if (StringUtils.isBlank(tmpFirstName) &&
            StringUtils.isBlank(tmpSurName))
        {
            return "Person";
        }
        return tmpFirstName + " " + tmpSurName;
    }

    public RelatedObject getUserGroup(String index)
    {
        return userGroups.getItem(index);
    }

    public void addUserGroup(UserGroup group)
    {
        userGroups.addUserGroup(group);

    }


    public RelatedObject addAllUserGroup(UserGroup group)
    {
        return allUserGroups.addUserGroup(group);
    }

    public RelatedObject getAllUserGroup(String index)
    {
        return allUserGroups.getItem(index);
    }

    public void removeUserGroup(RelatedObject object)
    {
        userGroups.remove(object);
    }


    public RelatedObject getUserGroup(IOHashKey key)
    {
        return userGroups.getItem(key);
    }

    public RelatedObject getAllUserGroup(IOHashKey key)
    {
        return allUserGroups.getItem(key);
    }

    public void removeUserGroup(UserGroup group)
    {
        userGroups.removeUserGroup(group);
    }

    public List<String> getUserGroups()
    {
        return userGroups.getUserGroups();
    }

    public List<String> getAllUserGroups()
    {
        return allUserGroups.getUserGroups();
    }

    /**
     * @param name role name
     * @param value "on" or "yes" if the role is set
     */
    public void setGlobalRole(String name, String value)
    {
        this.globalRoles.put(name, value);
    }

    public String getGlobalRole(String name)
    {
        return globalRoles.get(name);
    }

    /**
     * Only "on" or "yes", in any letter case, count as set. "true", "1", an empty value or a role
     * never stored all give false, while getGlobalRole returns whatever raw value was stored.
     */
    public boolean isGlobalRoleSet(String name)
    {
        String value = globalRoles.get(name);
        return value != null &&
            ("on".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value));

    }

    /**
     * Returns a fresh list of every stored role name, including roles whose value does not count
     * as set. HashMap gives no fixed order.
     */
    public List<String> getGlobalRoles()
    {
        return new ArrayList<String>(globalRoles.keySet());
    }

    private String include = null;
    private boolean hasFoundAllGroups;
    private String isGuestUser;
    private String oldPassword;
    private String source;
    private String sourceId;
    private String isUser;
    private String editRoles;

    public void setInclude(String s)
    {
        include = s;
    }

    public String getInclude()
    {
        return include;
    }

    public void setHasFoundAllGroups(boolean newHasFoundAllGroups)
    {
        hasFoundAllGroups = newHasFoundAllGroups;
    }

    public boolean isHasFoundAllGroups()
    {
        return hasFoundAllGroups;
    }

    public String getWorkItemType()
    {
        return "person";
    }

    public int getObjectType()
    {
        return 9;
    }

    public void setIsGuestUser(String newIsGuestUser)
    {
        isGuestUser = newIsGuestUser;
    }

    public String getIsGuestUser()
    {
        return isGuestUser;
    }

    public void setOldPassword(String newOldPassword)
    {
        oldPassword = newOldPassword;
    }

    /**
     * A null old password is replaced by "" and stored, so callers never get null and later reads
     * also see "".
     */
    public String getOldPassword()
    {
        if (oldPassword == null)
        {
            oldPassword = "";
        }
        return oldPassword;
    }

    public void setSource(String newSource)
    {
        source = newSource;
    }

    public String getSource()
    {
        return source;
    }

    public void setSourceId(String newSourceId)
    {
        sourceId = newSourceId;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public void setIsUser(String newIsUser)
    {
        isUser = newIsUser;
    }

    public String getIsUser()
    {
        return isUser;
    }

    public void setEditRoles(String editRoles)
    {
        this.editRoles = editRoles;
    }

    public String getEditRoles()
    {
        return editRoles;
    }

    /**
     * A read-only form never creates a work item: it returns false without reaching the
     * superclass.
     */
    public boolean createWorkItem()
    {
        if (StringUtil.getBoolean(getReadOnly()))
        {
            return false;
        }
        return super.createWorkItem();
    }

    /**
     * @param name the name of the role
     * @param value the value of the role
     */
    public void setTopicRole(String name, String value)
    {
        // Values are stored as given, with no "on"/"yes" interpretation like isGlobalRoleSet; an
        // existing name is overwritten.
        topicRoles.put(name, value);
    }

    public String getTopicRole(String name)
    {
        return topicRoles.get(name);
    }

    /**
     *
     * @return the names of the topic roles of this form
     */
    public List<String> getTopicRoles()
    {
        return new ArrayList<String>(topicRoles.keySet());
    }

    public RelatedObjects getContentTypes()
    {
        return contentTypes;
    }

    public RelatedObjects getTagStructures()
    {
        return tagStructures;
    }

    /**
     * Runs the superclass reset first, then empties the two related-object lists; the person
     * fields and role maps are not cleared here.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        super.reset(mapping, request);
        tagStructures.clear();
        contentTypes.clear();
    }


}
