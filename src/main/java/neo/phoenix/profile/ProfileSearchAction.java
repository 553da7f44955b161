/*
 * Runs a profile search from the search form and stores the hits as a list in the session under
 * neo.phoenix.profile.SearchResult, the same key the delete action clears. The search word,
 * profile id, login and creation date ranges and types are packed into a DefaultExpression, sorted
 * by publish date and handed to the profile loader. On any failure a search error is saved and an
 * empty list replaces the previous results, so an error does not leave older hits in place.
 */
package neo.phoenix.profile;

import com.drasatia.profile.ProfileManagerLocator;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AbstractSearchAction;
import neo.util.StringUtil;
import neo.xredsys.api.IOObject;
import neo.xredsys.content.search.DefaultExpression;
import neo.xredsys.content.search.SearchResult;
import neo.xredsys.content.type.ArticleType;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *
 * Search action for finding profiles
 *
 */
public class ProfileSearchAction extends AbstractSearchAction
{

    public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response)
    {
	ProfileSearchForm searchForm = (ProfileSearchForm) actionForm;
        try
        {
            // A missing form or submit button returns to the input page without searching, and any
            // earlier session results stay as they were.
            if (searchForm == null || searchForm.getSubmitButton() == null)
            {
                return new ActionForward(mapping.getInput());
            }

            // Each new search restarts paging at the first result.
            searchForm.setPageStart("0"); // 0 indexed start is used
            SearchResult result = null;


            DefaultExpression meta = new DefaultExpression();

            String searchWord = searchForm.getSearchWord();
            // An empty search word becomes the wildcard *, so the search still runs over all
            // profiles that match the other criteria.
            if (StringUtil.isEmpty(searchWord))
            {
                searchWord = "*";
            }



            String[] types = searchForm.getTypes();
            // When no types are chosen, the search covers every profile type of the current
            // publication, listed by type name.
            if(types == null || types.length == 0){
                ArticleType[] t = ProfileManagerLocator.getInstance().getProfileManager().getProfileTypes(getPublication(request).getId());
                types  = new String[t.length];
                for(int i=0;i<types.length;i++)
                {
                    types[i] = t[i].getName();
                }
            }

            //Adds Metadatas to search
            meta.setParameter("profileid", searchForm.getSearchId());
            // This parameter is always set to profile, independent of the form.
            meta.setParameter("profilereferencetype", "profile");

            meta.setParameter("profileloginfromdate", searchForm.getLoginDateFromAsDate());
            meta.setParameter("profilelogintodate", searchForm.getLoginDateToAsDate());

            // The sort direction comes from the shared search base class, while the sort key is
            // fixed to publish date.
            boolean descending = super.isDescending(searchForm);

            String orderBy = "ArticleMetaContent.publishDate";
             meta.setSearchString(searchWord);
             meta.setTypes(types);
             meta.setSort(orderBy);
             meta.setDescendingSort(descending);
             meta.setFromDate(searchForm.getCreatedDateFromAsDate());
             meta.setToDate(searchForm.getCreatedDateToAsDate());

             result = search(meta);

                    if(LOGGER.isDebugEnabled())
                    {
                        if (result != null) {
                            LOGGER.debug("Profile Search result count: " + result.size());
                        } else {
                            LOGGER.debug("Profile Search result count: 0");
                        }
                    }

            ArrayList list = null;
            // A null result is stored as an empty list, so readers of the session attribute get a
            // list rather than null.
            if (result == null) {
                list = new ArrayList();
            } else {
                list = new ArrayList(result);
            }
            request.getSession().setAttribute("neo.phoenix.profile.SearchResult", list);
        }
        catch (Exception e)
        {
            if(LOGGER.isInfoEnabled())
            {
                LOGGER.info("Error occured when searching for profiles:" + e);
                if(LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("StackTrace:", e);
                }
            }

            ActionErrors errors = new ActionErrors();
	    errors.add("global", new ActionError("e.searchFailed", "global"));
	    super.saveErrors(request, errors);
            // Replaces any earlier results with an empty list, so the page shown after the error
            // does not show hits from a previous search.
            request.getSession().setAttribute("neo.phoenix.profile.SearchResult", new ArrayList(0));
        }
        return findSuccess(mapping, request);
    }

    //~ Methods ////////////////////////////////////////////////////////////////

    private SearchResult search(DefaultExpression meta)
    {
        return getAPI().getProfileLoader().search(meta);
    }

    @Override
    protected int getObjectType() {
        return 1;
    }

    @Override
    protected IOObject[] createTable(int rowSize)
    {
        // Returns a new array of rowSize entries, all null.
        return new IOObject[rowSize];
    }
}
