package neo.phoenix.person;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.phoenix.base.RelatedObject;
import neo.xredsys.api.UserGroup;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Collects the person's groups, every group nested under them and every ancestor, and adds each
 * one to the form once.
 */
public class FindAllGroupsAction extends AuthenticatedAction {

	/**
	 * Main performer.
	 *
	 * @param mapping   The ActionMapping used to select this instance.
	 * @param actionForm The optional ActionForm bean for this request (if any).
	 * @param request   The HTTP request we are processing.
	 * @param response  The HTTP response we are creating.
	 */
	public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm,
		HttpServletRequest request, HttpServletResponse response) {
		
		try {
			PersonForm form = (PersonForm)actionForm;
			getAPI().getObjectLoader().getPerson(form.getIdInt(), form.getPubIdInt(getPublication(request).getId()));
	
			HashSet allGroups = new HashSet();
			List groups = form.getUserGroups();
			Iterator i = groups.iterator(); 
			while(i.hasNext()) {
				String key = i.next().toString();
				
				RelatedObject object = form.getUserGroup(key);
				String name = object.getAttribute("name");
				int pubId = Integer.parseInt(object.getPublicationId());
				UserGroup group = getAPI().getObjectLoader().getUserGroup(name, pubId);
			
				addGroupsRecursive(allGroups,group);
				addParent(group, allGroups);
			}
		
			//Need to add all usergroups to the form
			i = allGroups.iterator();
			while (i.hasNext()) {
				UserGroup next = (UserGroup) i.next();
				form.addAllUserGroup(next);
			}
			// Set only when the whole walk succeeds. After any exception the flag stays unset, but
			// the action still forwards to success.
			form.setHasFoundAllGroups(true);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return findSuccess(mapping, request);
	}
	
	/**
	 * Finds all parents of a group
	 */
	private void addParent(UserGroup currentGroup, HashSet allGroups) {
		UserGroup[] parents = currentGroup.getUserGroups();
		if (parents != null) {
			for (int i=0; i<parents.length;i++) {
				// The contains check stops the walk at groups already seen, so cycles and shared
				// ancestors are never walked twice.
				if(!allGroups.contains(parents[i])) {
					allGroups.add(parents[i]);
					
					addParent(parents[i], allGroups);
				}
			}
		}
	}
	
	/**
	 * Finds all groups recursivly
	 */
	private void addGroupsRecursive(HashSet allGroups, UserGroup currentGroup) {
		// A group already in the set is skipped entirely. This keeps recursion finite when
		// membership forms a cycle.
		if (!allGroups.contains(currentGroup)) {
			allGroups.add(currentGroup);
			
			Collection usergroups = currentGroup.getUserGroupMembers();
			Iterator i = usergroups.iterator(); 
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Finds groupmembers of group "+currentGroup.getName());
			}
			while (i.hasNext()) {
				UserGroup object = (UserGroup)i.next();
				addGroupsRecursive(allGroups, object);
				
			}
			// Ancestors of each nested member are collected too, not only those of the starting
			// groups.
			addParent(currentGroup, allGroups);
		}		
	}
}
