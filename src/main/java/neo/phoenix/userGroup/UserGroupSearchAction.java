package neo.phoenix.userGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.nursery.GlobalBus;
import neo.phoenix.base.AbstractSearchAction;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.PersistentStoreException;
import neo.xredsys.api.Publication;
import neo.xredsys.api.UserGroup;
import neo.xredsys.dao.UserGroupDao;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Searches for usergroups in one or more publications.
 */
public class UserGroupSearchAction
	extends AbstractSearchAction
{
	
	/**
	 * @see neo.phoenix.base.AbstractAction#performAuthenticated(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)
	 */
	public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
	{
		UserGroupSearchForm searchForm = (UserGroupSearchForm)actionForm;

		try
		{
			// reset start
			searchForm.setPageStart("0");
			// Page length is read from the "userGroup" setting on every search.
			searchForm.setPageLength(getPageLengthFor("userGroup"));
			List list = null;
			String[] pubs = searchForm.getPublications(); 
			// With publications selected, each of them is searched. Otherwise only the current
			// publication is searched.
			if(pubs!=null&&pubs.length>0)
			{
				list = searchInPubs(searchForm);
			}
			else
			{
				list = searchInPub(getPublication(request).getId(),searchForm);
			}
			// On failure the catch stores an empty list under this same session key, so a result
			// from an earlier search is not shown.
			request.getSession().setAttribute("neo.phoenix.usergroup.SearchResult", list);
			
			// Reset start.
			searchForm.setPageStart("0");
		}
		catch(Exception e)
		{
			if (LOGGER.isInfoEnabled())
			{
				LOGGER.info("Error occured when searching for usergroups:" + e);
				if (LOGGER.isDebugEnabled())
				{
					LOGGER.debug("StackTrace:", e);
				}
			}
			ActionErrors errors = new ActionErrors();
			errors.add("global", new ActionError("e.searchFailed", "global"));
			super.saveErrors(request, errors);

			// Create and store an empty list.
			request.getSession().setAttribute("neo.phoenix.usergroup.SearchResult", new ArrayList(0));
		}

		return findSuccess(mapping, request);
	}

	/**
	 * Find groups for all selectedPubs in the form and merge results.  
	 */
	private List searchInPubs(UserGroupSearchForm form)
	{
		// A publication that fails to load or search is logged and skipped; results from the
		// others are still returned. Hits are concatenated in the order of the ids, and duplicates
		// are kept.
		String pubs[] = form.getPublications(); 
		List result = new ArrayList();
		for(int i = 0; i<pubs.length; i++)
		{
			try
			{
				Publication p = getAPI().getObjectLoader().getPublicationById(Integer.parseInt(pubs[i]));
				List l = searchInPub(p.getId(),form);
				result.addAll(l);
			}
			catch(Exception e)
			{
				LOGGER.info("Error when searching for groups in pub "+pubs[i]);
				LOGGER.debug("Details:",e);
			}
		}
		return result;
	}

	/**
	 * Find groups based on a pubid.
	 */
	private List searchInPub(int pubId, UserGroupSearchForm searchForm)
	{
		String match = searchForm.getSearchWord();
		if(match==null||
		   match.length()<=0)
		{
			// A missing or empty search word becomes "*", so the DAO always gets a non-empty
			// pattern.
			match = "*";
		}
		return search(match, pubId);
	}

	/**
	 * Executes the actual search in the database. This method ensures that there is only one point in the code
	 * that access the data.
	 * 
	 * @param pMatch the name or part of a name to search for
	 * @param pPubId the id of the publication
	 * 
	 * @return	unmodifiable list of matching usergroups.
	 */	
	private List search(String pMatch, int pPubId)
	{
		// DAO hits are turned into API groups through the object loader, by id and owning
		// publication. Any failure is wrapped in PersistentStoreException. searchInPubs catches
		// that per publication; otherwise it reaches the catch in performAuthenticated.
		List groups = new ArrayList();
		
		try
		{
			UserGroupDao dao = (UserGroupDao)GlobalBus.lookup("/neo/io/dao/UserGroupDao");
			List<neo.xredsys.UserGroup> groupList = dao.search(pMatch, pPubId);
			
			ObjectLoader ol = IOAPI.getAPI().getObjectLoader();
			for(neo.xredsys.UserGroup group : groupList)
			{
				groups.add(ol.getUserGroup(group.getId(), group.getOwnerPublicationId()));
			}
		}
		catch(Exception e)
		{
			throw new PersistentStoreException("Search for user group failed: " + e, e);
		}
		// The list is unmodifiable, which is why searchInPubs copies results into its own list
		// instead of appending to this one.
		return Collections.unmodifiableList(groups);
	}	

	
	/**
	 * Create a table of the indicated size of 
	 * objects for usergroups
	 * @return IOObject[]
	 */
	public IOObject[] createTable(int length)
	{
		// The array's element type is UserGroup, so storing any other IOObject in it throws
		// ArrayStoreException.
		return new UserGroup[length];
	}

	/**
	 * @see neo.phoenix.base.SearchForm#getObjectType()
	 */
	public int getObjectType()
	{
		return 14;
	}


}
