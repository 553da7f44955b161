/*
 * Pardons each profile selected on a profile search results form. Every selected id is treated as
 * an article id, resolved to its profile, and passed to the profile manager's pardon call.
 * Successes and failures are tracked per id, so one failure does not stop the rest. Both lists are
 * put on the request for the result page before the action forwards to success.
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
 * Handles pardoning of
 * profiles sent from
 * ProfileSearchResultsForm
 *
 */
public class PardonAction extends AuthenticatedAction
{
    //~ Methods ////////////////////////////////////////////////////////////////

    public ActionForward performAuthenticated(ActionMapping mapping,
                                               ActionForm actionForm,
                                               HttpServletRequest request,
                                               HttpServletResponse response)
    {

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info(getUser(request).getName()
                        + " requested pardon selected profiles");
        }

        ProfileSearchForm form = (ProfileSearchForm)actionForm;

        ArrayList success = new ArrayList();
        ArrayList failure = new ArrayList();
        Iterator i = form.getSelectedItems().iterator();
        while (i.hasNext())
        {
            // Selected items are article ids. profileId stays -1 in the failure log when the
            // lookup fails before the profile person is read.
            String id = i.next().toString();
            int profileId = -1;
            try
            {
                Profile p = getAPI().getProfileLoader().getProfileFromArticle(Integer.parseInt(id));
                profileId = p.getProfilePerson().getId();

                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Trying to pardon profile with id="
                                 + profileId);
                }

                ProfileManagerLocator.getInstance().getProfileManager()
                    .pardon(p);

                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Profile with id=" + profileId +
                                 "was successfully pardoned");
                }

                // The lists hold the selected article id strings, not profile person ids.
                success.add(id);
            }
            catch (Exception e)
            {
                if (LOGGER.isInfoEnabled())
                {
                    LOGGER.info("Could not pardon profile for article=" + id +
                                " with profileId=" +
                                profileId);

                    if (LOGGER.isDebugEnabled())
                        LOGGER.debug("StackTrace:", e);
                }

                // Any exception, including one from a non-numeric id, puts the id in the failure
                // list.
                failure.add(id);
            }
        }

        if (LOGGER.isInfoEnabled())
        {
            LOGGER.info("Finished pardon selected profiles");
            LOGGER.info("Successfully pardoned profiles with ids " +
                        success);
            LOGGER.info("Couldn't pardon profiles " + failure);
        }

        // Each attribute is set only when its list is non-empty, so an absent attribute means
        // there were no ids of that kind.
        if (success.size() > 0)
            request.setAttribute("neo.phoenix.profile.pardon.success",
                                 success);

        if (failure.size() > 0)
            request.setAttribute("neo.phoenix.profile.pardon.failure",
                                 failure);

        return findSuccess(mapping, request);
    }
}
