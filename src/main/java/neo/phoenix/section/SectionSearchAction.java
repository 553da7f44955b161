/*
 * A Struts action that finds sections for the logged-in user and stores them in the session. It
 * searches the user's owner publication first and then each friendly publication, merging every
 * hit into one sorted set. The set goes under the session key `neo.phoenix.section.SearchResults`,
 * then control forwards to the success mapping. Each publication pass either looks up a single
 * section by the form's id or walks the user's sections with a visitor, matching names against the
 * search string. Both paths drop sections rejected by `hideInSearch`.
 */
package neo.phoenix.section;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.util.StringUtil;
import neo.xredsys.api.APIUtil;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;
import neo.xredsys.api.User;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action used for searching and retrieving sections.
 *
 * */
public class SectionSearchAction extends AuthenticatedAction {
    /**
     * Searches for sections and stores the results in the session.
     *
     * @param mapping  The mapping used to select this instance.
     * @param actionForm  The optional ActionForm bean for this request (if any).
     * @param request  The HTTP request we are processing.
     * @param response  The HTTP response we are creating.
     */
    public ActionForward performAuthenticated(ActionMapping mapping,
        ActionForm actionForm, HttpServletRequest request,
        HttpServletResponse response) {
        // Required variables...
        SectionSearchForm form = (SectionSearchForm) actionForm;
        User user = this.getUser(request);


	if(LOGGER.isDebugEnabled()) 
	    LOGGER.debug("Searching for section " + form.getSearchString() + " ID:" + form.getSectionId());

        // Sorting by name, then by id, keeps same-named sections apart: "News" id 4 and "News" id
        // 9 both stay, in that order. The same section found again from another publication
        // compares as 0 and is stored once.
        Set resultingList = new TreeSet(new Comparator(){
             public int compare(Object o1, Object o2){                                                                                                           
                 // Order by name, then by id
                 int compare = ((Section)o1).getName().compareTo(((Section)o2).getName());
                 if(compare != 0){
                     return compare;
                 }else if(((Section)o1).getId() < ((Section)o2).getId()){
                     return -1;
                 }else if(((Section)o1).getId() > ((Section)o2).getId()){
                     return  1;
                 }else{
                       return 0; // Compare 100% equal
                  }                                       
              }
        });
        // All publication passes share one result set, so results from the owner publication and
        // from the friendly publications are merged without duplicates.
        Collection friendly = IOAPI.getAPI().getObjectLoader().getFriendlyPublications(user);
        search(resultingList, user.getOwnerPublicationId(), user, form, request);

        Iterator i = friendly.iterator();
        while(i.hasNext()) {
            Publication pub = (Publication)i.next();
            search(resultingList, pub.getId(), user, form, request);
        }


        // Each search overwrites the previous results in the session.
        request.getSession().setAttribute("neo.phoenix.section.SearchResults", resultingList);
        return(this.findSuccess( mapping, request ) );
    }
    
    private void search(final Set resultingList, final int publicationId, final User user, final SectionSearchForm form, final HttpServletRequest request  ) {
	// "on", "true" or "yes", in any case, turn on hidden sections. The value is copied into a
	// final local so the anonymous visitor below can read it.
	boolean includeHiddenSectionTmp = false;                                                                                                                  
        if(! StringUtil.isEmpty(form.getIncludeHiddenSection())) {                                                                                            
            if(form.getIncludeHiddenSection().equalsIgnoreCase("on") ||
               form.getIncludeHiddenSection().equalsIgnoreCase("true") ||
               form.getIncludeHiddenSection().equalsIgnoreCase("yes")
               ) {
                includeHiddenSectionTmp = true;
            }                                                                                                                                               
        }                                                                                                                                                     
	final boolean includeHiddenSection = includeHiddenSectionTmp;                                                                                                                          
        // An empty section id selects the name search. Otherwise the id lookup ignores both the
        // search string and `publicationId`, so every publication pass fetches the same section
        // and the set keeps one copy.
        if(StringUtil.isEmpty(form.getSectionId())) {

	    // Wildcards become spaces and are trimmed, so "*sport*" searches for "sport". No search
	    // string matches every section, as an empty one does.
	    final String searchString = StringUtil.isEmpty(form.getSearchString()) ? "" : form.getSearchString().replace('*',' ').trim();
            Publication publication = IOAPI.getAPI().getObjectLoader().getPublication(publicationId);
            APIUtil.resolveUserSectionsForPublication(user, publication, new APIUtil.SectionVisitor() {
                    public boolean visit(Section pSection){

                        // The visitor returns false for sections excluded by `hideInSearch` or by
                        // the hidden flag, and true for every other visited section, whether or
                        // not it matched.
                        if(hideInSearch(pSection)){
                            return(false);
                        }

			if(!includeHiddenSection && pSection.isHidden()) {
			    return false;
			}

                        // A section counts as found only when `StringUtil.matches` returns a
                        // positive value.
                        if(matches(pSection,  searchString, request.getLocale()) > 0){
                            resultingList.add(pSection);
			    if(LOGGER.isDebugEnabled()) 
				LOGGER.debug("Match");
                        } else {
			    if(LOGGER.isDebugEnabled()) 
				LOGGER.debug("Miss");
			}
                        return(true);
                    }
                });
        } else {
            // A non-numeric id or a failed lookup is caught and logged at info level, with a stack
            // trace only under debug; no result is added and no error reaches the form.
            try {
                int secId = Integer.parseInt(form.getSectionId());
                Section section = getAPI().getObjectLoader().getSection(secId);
                                              
                if(!hideInSearch(section)){
                    resultingList.add(section);
                }
            } catch (Exception e){
		if( LOGGER.isInfoEnabled() ) {
		    LOGGER.info("Error when searching for section with id " + form.getSectionId()+":"+e);
		    if(LOGGER.isDebugEnabled())
			LOGGER.debug("StackTrace:",e);
		}
            }
        }

    }

   

    /**
     * A string containing ".jsp", ".html" or ".ece" after its first character, and holding a
     * slash, is cut at the last slash. For example, "/news/sport/index.jsp" becomes "/news/sport",
     * while "index.jsp" with no slash is matched unchanged.
     */
    private int matches(final Section section, String string, Locale locale){

	/**
	 *
	 * If the search string contains a file suffix, cut it at the last slash
	 *
	 **/

	if((string.indexOf(".jsp") > 0 ||
	   string.indexOf(".html") > 0 ||
	   string.indexOf(".ece") > 0) && string.lastIndexOf("/") >= 0) {
	    string = string.substring(0, string.lastIndexOf("/"));
	}

	return StringUtil.matches(string, new String[]{section.getName()}, locale);
    }

    /**
     * Returns true for a null section, for the section whose unique name is "ece_all", and for
     * sections whose type is named "hidden". This is separate from the per-section hidden flag
     * that `includeHiddenSection` controls.
     */
    private boolean hideInSearch(Section section){

        if(section != null &&
           !"ece_all".equals(section.getUniqueName()) &&
           !section.getType().getName().equals("hidden")){
            return(false);
        }

	if(LOGGER.isDebugEnabled()) 
	    LOGGER.debug("Hidden or all section." + "Ignores");

        return(true);
    }    

}
