package neo.phoenix.section;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.base.ChildForm;
import neo.phoenix.base.MultiplePageForm;
import neo.phoenix.base.ParentForm;
import neo.phoenix.base.RelatedObject;
import neo.phoenix.base.RelatedObjects;
import neo.phoenix.base.RoleUtil;
import neo.phoenix.basket.BasketSearchForm;
import neo.phoenix.person.PersonSearchForm;
import neo.phoenix.userGroup.RelatedUserGroupObjects;
import neo.phoenix.userGroup.UserGroupSearchForm;
import neo.util.StringUtil;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.Person;
import neo.xredsys.api.UserGroup;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * Special form for resolving a section's member-settings.
 */
public class SectionMembersForm extends MultiplePageForm implements  ParentForm {

  /**
   * Selected groups and users. Entries stay until removed explicitly; reset() does not clear them
   * here.
   */
  private RelatedUserGroupObjects userGroups = new RelatedUserGroupObjects();
  private RelatedObjects users = new RelatedObjects();
  private String name;
  /**
   * Role used when no other role has been chosen.
   */
  private String currentRole = "journalist";
  private String include;

  /**
   * Default constructor.
   */
  public SectionMembersForm(){
    super();
    init();
  }


  /**
   * Basic initialization of this class.
   */
  private void init(){


  }


  /**
   * Resets the form.
   *
   * @param mapping  The mapping used to select this instance.
   * @param request  The current request.
   */
  public void reset(ActionMapping mapping, HttpServletRequest request){

    init();

    super.reset( mapping, request );
  }

  /**
   * Validates the data in the form
   *
   * @param valFields  The fields to validate.
   * @param mapping  The mapping used to select this instance.
   * @param request  The current request.
   */
  public ActionErrors validate( Set valFields, ActionMapping mapping, HttpServletRequest request ) {
    // General validation
    ActionErrors errors = null;

    return( errors );
  } // validate




  /**
   * Return information concerning a selected UserGroup
   *
   *
   * @param Id  The groupId.
   *
   * @return The RelatedObject holding data concerning the selected usergroup.
   * */
  public RelatedObject getUserGroup(String Id){
    return(userGroups.getItem(Id));
  }

  /**
   * Adds a selected UserGroup.
   *
   *
   * @param group  The usergrup.
   *
   * @return RelatedObject -- The addes UserGroup
   * */
  public RelatedObject addUserGroup(UserGroup group){
    return(userGroups.addUserGroup(group));
  }

  /**
   * Removes a selected UserGroup
   *
   *
   * @param pGroup  The Usergroup.
   * */
  public void removeUserGroup(RelatedObject pGroup){
    userGroups.remove(pGroup);
  }


  public RelatedObject getUserGroup(IOHashKey key){
    return(userGroups.getItem(key));
  }

  public void removeUserGroup(UserGroup group){
    userGroups.removeUserGroup(group);
  }




  /**
   * Gets a List of the groups contained by this form.
   *
   *
   * @return The List of RelatedUserGroupObjects
   */
  public List getUserGroups(){
    return(userGroups.getKeys());
  }



  /**
   * Return information concerning a selected User
   *
   *
   * @param Id  The userId.
   * @return RelatedObject -- The information on the user
   * */
  public RelatedObject getUser(String Id){
    return(users.getItem(Id));
  }


  /**
   * Adds a selected User.
   *
   *
   * @param key  The user's key.
   *
   * @return RelatedObject -- The addes user
   * */
  public RelatedObject addUser(IOHashKey key){
      // Adding a key that is already present returns the existing entry. Callers therefore add
      // role attributes to that entry and never create a duplicate.
      RelatedObject rel = null;
      if(!users.contains(key)) {
	  rel= users.addItem(key);
      } else {
	  rel = users.getItem(key);
      }
      return rel;
  }

  /**
   * Removes a selected User
   *
   *
   * @param pUser  The user.
   * */
  public void removeUser(RelatedObject pUser){
    users.remove(pUser);
  }


  public void removeUser(IOHashKey key){
    // Builds a lookup object with only the key's object id, its publication id and type 9, and
    // hands it to remove().
    RelatedObject o = new RelatedObject();
    o.setId( String.valueOf(key.getObjectId()) );
    o.setType( String.valueOf(9) );
    o.setPublicationId( String.valueOf(key.getPublicationId()) );
    users.remove(o);
  }


  public RelatedObject getUser(IOHashKey key){
    return(users.getItem(key));
  }


  /**
   * Gets a List of the secionmembers (users) contained by this form.
   *
   *
   * @return The List of RelatedUserObjects
   */
  public List getUsers(){
    return(users.getKeys());
  }



  /**
   * True only for "on", "true" or "yes", in any case. Null and empty give false.
   */
  private boolean getValue(String pValue){

    if (StringUtil.isEmpty(pValue)) {
      return false;
    } else if (pValue.equalsIgnoreCase("on") ||
        pValue.equalsIgnoreCase("true") ||
        pValue.equalsIgnoreCase("yes")) {
      return (true);
    } else {
      return (false);
    }
  }



  /** Accepts incomming forms and resolves them */
  public void acceptChildForm(ChildForm form){
    // Persons already in the form stay. Roles are only switched on, so a role unchecked in the
    // search form does not clear an "on" set earlier. Only "on" and "true" count here, not "yes".
    if(form instanceof PersonSearchForm){
      //Dont reset all persons
      PersonSearchForm pf = (PersonSearchForm)form;
      IOHashKey[] persons = pf.getPersons();

        // The role list is fetched once, not per person.
        Collection roles = getRoles();
        for(int i=0;i<persons.length;i++){
                  RelatedObject obj = addUser(persons[i]);
                  Iterator it = roles.iterator();
                  while(it.hasNext()) {
                      String roleName = it.next().toString();
                      String role = pf.getRole(roleName);
                      if( role != null && (role.equalsIgnoreCase("on") || role.equalsIgnoreCase("true"))) {
                          obj.setAttribute(roleName, "on");
                      }
                  }
        }
    }else if(form instanceof UserGroupSearchForm){
      UserGroupSearchForm ug = (UserGroupSearchForm)form;
      UserGroup[] groups = ug.getUserGroups();


      // Same merge rule as for persons: groups are kept and roles are only added.
      Collection roles = getRoles();
      for(int i=0; i<groups.length;i++){
        RelatedObject obj = addUserGroup(groups[i]);
        Iterator it = roles.iterator();
        while(it.hasNext()) {
            String roleName = it.next().toString();
            String role = ug.getRole(roleName);
            if( role != null && (role.equalsIgnoreCase("on") || role.equalsIgnoreCase("true"))) {
                obj.setAttribute(roleName, "on");
            }
        }
      }

    } else if(form instanceof BasketSearchForm){
	BasketSearchForm basketForm = (BasketSearchForm)form;
	
	// Basket items are added without any role attributes. Objects that are neither Person nor
	// UserGroup are logged and skipped.
	Collection addedIOObjects = basketForm.getAddedIOObjects();
	Iterator i = addedIOObjects.iterator();
	
	while(i.hasNext()){
	  IOObject object = (IOObject)i.next();
	  if(object instanceof Person) {
	  	IOHashKey key = object.getHashKey();
	  	addUser(key);
	  } else if(object instanceof UserGroup){
	  	addUserGroup((UserGroup)object);
	  } else {
	  	LOGGER.info("Added object is not recognized."+object.getClass().getName());
	  }
	}
	 
    }
  }




  public void setName(String newName) { name=newName; }
  public String getName() { return (name); }

    public void setCurrentRole(String newCurrentRole) { currentRole=newCurrentRole; }
    public String getCurrentRole() { return(currentRole); }
  
  
    /** Returns the section roles. */
    protected Collection getRoles(){
	// Protected so a subclass can supply a different role set. Both search-form branches read
	// their role names from here.
	return RoleUtil.getInstance().getSectionRoles();
    }

  public void setInclude(String newInclude) { include=newInclude; }
  public String getInclude() { return (include); }

	public String getWorkItemType() {
		// Empty type and -1 object type, unlike SectionForm's "section" and 2.
		return "";
	}

	public int getObjectType() {		
		return -1;
	}
	

}
