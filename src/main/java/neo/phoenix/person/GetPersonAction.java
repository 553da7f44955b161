/*
 * Loads a person into a PersonForm for viewing or editing. It parses the id and publication, loads
 * the person, tries to lock it when editing, copies the person's fields into the form and, for
 * users, adds groups, roles and rights depending on the caller's admin rights. Missing objects and
 * non-numeric ids go to "display-error", and everything else ends on "success". needsLock and
 * getGroups are protected hooks a subclass can override to view without locking or to supply other
 * groups.
 */
package neo.phoenix.person;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.access.GetRolesAction;
import neo.util.StringUtil;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.LockInfo;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.Person;
import neo.xredsys.api.UserGroup;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class GetPersonAction extends GetRolesAction
 {

    public GetPersonAction()
    {
    }

    /**
     * Returning true makes this the editing variant; with false, readOnly is forced on and no lock
     * is ever attempted.
     */
    protected boolean needsLock()
    {
        return true;
    }

    public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
    {
        PersonForm form = (PersonForm)actionForm;
        Person person = null;
        // The form is read-only when this action never locks or the readOnly parameter is true.
        // For example, with needsLock true and readOnly=true, the result is true.
        boolean readOnly = !needsLock() || StringUtil.getBoolean(request.getParameter("readOnly"));
        form.setReadOnly(String.valueOf(readOnly));
        try {
            int id = -1;
            int pubId = -1;
            id = Integer.parseInt(request.getParameter("id"));
            pubId = getPublication(request).getId();
            // pubId defaults to the current publication and is replaced only by a parseable pubId
            // parameter. For example, pubId=abc is just logged, so the default stays.
            String pubParam = request.getParameter("pubId");
            if(pubParam != null && pubParam.length() > 0)
                try {
                    pubId = Integer.parseInt(pubParam);
                }
                catch(Exception e) {
                    LOGGER.info("Error when parsing pubId" + e);
                }
            String parentWorkItem = (String)request.getAttribute("ParentWorkItem");
            if(!StringUtil.isEmpty(parentWorkItem))
                form.setParentWorkItemId(parentWorkItem);
            person = IOAPI.getAPI().getObjectLoader().getPerson(id, pubId);
            // Guest status compares the owner with the current publication, not with the pubId
            // used to load the person. For example, current publication 1 and owner 2 gives
            // "true".
            if(person.getOwnerPublicationId() != getPublication(request).getId())
                form.setIsGuestUser("true");
            else
                form.setIsGuestUser("false");
            form.setPubId(pubId + "");
        }catch(NoSuchObjectException nsob) {
            ActionMessages errors = new ActionMessages();
            errors.add("global", new ActionMessage("e.NoSuchObjectException"));
            super.saveErrors(request, errors);
            return mapping.findForward("display-error");
        }catch(NumberFormatException nfe) {
            ActionMessages errors = new ActionMessages();
            errors.add("global", new ActionMessage("e.IdNotNumber"));
            super.saveErrors(request, errors);
            return mapping.findForward("display-error");
        }catch(Exception e) {
            LOGGER.warn("Error parsing id:" + e);
            LOGGER.debug("details: ", e);
        }
        // A lock is taken when editing, or when roles are being edited even in read-only mode,
        // unless this action never locks (viewing).
        if(needsLock() && (!readOnly || StringUtil.getBoolean(form.getEditRoles()))) {
            try {
                lockObject(request, person);
            }
            catch(Exception e) {
                // If getLockedObject still finds an entry for the person's hash key, the lock
                // failure is ignored and the form stays editable. Otherwise the form becomes
                // read-only and shows who holds the lock, when the lock manager knows.
                if(super.getLockedObject(request, person.getHashKey()) == null) {
                    readOnly = true;
                    form.setReadOnly(String.valueOf(readOnly));
                    LockInfo lock = IOAPI.getAPI().getLockManager().getLockInfoFromIdentifier(person);
                    if(lock != null)
                        form.setLockedBy(lock.getLockedBy());
                    LOGGER.info("Error when locking person " + person.getId() + " " + e);
                    if(LOGGER.isDebugEnabled())
                        LOGGER.debug("StackTrace:", e);
                }
            }
        }
        form.setFirstName(person.getFirstName());
        form.setUserName(person.getUserName());
        form.setSurName(person.getSurName());
        form.setEmail(person.getEmailAddress());
        form.setAdress(person.getAddress());
        form.setPostNumber(person.getPostNumber());
        form.setPostPlace(person.getPostPlace());
        form.setDescription(person.getDescription());
        form.setPhoneMobile(person.getPhoneMobile());
        form.setPhonePrivate(person.getPhonePrivate());
        form.setPhoneWorkDirect(person.getPhoneWorkDirect());
        form.setSource(person.getSourceName());
        form.setSourceId(person.getSourceId());
        form.setId("" + person.getId());
        if(person.isUser()) {
            // Only users get an old password, and it is the PersonForm.DEFAULTPASSWORD constant
            // rather than anything read from the person.
            form.setOldPassword(PersonForm.DEFAULTPASSWORD);
            // Groups, tag-structure roles and content-type roles are filled in only when the
            // caller is a global publication admin for the current publication.
            if(super.getAccessChecker(request).isGlobalPublicationAdmin(getPublication(request).getId())) {
            UserGroup groups[] = getGroups(person);
            if(groups != null) {
                for(int i = 0; i < groups.length; i++)
                    form.addUserGroup(groups[i]);

            }
            resolveTagStrucureRoles(form.getTagStructures(), person);
            resolveContentTypeRoles(form.getContentTypes(), person, getPublication(request));
        }
        // isUser is set to "true" only here, so a user shown to a caller who is not a user admin
        // leaves isUser as it was. Global roles use the current publication id, not pubId.
        if(super.getAccessChecker(request).isUserAdmin()) {
            form.setIsUser("true");
            int pubId = getPublication(request).getId();
            setGlobalRoles(form, person, pubId);
            setRights(form, person, request);
        }
    } else {
        form.setIsUser("false");
    }
        return mapping.findForward("success");
    }

    protected UserGroup[] getGroups(Person person)
    {
        return person.getUserGroups();
    }
}
