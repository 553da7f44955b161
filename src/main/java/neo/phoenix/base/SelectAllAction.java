/*
 * Marks every item of a stored search result as selected on an AbstractSearchForm. The result
 * collection is read from the session attribute named by the "searchResult" request parameter;
 * each item is turned into a selection key and passed to setSelected with the value "on".
 */
package neo.phoenix.base;

import java.util.Collection;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.xredsys.api.IOObject;
import neo.xredsys.api.UserGroup;
import neo.xredsys.content.search.SearchHit;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SelectAllAction extends AuthenticatedAction {
	
	public SelectAllAction() {
	}

	@Override
	public ActionForward performAuthenticated(
		ActionMapping mapping,
		ActionForm actionForm,
		HttpServletRequest request,
		HttpServletResponse response) {
			
		AbstractSearchForm form = (AbstractSearchForm)actionForm;
			
		/* extract the search results from the session attribute named by the
		 * searchResult request parameter
		 */						
		String searchResult = request.getParameter("searchResult");
		
		
		Collection results = (Collection)request.getSession().getAttribute(searchResult);
	
		
		// Nothing is selected unless a submit button value is set and the session holds the
		// result; either way the same success forward follows.
		if (form!=null && form.getSubmitButton()!=null && results!=null ) {
			for (Iterator i=results.iterator(); i.hasNext(); ) {
				Object o = i.next();
				String id = null;
				if (o instanceof IOObject) {
					IOObject next = (IOObject)o;
					// Object keys take the form id:publicationId, e.g. 42:1.
					id=next.getId()+":"+next.getOwnerPublicationId();
					
					if (next instanceof UserGroup) {
						// The name of the usergroup actually is its id
						id=((UserGroup)next).getName()+":"+next.getOwnerPublicationId();
					}

				} else if (o instanceof SearchHit) {
					final SearchHit hit = (SearchHit)o;
					// Search hits use their docId field as the key. Items of any other type leave
					// id null, and setSelected is then called with a null key.
					id = (String)hit.getField("docId");
				
				}
				form.setSelected(id,"on");
			}
			return super.findSuccess(mapping,request);
		}
		else
			return super.findSuccess(mapping,request);
	}

}
