package neo.phoenix.userGroup;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.phoenix.base.RelatedObject;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.Person;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action removes a person from the list of usergroup members
 * This does not physically have to remove people from a usergroup
 * since addition is done explicitly at server side when storing
 * a usergroup.
 */
public class RemovePersonFromUserGroupAction extends AuthenticatedAction
{
  /**
   * @see neo.phoenix.base.AbstractAction#performAuthenticated(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)
   */
  public ActionForward performAuthenticated(
    ActionMapping mapping, 
    ActionForm actionForm, 
    HttpServletRequest request, 
    HttpServletResponse response)
  {
    // Any failure here (missing or non-numeric "id", unknown person, person not on the form) is
    // only logged. The action still forwards to success, so the page shows the form unchanged.
    try
    {
      UserGroupForm form = (UserGroupForm)actionForm;
      int persId = Integer.parseInt(request.getParameter("id"));
      Person person = getAPI().getObjectLoader().getPerson(persId);
      IOHashKey key = person.getHashKey();
      RelatedObject o = form.getUser(key);
      // Only the form's member list changes. The group itself is updated when StoreUserGroupAction
      // saves the form and syncs members against this list.
      form.removeUser(o);
    }
    catch(Exception e)
    {
      LOGGER.warn("Error while removing person from usergroup "+e);
      LOGGER.error("Details:",e);
    }
    return findSuccess(mapping,request);
  }
}
