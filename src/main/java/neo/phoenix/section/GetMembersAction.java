/*
 * Fills the section members form for the section named by the id parameter. The form receives the
 * section's id and name, then each related user and each related user group, each with the
 * attribute named by the relation's role set to "on". User relations are sorted by the user's
 * object id first, while group relations keep the loader's order. Any exception is logged and the
 * action still forwards to success, so the form can be left partly filled.
 */
package neo.phoenix.section;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.phoenix.base.RelatedObject;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IORelation;
import neo.xredsys.api.Section;
import neo.xredsys.api.UserGroup;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetMembersAction extends AuthenticatedAction {

	
	@Override
	public ActionForward performAuthenticated(ActionMapping pMapping,
			ActionForm pForm,
			HttpServletRequest pRequest,
			HttpServletResponse pResponse) {
		
		try {
		SectionMembersForm form = (SectionMembersForm)pForm;
		
		int secId = Integer.parseInt(pRequest.getParameter("id"));
		Section sec = getAPI().getObjectLoader().getSection(secId);
    form.setId(String.valueOf(sec.getId()));
    form.setName(sec.getName());
		
		if(LOGGER.isDebugEnabled()) {
			LOGGER.debug("Gets members from section with name "+ sec.getName());
		}
		
		Collection rels = getAPI().getRelationLoader().getRelatedUsers(sec);
		
		if (rels != null) {
      // The relations are copied into a list because Collections.sort needs a List.
      ArrayList sortedRels = new ArrayList(rels);
      Collections.sort(sortedRels, new IOObjectIdSorter());
			Iterator i = sortedRels.iterator();
			while(i.hasNext()) {
				IORelation tmp = (IORelation)i.next();
				
				IOHashKey left = tmp.getLeft();
				String role = (String)tmp.getAttribute("role");
				
				RelatedObject object = form.addUser(left);
				object.setAttribute(role, "on");
				
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debug("Adds person "+ left +" as member with role "+ role);
				}
			}
		}
		
		Collection groupRels = getAPI().getRelationLoader().getRelatedUserGroups(sec);
		
		if (groupRels != null) {
			Iterator i = groupRels.iterator();
			while(i.hasNext()) {
				IORelation tmp = (IORelation)i.next();
				
				IOHashKey left = tmp.getLeft();
				// A group is loaded from the object id and publication id in the relation's left
				// key, so that addUserGroup receives the group object; users are added by key
				// alone.
				UserGroup group = getAPI().getObjectLoader().getUserGroup(left.getObjectId(), left.getPublicationId());
				String role = (String)tmp.getAttribute("role");
				
				RelatedObject object = form.addUserGroup(group);
				object.setAttribute(role, "on");
				
				if(LOGGER.isDebugEnabled()) {
					LOGGER.debug("Adds group "+ group.getName() +" as member with role "+ role);
				}
			}
		}		
		
		} catch (Exception e) {
			LOGGER.warn("Error when getting members", e);
      LOGGER.error("Details:", e);
		}
		
		return pMapping.findForward("success");
	}
  /**
   * Orders relations ascending by the object id of their left key. Equal ids compare as 0, and
   * because Collections.sort is stable they keep their loaded order.
   */
  class IOObjectIdSorter implements Comparator {
   
    @Override
    public int compare(Object pObject1, Object pObject2) {
    	IORelation r1 = (IORelation)pObject1;
    	IORelation r2 = (IORelation)pObject2;
      // Comparing explicitly rather than subtracting avoids int overflow for ids far apart. For
      // example, left ids 5 and 9 give -1, so 5 sorts first.
      if(r1.getLeft().getObjectId()<r2.getLeft().getObjectId())
        return -1;
      else if(r1.getLeft().getObjectId()==r2.getLeft().getObjectId())
        return 0;
      else
        return 1;
    }
  }
}
