/*
 * Handles a person search submit. When the submit button is present it runs the search, puts the
 * result list in the session under "neo.phoenix.person.SearchResult", clears the form's selection
 * and forwards through findSuccess. search either takes the single person whose id the form
 * carries, or builds a Solr query from the search word, publications and date range and collects
 * the returned object ids. The ids go into a FetchList whose Fetcher turns an id into a Person
 * through the object loader. Any failure is logged, reported as a global "e.searchFailed" error,
 * and replaced by an empty list in the session.
 */
package neo.phoenix.person;

import com.drasatia.servlet.ApplicationBus;
import com.drasatia.solr.SolrServerContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AbstractSearchAction;
import neo.util.StringUtil;
import neo.util.collection.FetchList;
import neo.util.collection.Fetcher;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Person;
import neo.xredsys.api.Publication;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServer;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.util.ClientUtils;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PersonSearchAction extends AbstractSearchAction
{

    public ActionForward performAuthenticated(ActionMapping mapping,
                                              ActionForm actionForm,
                                              HttpServletRequest request,
                                              HttpServletResponse response)
    {
        PersonSearchForm searchForm = (PersonSearchForm)actionForm;
        try
        {
            // With no form or no submit button the user goes back to the input page. No search is
            // run and no selection is cleared, and a null form returns here before
            // clearSelectedItems can be reached.
            if (searchForm == null || searchForm.getSubmitButton() == null)
            {
                return new ActionForward(mapping.getInput());
            }
            doPersonSearch(searchForm, request);
        }
        catch (Exception e)
        {
            if (LOGGER.isInfoEnabled())
            {
                LOGGER.info("Error occured when searching for persons:" + e);
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("StackTrace:", e);
                }
            }

            // After a failure the flow still ends at the success forward, now carrying the error
            // and an empty result list.
            ActionErrors errors = new ActionErrors();
            errors.add("global", new ActionError("e.searchFailed", "global"));
            super.saveErrors(request, errors);

            // put an empty result list in the session
            request.getSession().
            setAttribute("neo.phoenix.person.SearchResult", new ArrayList<Person>());
        }
        searchForm.clearSelectedItems();
        return findSuccess(mapping, request);
    }

    private void doPersonSearch(PersonSearchForm searchForm,
                                HttpServletRequest request) throws Exception
    {
        // search passes pageStart to Solr as the start row, so setting it to "0" first makes every
        // new search begin at the first hit.
        searchForm.setPageStart("0");
        searchForm.setPageLength(getPageLengthFor("person"));

        List<Person> result = search(searchForm, request);
        if (LOGGER.isDebugEnabled())
        {
            LOGGER.debug("Search for persons returned " + result.size() +
                         " persons");
        }
        request.getSession().setAttribute("neo.phoenix.person.SearchResult",
                                          result);
        searchForm.setPageStart("0");
    }

    private Person findPerson(int id, int pubId)
    {
        return this.getAPI().getObjectLoader().getPerson(id, pubId);
    }


    private List<Person> search(PersonSearchForm searchForm,
                                HttpServletRequest request) throws Exception
    {

        FetchList persons = new FetchList(new Fetcher(){

            ObjectLoader ol = PersonSearchAction.this.getAPI().getObjectLoader();

            public Object get(int pPersonId)
            {
                return ol.getPerson(pPersonId);
            }});
        // A positive id means the form names one person directly, and Solr is not queried at all.
        int id = getId(searchForm);
        if (id > 0)
        {
            persons.add(findPerson(id,
            getPublication(request).getId()).getId());
        }
        else
        {
            SolrServer server = ((SolrServerContainer) ApplicationBus.getApplicationBus(servlet.getServletContext()).lookupSafe("/com/drasatia/solr/SolrServer")).getSolrServer();
            String match = getMatch(searchForm.getSearchWord());
            Calendar from = searchForm.getFromDate();
            Calendar to = searchForm.getToDate();
            int[] pubIds = null;
            // check the selected publications...
            String []pubs = searchForm.getPublications();
            // Selected publication values are parsed as ints; a non-numeric one throws, and
            // performAuthenticated reports that as a failed search. With nothing selected, only
            // the current publication is searched.
            if (pubs != null && pubs.length > 0)
            {
                pubIds = new int[pubs.length];
                for (int i=0; i<pubs.length; i++)
                {
                    pubIds[i] = Integer.parseInt(pubs[i]);
                }
            }
            else
            {
                // default to the current
                pubIds = new int[] {getPublication(request).getId()};
            }
            boolean includeUsers = true;
            boolean includePersons = true;
            if (StringUtil.isEmpty(searchForm.getIncludeUsers()))
            {
                includeUsers = false;
            }
            if (StringUtil.isEmpty(searchForm.getIncludePersons()))
            {
                includePersons = false;
            }
            if (!includeUsers && !includePersons)
            {
                // default
                includePersons = true;
                includeUsers = true;
            }

            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Searches for persons using:");
                LOGGER.debug("Users:" + includeUsers);
                LOGGER.debug("Persons:" + includePersons);
            }

            // do query to solr server
            SolrQuery query = new SolrQuery();
            // Fetches at most 1000 hits from pageStart and asks Solr only for the objectid and
            // publication fields; only objectid is read below.
            query.setRows(1000);
            query.setStart(Integer.parseInt(searchForm.getPageStart()));
            query.addField("objectid");
            query.addField("publication");
            query.setQuery(createSolrQuery(match, pubIds, from, to));
            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Solr query: " + query);
            }
            QueryResponse rsp = server.query( query );
            SolrDocumentList docs = rsp.getResults();

            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("Results from solr: " + docs);
            }

            for (SolrDocument document : docs)
            {
                // Each hit's objectid is parsed as an int. A hit without that field throws, and
                // performAuthenticated turns that into a failed search.
                persons.add(Integer.parseInt(document.get("objectid").toString()));

            }

        }
        return persons;
    }

    /**
     * Example: match "anna" and one publication named "news" give "+text:anna
     * +contenttype:com.drasatia.person +(publication:news ) +lastmodifieddate:[* TO *]". For "*"
     * the text clause is left out, and several publications go inside the one pair of parentheses.
     * The match is escaped but for "*", so it stays one text clause; the dates are in UTC.
     */
    private String createSolrQuery(String pMatch, int []pPubIds, Calendar pFrom, Calendar pTo)
    {
        String q = "";
        if (!"*".equals(pMatch))
        {
            q = "+text:" + ClientUtils.escapeQueryChars(pMatch).replace("\\*", "*") + " ";
        }

        ObjectLoader ol = getAPI().getObjectLoader();
        String publication = "(";
        // Each id is looked up to get the publication name, because the query matches publications
        // by name, not by id.
        for (int id : pPubIds)
        {
            Publication p = ol.getPublicationById(id);
            publication = publication + "publication:"+p.getName()+" ";
        }
        publication += ")";

        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'" );
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String from = "*";
        if (pFrom != null)
        {
            from = dateFormat.format(pFrom.getTime());
        }
        String to = "*";
        if (pTo != null)
        {
            // Moves the upper bound one day later so hits from the whole chosen to-day are
            // included; a to-date of day D at midnight becomes day D+1 at midnight. add changes
            // the passed Calendar object itself.
            pTo.add(Calendar.DATE, 1);
            to = dateFormat.format(pTo.getTime());
        }

        q +=  "+contenttype:com.drasatia.person " + "+" + publication + " " + "+lastmodifieddate:[" + from + " TO " + to +"]";
        return q;
    }


    public IOObject[] createTable(int length)
    {
        return new Person[length];
    }

    public int getObjectType()
    {
        return 9;
    }


    /**
     * A null or empty search word becomes "*", which createSolrQuery treats as "no text clause",
     * so every person in the chosen publications and dates matches. A word of only spaces is
     * passed on unchanged.
     */
    protected String getMatch(String match)
    {
        if (match == null || match.length() <= 0)
        {
            match = "*";
        }
        return match;
    }

}
