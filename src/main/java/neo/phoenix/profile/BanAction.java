/*
 * Bans each profile selected on a profile search results form. Every selected id is treated as an
 * article id, resolved to its profile, and passed to the profile manager for banning. Successes
 * and failures are tracked per id, so one failure does not stop the rest. Both lists are put on
 * the request for the result page before the action forwards to success.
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
 * Handles banning of
 * profiles sent from
 * ProfileSearchResultsForm
 *
 */
public class BanAction extends AuthenticatedAction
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
                        + " requested banning selected profiles");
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
                    LOGGER.debug("Trying to ban profile with id="
                                 + profileId);
                }

                ProfileManagerLocator.getInstance().getProfileManager()
                    .ban(p);

                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Profile with id=" + profileId +
                                 "was successfully banned");
                }

                // The lists hold the selected article id strings, not profile person ids.
                success.add(id);
            }
            catch (Exception e)
            {
                if (LOGGER.isInfoEnabled())
                {
                    LOGGER.info("Could not ban profile for article=" + id +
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
            LOGGER.info("Finished banning selected profiles");
            LOGGER.info("Successfully banned profiles with ids " +
                        success);
            LOGGER.info("Couldn't ban profiles " + failure);
        }

        // Each attribute is set only when its list is non-empty, so an absent attribute means
        // there were no ids of that kind.
        if (success.size() > 0)
            request.setAttribute("neo.phoenix.profile.ban.success",
                                 success);

        if (failure.size() > 0)
            request.setAttribute("neo.phoenix.profile.ban.failure",
                                 failure);

        return findSuccess(mapping, request);
    }
}
