/*
 * Removes a user or user group from the member list held in SectionMembersForm, or clears only one
 * role attribute on that member. An empty groupName selects a user by an IOHashKey built from 9,
 * userId and pubId; otherwise the group is loaded by name within the publication. A non-empty role
 * clears just that attribute, while no role removes the whole entry. Failures are logged and saved
 * as a global error, but control still goes to the success forward.
 */
package neo.phoenix.section;

import neo.phoenix.base.AuthenticatedAction;
import neo.phoenix.base.RelatedObject;
import neo.util.StringUtil;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.UserGroup;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RemoveUserFromSectionAction extends AuthenticatedAction {
	
	@Override
	public ActionForward performAuthenticated( ActionMapping mapping, org.apache.struts.action.ActionForm form, javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response ){
		SectionMembersForm editForm = (SectionMembersForm) form;
		
		try{
			String idParam = request.getParameter("userId");
			String pubParam = request.getParameter("pubId");			
			String name = request.getParameter("groupName");
			
			String role = request.getParameter( "role" );
			
			boolean removeRole = false;
			
			if (!StringUtil.isEmpty(role)) {
				removeRole = true;
			}			
			
			// pubId is parsed before the branch, so a missing or non-numeric pubId fails both the
			// user and the group path.
			int pubId = Integer.parseInt( pubParam );
			
			if( StringUtil.isEmpty(name)){
				// userId is parsed only on the user path; the group path never reads it.
				int id = Integer.parseInt( idParam );
				IOHashKey key = new IOHashKey( 9, id, pubId );
				
				if( removeRole ){
					// If the user is not in the form's list, nothing changes.
					RelatedObject obj = editForm.getUser(key);
					if( obj != null)
						obj.setAttribute(role, null);
				}else{
					editForm.removeUser( key );
				}
				
			}else{
				
				UserGroup group = getAPI().getObjectLoader().getUserGroup(name, pubId);
				
				if( removeRole ){
					// If the group is not in the form's list, nothing changes.
					RelatedObject obj = editForm.getUserGroup(group.getHashKey());
					if( obj != null)
						obj.setAttribute(role, null);
				}else{
			
					editForm.removeUserGroup(group);				
				}					
			}			
		}catch(Exception e){
			LOGGER.warn("Error when removing user ", e);			
			ActionErrors errors = new ActionErrors();
			errors.add("global", new ActionError("e.Message_x", e.getMessage()));
			saveErrors(request, errors);
		}		

		// The success forward is returned whether or not an error was saved.
		return findSuccess(mapping, request);
	}    
}
