/*
 * Resets the password of each selected profile. Each selected item is taken as an article id, the
 * profile tied to that article is loaded, and the profile manager is asked to reset its password.
 * Each id goes into a success list or a failure list, so a failing item does not stop the rest.
 * Each list becomes a request attribute only when it is non-empty, and control then leaves through
 * findSuccess.
 */
package neo.phoenix.profile;

import com.drasatia.profile.ProfileManagerLocator;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.AuthenticatedAction;
import neo.xredsys.api.profile.Profile;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action resetting the passwords of the selected profiles through the profile manager.
 * The ids of the succeeded and failed profiles are stored as request attributes.
 */
public class ResetPasswordAction extends AuthenticatedAction {
  public ActionForward performAuthenticated(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) {
    if(LOGGER.isInfoEnabled()) {
      LOGGER.info(getUser(request).getName() + " requested resetting password for selected profiles");
    }
    ArrayList success = new ArrayList();
    ArrayList failure = new ArrayList();
    ProfileSearchForm form = (ProfileSearchForm)actionForm;
    // Items are turned into strings with toString, so a non-numeric item throws
    // NumberFormatException in parseInt and counts as a failure.
    Iterator i = form.getSelectedItems().iterator();
    while (i.hasNext()) {
      String id = i.next().toString();
      // Stays -1 in the failure log when the error comes before the profile person's id is read,
      // for example when the article cannot be loaded.
      int profileId = -1;
      try {
        Profile p  = getAPI().getProfileLoader().getProfileFromArticle(Integer.parseInt(id));        
        profileId = p.getProfilePerson().getId();
        if(LOGGER.isDebugEnabled()) {
          LOGGER.debug("Trying to reset password for profile with id=" + profileId);
        }
        ProfileManagerLocator.getInstance().getProfileManager().resetPassword(p);
        if(LOGGER.isDebugEnabled()) {
          LOGGER.debug("Password for profile with id=" + profileId + "was successfully updated");
        }
        // Both lists hold article ids, not profile ids, and an id is added only after
        // resetPassword returns.
        success.add(id);
      } catch(Exception e) {
        if(LOGGER.isInfoEnabled()) {
          LOGGER.info("Could not reset password for profile for article=" + id + " with profileId=" + profileId);
          if(LOGGER.isDebugEnabled()) {
            LOGGER.debug("StackTrace:", e);
          }
        }
        failure.add(id);
      }
    }
    if(LOGGER.isInfoEnabled()) {
      LOGGER.info("Finished resetting password for selected profiles");
      LOGGER.info("Successfully reset password for profiles " + success);
      LOGGER.info("Password couldn't be resetfor profiles " + failure);
    }
    // The attributes are set only when their lists are non-empty, so the page can test whether
    // each one is present.
    if(success.size() > 0) {
      request.setAttribute("neo.phoenix.profile.reset.success", success);
    }
    if(failure.size() > 0) {
      request.setAttribute("neo.phoenix.profile.reset.failure", failure);
    }
    return findSuccess(mapping, request);
  }
}
