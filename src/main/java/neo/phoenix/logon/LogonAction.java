package neo.phoenix.logon;

import com.drasatia.auth.Realm;
import com.drasatia.auth.RealmRegistry;
import com.drasatia.auth.jaas.BasicCallbackHandler;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AccountExpiredException;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import neo.nursery.GlobalBus;
import neo.phoenix.access.AccessChecker;
import neo.phoenix.base.ActionBase;
import neo.phoenix.base.AuthenticatedAction;
import neo.phoenix.base.WorkItem;
import neo.phoenix.base.WorkItemForm;
import neo.phoenix.base.WorkItemManager;
import neo.util.StringUtil;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOObjectLoader;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Publication;
import neo.xredsys.api.User;
import neo.xredsys.auth.ECEPrincipal;
import neo.xredsys.config.InitialBootstrapper;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This is the action that initiates the logon process. It authenticates
 * the user through a JAAS login context, using a CallbackHandler created
 * for the "phoenix" realm.
 *
 */
public class LogonAction extends ActionBase {
    private final static Category cat = Category.getInstance(LogonAction.class.
            getName());

    /**
     * Creates a new {@link CallbackHandler} instance.
     * 
     * @param pLogonForm The form containing the userName and password provided
     *                   by the user.
     *
     *  @param pRealm    The realm descriptor for the current realm
     *
     * @param pRequest   The current {@link HttpServletRequest}.
     *
     * @return           A new CallbackHandler instance.
     *
     * @throws LoginException if something went wrong; this is converted into
     * a "Login Failed" message.
     */
    protected CallbackHandler createCallbackHandler(LogonForm pLogonForm,
                                                    Realm pRealm,
                                                    HttpServletRequest pRequest)
                                                            throws LoginException {
        return new BasicCallbackHandler(pLogonForm.getUserId(),
                                        pLogonForm.getPassword(),
                                        pRealm);
    }

    /**
     * Returns the login context to use, which is a reference to a
     * login context configuration in jaas.config that will be some
     * combination of LoginModules.
     *
     * @return The login context name to use.
     */
    protected String getLoginContext() {
        return "ece-basic";
    }

    /**
     * Perform the given action.
     */
    public ActionForward perform(ActionMapping mapping,
                                 ActionForm actionForm,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {
        LogonForm form = (LogonForm)actionForm;
        ObjectLoader ol = IOAPI.getAPI().getObjectLoader();
        ActionErrors errors = new ActionErrors();
        User user = null;

        // The bootstrapper lookup is optional. If it is registered but not yet bootstrapped, the
        // logon is refused with a server-down message and no login context is created.
        if (GlobalBus.lookupSafe("/neo/io/content/InitialBootstrapper") != null) {
            InitialBootstrapper bootstrapper = (InitialBootstrapper)GlobalBus.lookupSafe("/neo/io/content/InitialBootstrapper");
            if (!bootstrapper.isBootstrapped()) {
                errors.add("global",
                           new ActionError("t.The_server_is_down"));
            }
        }

        LoginContext lc = null;

        if (errors.size() == 0) {

            // The registry is expected to be registered; its "phoenix" realm is given to the
            // callback handler.
            RealmRegistry realmRegistry = (RealmRegistry)
                    GlobalBus.lookupSafe("/neo/auth/RealmRegistry");


            try
            {


                CallbackHandler callback = createCallbackHandler(form,
                    realmRegistry.getRealm("phoenix"), request);
                lc = new LoginContext(getLoginContext(), callback);

            }
            catch(LoginException le)
            {
                // A failure to build the handler or context is reported as a plain login failure.
                // lc stays null, so the login call below is skipped.
                if(cat.isDebugEnabled())
                    cat.debug("Login with user " + form.getUserId()
                          + " failed.", le);
                errors.add("global",
                               new ActionError("t.Login_failed"));
            }
        }

            // We try to login with the context we created above. If something
            // goes wrong, a suitable exception is thrown
            try
            {
                // lc is null only when an earlier step already added an error.
                if (lc != null)
                    lc.login();
            }
            catch(AccountExpiredException aee)
            {
                // An expired account and an expired password get their own messages. Failed
                // authentication and any other exception all map to the same generic one.
                if(cat.isDebugEnabled())
                    cat.debug("Account expired, username is " + form.getUserId(), aee);
              errors.add("global",
                         new ActionError("t.account_expired"));
            }
            catch(CredentialExpiredException cee)
            {
                if(cat.isDebugEnabled())
                    cat.debug("Credentials have expired, " + "username is "
                        + form.getUserId(), cee);
                errors.add("global",
                               new ActionError("t.password_expired"));
            }
            catch(FailedLoginException fle)
            {
                if(cat.isDebugEnabled())
                    cat.debug("Authentication Failed for user "
                          + form.getUserId(), fle);
                errors.add("global",
                               new ActionError("t.Login_failed"));
            }
            catch(Exception e)
            {
                if ( cat.isDebugEnabled())
                    cat.debug("Unexpected Exception - unable to continue", e);
                errors.add("global",
                               new ActionError("t.Login_failed"));
            }


        // Any error collected so far returns the user to the input page with the messages saved.
        // Past this point, lc is non-null and logged in.
        if(!errors.isEmpty())
        {
            saveErrors(request, errors);
            return (new ActionForward(mapping.getInput()));
        }

        // Having come this way, the user has been logged in
        // and we can continue to initialize them

        if(cat.isDebugEnabled())
        {
            Iterator principalIterator =
                lc.getSubject().getPrincipals().iterator();

            cat.debug("Authenticated user has the following Principals:");
            while (principalIterator.hasNext())
            {
                if(cat.isDebugEnabled())
                    cat.debug("\t" + principalIterator.next().toString());
            }
        }

        // If the subject holds several ECEPrincipals, the last one iterated wins.
        Iterator principalIterator =
            lc.getSubject().getPrincipals().iterator();

        while (principalIterator.hasNext())
        {
        	Principal p = (Principal)principalIterator.next();
        	if (p instanceof ECEPrincipal)
        			{
        		       // Set the authenticated user for later...
        		      user = ((ECEPrincipal)p).getUser();
        			}
        }

        // Without an ECEPrincipal there is no User to put in the session, so the logon fails even
        // though JAAS succeeded.
        if(user == null)
        {
            LOGGER.error("User object was not available.  Is the correct "
                         + "version of JAAS in use?");
            errors.add("global",
                       new ActionError("t.Login_failed"));
            saveErrors(request, errors);
            return (new ActionForward(mapping.getInput()));
        }

        if(cat.isDebugEnabled())
            cat.debug("User has "
                + lc.getSubject().getPublicCredentials().size()
                + " Public Credential(s)");

        // The authenticated user gets a new session id; the attributes
        // gathered before logging on are carried over to it
        renewSession(request);

        // Check if someone with the same credentials are already logged in
        if(StringUtil.isEmpty(form.getHijackSession()))
        {
            // If no takeover choice was sent, an existing logon for the same user name forwards to
            // "already-logged-in" with the list in "my-logons". A later submit with hijackSession
            // set skips this check.
            List l = getLogonManager(request).getLogonsForUser(user);
            if(l.size() != 0)
            {
                request.setAttribute("my-logons", l);
               return mapping.findForward("already-logged-in");
            }
        }



        // Takes over every other logon of this user. Attributes missing from this session are
        // copied from the other one, and then the other session is invalidated.
        if(StringUtil.getBoolean(form.getHijackSession()))
        {

            List l = getLogonManager(request).getLogonsForUser(user);

            for(int i = 0; i < l.size(); i++)
            {
                LogonManager.UserLogon o = (LogonManager.UserLogon)l.get(i);
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("Hijacks and invalidates session " + o.getSession().getId());

                HttpSession s = o.getSession();

                // copy elements from the other session...
                Enumeration e = s.getAttributeNames();
                List wrappers = new ArrayList();
                while (e.hasMoreElements()) {
                    String key = e.nextElement().toString();
                    Object sessionAttribute = s.getAttribute(key);
                    // Attributes already present here are kept. The other session's value is
                    // merged in only for a WorkItemManager.
                    if (request.getSession().getAttribute(key) == null) {
                        request.getSession().setAttribute(key, sessionAttribute);

                        // we can't just copy our locks to the new session... This
                        // will cause havoc. We must disable the lock objects in the
                        // previous session, but they should be held on to, to
                        // avoid other users from logging on
                        if (sessionAttribute instanceof AuthenticatedAction.LockedObjectWrapper) {
                            AuthenticatedAction.LockedObjectWrapper wrapper = (AuthenticatedAction.LockedObjectWrapper)sessionAttribute;
                            // The wrapper is now bound to both sessions. It is disabled before
                            // invalidate(o) below and re-enabled only afterwards, so this order
                            // must be kept.
                            wrapper.disable();
                            wrappers.add(wrapper);
                        }
                    } else {
                        // in case this session has a manager object, we need to "clone" objects from the other session's manager to it
                        if (request.getSession().getAttribute(key) instanceof WorkItemManager) {
                            WorkItemManager currentManager = (WorkItemManager)request.getSession().getAttribute(key);
                            WorkItemManager otherManager = (WorkItemManager)sessionAttribute;
                            // The work items of the other session are added to the manager already
                            // in this session.
                            Iterator items = otherManager.getWorkItems().iterator();
                            while (items.hasNext()) {
                                WorkItem next = (WorkItem)items.next();
                                if (LOGGER.isDebugEnabled())
                                    LOGGER.debug("Copies workitem:" + ((WorkItemForm)next.getForm()).getWorkItemName());
                                currentManager.addWorkItem(next);
                            }
                        }
                    }
                }

                // Invalidation unbinds the other session's UserLogon, which removes it from the
                // logon list. Exceptions are only logged.
                getLogonManager(request).invalidate(o);

                // reenables the objects previously locked in the
                // other session
                Iterator it = wrappers.iterator(); 
                while(it.hasNext()) {
                    AuthenticatedAction.LockedObjectWrapper wrapper = (AuthenticatedAction.LockedObjectWrapper)it.next();
                    wrapper.enable();
                }
                    
            }
        }

        // Only the first publication becomes the current one. Null or empty leaves
        // "drasatia-publication" unset.
        Publication[] publications = ((IOObjectLoader)ol).getPublications(user);
        request.getSession().setAttribute("drasatia-user", user);

        try {

            // Any Throwable here aborts the logon. "drasatia-user" has already been stored in the
            // session at that point.
            AccessChecker checker = new AccessChecker(user,
                                                      lc.getSubject());
            request.getSession().setAttribute("drasatia-access", checker);
        } catch (Throwable t) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Initializing accesschecker failed."+ t);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("StackTrace:", t);
                }
            }

            errors.add("global",
                       new ActionError("t.Login_failed"));
            saveErrors(request, errors);
            return (new ActionForward(mapping.getInput()));
        }

        if (publications != null && publications.length > 0) {
            request.getSession().setAttribute("drasatia-publication",
                                              publications[0]);

            // The latest articles are fetched unless the publication's feature turns them off (the
            // default is true). An empty result stores nothing.
            if (StringUtil.getBoolean(publications[0].getFeature("webstudio.displayLatestArticles"),
                                      true)) {
                int [] ids = IOAPI.getAPI().getObjectLoader().getArticlesByUser(user.getId(), 5);
                if (ids.length > 0) {
                    request.getSession().setAttribute("latestArticles", ids);
                }
            }

        }


        request.getSession().setAttribute("drasatia-subject",
                                          lc.getSubject());

        // Binding a UserLogon adds this session to the logon list. This must follow the takeover
        // step, or the current session would be counted among the user's other logons.
        getLogonManager(request).userLoggedOn(user, request.getSession());
        if(mapping.getAttribute() != null)
            request.removeAttribute(mapping.getAttribute());

        request.getSession().setAttribute("fpModulCreateNew", "true");
        request.getSession().setAttribute("fpModulCreateNewLink", "true");
        request.getSession().setAttribute("fpModulCurrentlyOpen", "true");
        request.getSession().setAttribute("fpModulComponents", "true");
        request.getSession().setAttribute("fpModulAdministrasjon", "true");

        // Logon time in milliseconds since the epoch.
        request.getSession().setAttribute("spawned", new Long(System.currentTimeMillis()));
        return mapping.findForward("success");
    }

    /**
     * Copies every attribute but the logon and the logged-on user, invalidates the old session and recreates the
     * attributes on a new one with a new id. Does nothing when there is no session. Binding listeners see an unbind
     * and then a bind.
     */
    private void renewSession(HttpServletRequest pRequest) {
        HttpSession oldSession = pRequest.getSession(false);
        if (oldSession == null) {
            return;
        }
        Map attributes = new HashMap();
        Enumeration names = oldSession.getAttributeNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement().toString();
            // The old session's logon ends with it, so neither it nor the logged-on user is
            // carried over: a logon attempt starts logged off.
            if (!"drasatia-UserLogon".equals(name) && !"drasatia-user".equals(name)) {
                attributes.put(name, oldSession.getAttribute(name));
            }
        }
        oldSession.invalidate();
        HttpSession newSession = pRequest.getSession(true);
        Iterator entries = attributes.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry)entries.next();
            newSession.setAttribute((String)entry.getKey(), entry.getValue());
        }
    }

}
