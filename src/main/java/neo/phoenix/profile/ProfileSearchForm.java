/*
 * Holds a profile search request as an article search form plus two date ranges, one for last
 * login and one for creation, kept as the text the user entered. reset clears both ranges and
 * offers the publication's profile types to the page. The AsDate getters turn each bound into a
 * Date with the pattern "yyyy-MM-dd HH:mm", or into null when the bound is empty or fails to
 * parse, so callers can treat null as no bound.
 */
package neo.phoenix.profile;

import com.drasatia.profile.ProfileManagerLocator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.article.ArticleSearchForm;
import neo.util.StringUtil;
import neo.xredsys.api.Publication;

import org.apache.struts.action.ActionMapping;

/**
 * Form representing a request of searching for profiles.
 * Extends the normal search form functionality with searching
 * after profiles with certain login or creation dates.
 */
public class ProfileSearchForm extends ArticleSearchForm {
  /**
   * Each bound keeps the raw request text; the empty string means unset, and reset puts it back.
   */
  private String loginDateFrom = "";
  private String loginDateTo = "";
  private String createdDateFrom = "";
  private String createdDateTo = "";

  /**
   * Also puts the publication's profile types (request attribute "profileTypes") where the page
   * can offer them.
   *  @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
   */
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    // The base form is reset first, and then the four bounds are cleared so a new search does not
    // inherit the previous ranges.
    super.reset(mapping, request);
    loginDateFrom = "";
    loginDateTo = "";
    createdDateFrom = "";
    createdDateTo = "";
    Publication publication = getPublication(request);
    // When no publication is resolved, the attribute is left unset.
    if (publication != null) {
      request.setAttribute("profileTypes", ProfileManagerLocator.getInstance().getProfileManager().getProfileTypes(publication.getId()));
    }
  }
  
  /**
   * Profile results are kept under the key ProfileSearchAction stores them by.
   */
  protected String getSearchResultKey() {
    return "neo.phoenix.profile.SearchResult";
  }

  public String getLoginDateFrom() {
    return loginDateFrom;
  }
  
  public void setLoginDateFrom(String date) {
    loginDateFrom = date;
  }

  public String getLoginDateTo() {
    return loginDateTo;
  }
  
  public void setLoginDateTo(String date) {
    loginDateTo = date;
  }

  public String getCreatedDateFrom() {
    return createdDateFrom;
  }
  
  public void setCreatedDateFrom(String date) {
    createdDateFrom = date;
  }

  public String getCreatedDateTo() {
    return createdDateTo;
  }
  
  public void setCreatedDateTo(String date) {
    createdDateTo = date;
  }

  public Date getLoginDateFromAsDate() {
    return getDate(getLoginDateFrom());
  }

  public Date getLoginDateToAsDate() {
    return getDate(getLoginDateTo());
  }

  public Date getCreatedDateFromAsDate() {
    return getDate(getCreatedDateFrom());
  }

  public Date getCreatedDateToAsDate() {
    return getDate(getCreatedDateTo());
  }
  
  private Date getDate(String aDate) {
    // A new formatter is built on each call because SimpleDateFormat keeps mutable state and is
    // not thread-safe.
    DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    if(StringUtil.isEmpty(aDate)) {
      return null;
    } else {
      try {
        // DateFormat.parse is lenient by default and ignores text after a valid prefix, so
        // out-of-range fields roll over rather than fail. A value with only a date part and no
        // hour and minute throws and ends as null.
        return f.parse(aDate);  
      } catch(Exception e) {
        // Any parse failure is swallowed: the value is logged at info level, and the stack trace
        // only at debug level.
        if(LOGGER.isInfoEnabled()) {
          LOGGER.info("Could not parse value:" + aDate +  " to a date");
          if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("StackTrace:", e);
          }
        }
        return null;
      }
    }
  }
}
