/*
 * Saves a person edited in the person form, either by creating a new person or by updating one
 * already locked in the request, and then syncs the person's group memberships, global roles and
 * user rights. performAuthenticated picks the path from whether the form carries an id.
 * createNewPerson and updatePerson share setFields, addGroups and addUserRights. Failures in the
 * group, role and rights steps are collected as ActionMessages without stopping the other steps,
 * and any collected error sends the user back to the input page. On a saveAndClose update the lock
 * on the person is released before forwarding to success.
 */
package neo.phoenix.person;

import java.util.HashSet;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.access.StoreRolesAction;
import neo.phoenix.base.RelatedObject;
import neo.phoenix.base.RelatedObjects;
import neo.util.StringUtil;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOTransaction;
import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Person;
import neo.xredsys.api.PersonTransaction;
import neo.xredsys.api.UserGroup;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Handles storing of the PersonForm, including the groups, global roles
 * and user rights of the person.
 */
public class StorePersonAction extends StoreRolesAction
{

    public ActionForward performAuthenticated(ActionMapping mapping,
					   ActionForm actionForm,
					   HttpServletRequest request,
					   HttpServletResponse response )
    {
	PersonForm form = (PersonForm) actionForm;

	if (LOGGER.isDebugEnabled())
	    LOGGER.debug("Stores person with id " + form.getId());

	ActionMessages errors = new ActionMessages();


	// The publication id starts as the form's integer value, with the current publication's id
	// passed in as fallback. It is then replaced by a direct parse of the form's pubId string; if
	// that parse throws, the exception is swallowed and the first value stays.
	int pubId = form.getPubIdInt(getPublication(request).getId());
	try{
	    pubId = Integer.parseInt(form.getPubId());
	}
	catch(Exception e){
	}


        ActionForward result = null;
	// A non-empty form id means an existing person, which updatePerson expects to be locked in the
	// request already; a null or empty id creates a new person.
	if (form.getId() != null && form.getId().length() > 0) {
	    updatePerson(getPublication(request).getId(), form, errors, request);

            // Keep editing the form unless "saveAndClose" was pressed; otherwise
            // release the locked person and forward to the following action.
            if (!form.getSubmitButton().equals("saveAndClose"))
                {
                    // Any button other than saveAndClose returns to the page stored in the
                    // inputPage request attribute, so editing can continue and the person stays
                    // locked.
                    result = (ActionForward) request.getAttribute("inputPage");
                }
            else
                {
                    IOHashKey personKey = new IOHashKey(9, form.getIdInt(), pubId);
                    try
                        {
			    // The release only happens when a locked object is found in the request for this
			    // key. Release failures are only logged and do not change the forward.
			    IOTransaction ioTx = getLockedObject(request, personKey);

			    if(ioTx != null){
				releaseObject(request, personKey);
			    }
                        }
                    catch (IllegalOperationException e)
                        {
			   LOGGER.warn("Unable to unlock ioobject:" + e);

			   if (LOGGER.isDebugEnabled())
			   {
			    LOGGER.debug("Stack trace:", e);
			   }
                        }
                    catch (NumberFormatException e)
                        {
			   LOGGER.warn("Caught NumberformatException:" + e);

			   if (LOGGER.isDebugEnabled())
			   {
			    LOGGER.debug("Stack trace:", e);
			   }
                        }
                    result = mapping.findForward("success");
                }
	} else {
	    if (LOGGER.isDebugEnabled())
		LOGGER.debug("Id not set. Assumes new person,");
	    createNewPerson(pubId, form, errors, request);
	    result = mapping.findForward("success");
	}

	// Errors from either path override the chosen forward and send the user back to the mapping's
	// input page; on saveAndClose the lock has already been released at this point.
	if (!errors.isEmpty() ) {
	    if (LOGGER.isInfoEnabled())
		LOGGER.info("Errors occured when storing person");
	    super.saveErrors( request, errors );
	    return new ActionForward(mapping.getInput());
	}

	if (LOGGER.isDebugEnabled())
	    LOGGER.debug("Finished storing person");

	return result;
    }

    /**
     * Locks a fresh person object, fills it from the form and creates it under pubId. Groups,
     * global roles and user rights are added only after creation succeeds, each in its own try so
     * that one failure still lets the others run. A failure before or during creation releases the
     * lock and rethrows to the outer catch, which reports an unknown storing error.
     */
    protected void createNewPerson(int pubId, PersonForm form, ActionMessages errors, HttpServletRequest request){
	try{
	    PersonTransaction person = (PersonTransaction) getAPI().getObjectFactory().createPerson().lock();
	    try{
		setFields(person, form);



		person.setOwnerPublicationId(pubId);
		person.create();
	    }
	    catch(Exception e){
		// The new person is released before the failure is reported below.
		if (person.isLocked()) {
		    person.release();
		}
		throw e;
	    }
	    // The new id must be written back to the form before addUserRights, which reloads the
	    // person by parsing form.getId().
	    form.setId(Integer.toString(person.getId()));
	    try{
		addGroups(person, form, request);
	    }
	    catch(Exception e){
		LOGGER.info("Error when adding groups to person with id " + person.getId()+ "." + e );
		LOGGER.debug("StackTrace:",e);
		errors.add("global", new ActionMessage("t.Error_occurred_while_storing_groups_on_person"));
	    }

	    try{
		assignGlobalRoles(form, person, pubId);
	    }
	    catch(Exception e){
		LOGGER.info("Error when adding groups to person with id " + person.getId()+ "." +e );
		LOGGER.debug("StackTrace:",e);
		errors.add("global", new ActionMessage("t.Error_occurred_while_storing_globalRoles_on_person", e));
	    }

	    try{
		addUserRights(form, request);
	    }
	    catch(Exception e){
		LOGGER.info("Error when adding groups to person with id " + person.getId()+ "." +e );
		LOGGER.debug("StackTrace:",e);
		errors.add("global", new ActionMessage("t.Error_occurred_while_storing_rights_on_person"));
	    }

	    // Releases the lock taken at creation once all follow-up steps have run, whether or not
	    // they succeeded.
	    if (person.isLocked()) {
                person.release();
	    }

	}
	catch(Exception e){
	    LOGGER.warn("Error creating person:" + e);
	    LOGGER.debug("details: ",e);
	    errors.add("global", new ActionMessage("t.Error_Unknown_error_occurred_while_storing_person", e));
	}
    }

    /**
     * Updates a person that an earlier step locked and stored under a key built from 9, the form's
     * id and pubId. If no locked object is found, the RuntimeException thrown below is caught by
     * the outer catch and reported as an unknown storing error. Nothing is released here;
     * performAuthenticated handles unlocking.
     */
    protected void updatePerson(int pubId, PersonForm form, ActionMessages errors, HttpServletRequest request){
	try{
	    boolean rolesOnly = StringUtil.getBoolean(form.getEditRoles());

	    PersonTransaction person = null;
	    Person p = null;

	    person = (PersonTransaction)getLockedObject(request, new IOHashKey(9, form.getIdInt(), pubId));


	    if(person == null) throw new RuntimeException("person was not locked!!!");
	    p = person;
	    // When editRoles is true or the person is a guest user, the profile fields are neither
	    // copied nor saved; only groups, roles and rights can change.
	    if(!rolesOnly && !StringUtil.getBoolean(form.getIsGuestUser())) setFields(person, form);

	    // Groups, global roles and rights are applied only to persons whose isUser() returns true.
	    // Each step records its own error message and does not stop the next.
	    if (p.isUser())
		{
		    try{
			addGroups(p, form, request);
		    }
		    catch(Exception e){
			LOGGER.info("Error when adding groups to person with id " + person.getId()+ "." +e );
			LOGGER.debug("StackTrace:",e);
			errors.add("global", new ActionMessage("t.Error_occurred_while_storing_groups_on_person"));
		    }

		    try
			{
			    assignGlobalRoles(form, p, pubId);
			}
		    catch (Exception e)
			{
			    LOGGER.info("Error when adding groups to person with id " + person.getId()+ "." +e );
			    LOGGER.debug("StackTrace:",e);
			    errors.add("global", new ActionMessage("t.Error_occurred_while_storing_globalRoles_on_person"));
			}

		    try{
			addUserRights(form, request);
		    }
		    catch(Exception e){
			LOGGER.info("Error when adding groups to person with id " + person.getId()+ "." +e );
			LOGGER.debug("StackTrace:",e);
			errors.add("global", new ActionMessage("t.Error_occurred_while_storing_rights_on_person"));
		    }
		}
	    // update() is skipped under the same conditions as setFields, so a roles-only or guest
	    // edit never writes person fields.
	    if(!rolesOnly && !StringUtil.getBoolean(form.getIsGuestUser())) person.update();


	}
	catch(Exception e){
	    LOGGER.warn("Error creating person:" + e);
	    LOGGER.debug("details: ",e);
	    errors.add("global", new ActionMessage("t.Error_Unknown_error_occurred_while_storing_person", e));
	}
    }


    /**
     * Syncs the person's group memberships with the groups on the form, matching by group name
     * plus owning publication id. Groups on the form but not on the person are added, and groups
     * on both are kept. Groups that are only on the person are removed, but only if they are owned
     * by the request's current publication. Example: a person is in A (pub 1) and B (pub 2), the
     * form lists B (2) and C (1), and the current publication is 1. C is added, B is kept and A is
     * removed; with current publication 2, A would stay.
     */
    protected void addGroups(Person person, PersonForm form, HttpServletRequest request){
	ObjectLoader loader = getAPI().getObjectLoader();
	// get all groups for person
	UserGroup[] groups = person.getUserGroups();
	// match old groups with form obj and store if new
	// remove from person if old not on form
	class GroupMember{
	    /**
	     * Name and publication id together identify a membership. Both equals and hashCode use
	     * them, so the HashSet treats same-named groups in different publications as distinct.
	     */
	    String name;
	    int pubId;

	    public boolean equals(Object o){
		if(o instanceof GroupMember){
		    GroupMember other = (GroupMember)o;
		    if(other.name.equals(this.name) &&
		       other.pubId == this.pubId){
			return true;
		    }
		}
		return false;
	    }

	    public int hashCode(){
		// Example: a name whose hashCode is 97 with pubId 2 gives 37*97 + 37*(37+2) = 3589 + 1443
		// = 5032.
		return (37*this.name.hashCode()) + (37*(37+this.pubId));
	    }

	    public String toString(){
		return this.name + " " + this.pubId;
	    }
	}

	HashSet all = new HashSet();

	for(int i = 0; i<groups.length; i++){

	    GroupMember member = new GroupMember();
	    member.name = groups[i].getName();
	    member.pubId = groups[i].getOwnerPublicationId();
	    // all starts as every current membership; entries matched by the form are removed below,
	    // leaving only memberships missing from the form.
	    all.add(member);
	}

	for(Iterator newGroups = form.getUserGroups().iterator(); newGroups.hasNext(); ){
	    String next = (String) newGroups.next();
	    RelatedObject rel = form.getUserGroup(next);
	    String name = rel.getAttribute("name");
	    GroupMember member = new GroupMember();
	    member.name =name;
	    // A non-numeric publication id on a form relation throws NumberFormatException, which both
	    // callers catch and report as a group storing error.
	    member.pubId=Integer.parseInt(rel.getPublicationId());
	    if(! all.contains(member)){
		UserGroup group = loader.getUserGroup(name, member.pubId);

                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Adds person " + person.getName() + " to group "+ group.getName());
		getAPI().getRelationUpdater().addUserToGroup(person, group);
	    }
	    else{
		all.remove(member);
	    }

	}
	// remove the rest of the groups owned by the current publication from person
	for(Iterator toDelete = all.iterator(); toDelete.hasNext();){
	    GroupMember member = (GroupMember)toDelete.next();
	    UserGroup group = loader.getUserGroup(member.name, member.pubId);
	    // Leftover memberships in groups owned by another publication are kept untouched.
	    if(group.getOwnerPublicationId() == getPublication(request).getId()){
		getAPI().getRelationUpdater().removeUserFromGroup(person, group);

                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Removes member " +person.getName() + " from group " + group.getName());

	    }
	}
    }




     /**
      * Copies the editable profile fields from the form onto the locked person; the caller is
      * responsible for calling create() or update().
      */
     protected void setFields(PersonTransaction person, PersonForm form){
        person.setFirstName(form.getFirstName());
        person.setSurName(form.getSurName());
        person.setEmailAddress(form.getEmail());
        person.setAddress(form.getAdress());
        person.setPostNumber(form.getPostNumber());
        person.setPostPlace(form.getPostPlace());
        person.setDescription(form.getDescription());

        person.setPhoneMobile(form.getPhoneMobile());
        person.setPhonePrivate(form.getPhonePrivate());
        person.setPhoneWorkDirect(form.getPhoneWorkDirect());

        // The password changes only when a new one is given and it equals the confirmation. A
        // mismatch or an empty value leaves the stored password as it was and raises no error.
        if(form.getNewPassword() != null &&
           form.getNewPassword().length()>0 &&
           form.getNewPassword().equals(form.getConfirmPassword()))
            {
                person.setPassword(form.getNewPassword());
            }
        // A null or empty user name leaves the existing one in place.
        if(form.getUserName() != null &&
           form.getUserName().length() > 0)
            {
                person.setUserName(form.getUserName());
            }
    }

    /**
     * Reloads the person by the form's id, so the form id must be set first. It then passes the
     * form's default relations to the superclass as section rights.
     */
    protected void addUserRights(PersonForm form, HttpServletRequest request) throws Exception{
	Person person = getAPI().getObjectLoader().getPerson(Integer.parseInt(form.getId()));


        if (LOGGER.isDebugEnabled())
            LOGGER.debug("adds user rights for person with id " + person.getId());

	RelatedObjects relations = form.getDefaultRelations();

	super.addUserRights(person, relations, "section", request);


        // Tag structure and content type roles are stored only when the current user is a
        // publication administrator; for other users those form values are ignored.
        if(getAccessChecker(request).isPublicationAdmin()){
            storeTagStrucureRoles(form.getTagStructures(), person);
            storeContentTypeRoles(form.getContentTypes(), person, getPublication(request));
        }

    }


}
