/*
 * Runs a Struts action's own work only for a session that holds a logged-in user, and gives
 * subclasses session-scoped helpers for object locks, baskets and work items. perform checks the
 * session user and sends a throttled heartbeat. Under the session's Subject it then runs plugin
 * before-hooks, the subclass's performAuthenticated and the after-hooks. Last, it records the
 * form's selected objects in stack baskets named by the mapping parameter. Exceptions from that
 * chain become global ActionErrors and an error forward. Each object lock lives in the session as
 * a LockedObjectWrapper plus a counter, both keyed by object type and id, so lockObject,
 * isLockStillValid and releaseObject share that state.
 */
package neo.phoenix.base;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import neo.phoenix.access.AccessChecker;
import neo.phoenix.base.tree.TreeSelectionForm;
import neo.util.StringUtil;
import neo.util.basket.Basket;
import neo.util.basket.BasketManager;
import neo.util.basket.StackBasket;
import neo.util.bus.ComponentBus;
import neo.util.bus.Payload;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOHashKey;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.IOTransaction;
import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.LockInfo;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.PersistentStoreException;
import neo.xredsys.api.Publication;
import neo.xredsys.api.User;
import neo.xredsys.plugin.Plugin;
import neo.xredsys.plugin.PluginManager;
import neo.xredsys.plugin.Resource;

import org.apache.log4j.Category;
import org.apache.log4j.NDC;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <code>Action</code> that claims that the user has been authenticated. Also
 * acts as a factory for {@linkplain IOAPI} handles etc.
 */
public abstract class AuthenticatedAction extends ActionBase {
    /**
     * Separate log category, the class name plus .timer, so timing output can be switched on apart
     * from the rest of the debug logging.
     */
    public static final Category TIMERLOGGER = Category.getInstance(
        AuthenticatedAction.class.getName() + ".timer");
    /**
     * Simple class name in brackets, e.g. ACT[SaveAction] for a.b.SaveAction; a name with no dot
     * gives lastIndexOf -1, so the +1 keeps the whole name. It is pushed onto the log4j NDC so
     * every log line of the request shows the concrete action.
     */
    final String actionName = "ACT[" 
        + getClass().getName().substring(getClass().getName().lastIndexOf(".")+1) 
        + "]";
    /**
     * Final, so subclasses cannot skip the login check, the hooks or the error mapping; they put
     * their work in performAuthenticated instead.
     */
    public final ActionForward perform(
        ActionMapping pMapping,
        ActionForm pActionForm,
        HttpServletRequest pRequest,
        HttpServletResponse pResponse)

        {
        long startTime = System.currentTimeMillis();
        // A user object in the session is the only test of being logged in here.
        User user = (User) pRequest.getSession().getAttribute("drasatia-user");
        if (user == null) {
            // The container reports a remote user, but the session has none yet. Only when the SSO
            // provider system property has the value compared here is the request sent to the
            // logonsso forward.
            String ssousername = pRequest.getRemoteUser();
            if(ssousername != null && "oracle".equals(System.getProperty("drasatia.sso.provider"))){
                LOGGER.info("findForward logonsso: "+ssousername);
                return pMapping.findForward("logonsso");
            }
            LOGGER.debug("Unauthenticated user tried authenticated action!");
            // Every other request without a session user goes to not-logged-in, and the action
            // never runs.
            return pMapping.findForward("not-logged-in");
        }
        if (TIMERLOGGER.isDebugEnabled()) {
            TIMERLOGGER.debug("Authentication took " + (System.currentTimeMillis() - startTime) + " ms.");
            // The timer is reset so that the later "Action took" figure leaves out the
            // authentication time.
            startTime = System.currentTimeMillis();
        }
        if (LOGGER.isDebugEnabled())  {
            LOGGER.debug("Authenticated action: " + 
             user.getName() + " firstName: "+user.getFirstName() + " id: "+user.getId());
        }
        
        // Runs before the action, so even a failing action still counts as activity for the
        // heartbeat.
        checkHeartbeat(user, pRequest);        
        pResponse.setHeader("X-Authenticated-User", user.getName());
        //
        // Call hook and (conditionally) the actual action.
        //
        ActionForward result = null;
        // Two NDC entries are pushed here and the finally block pops exactly two. Adding a push
        // needs a matching pop, or the entry stays on this thread's context for later requests.
        NDC.push("("+user.getUserName()+")");
        NDC.push(actionName);
        // The Subject read from the session is passed to doAsPrivileged with a null access control
        // context, so hooks and action run as that Subject.
        Subject subject = getSubject(pRequest);
        
        // Final copies so that the anonymous PrivilegedExceptionAction can read the parameters.
        final ActionMapping mapping = pMapping;
        final ActionForm actionForm = pActionForm;
        final HttpServletRequest request = pRequest;
        final HttpServletResponse response = pResponse;
        
        try {
            result = (ActionForward) Subject.doAsPrivileged
                (subject,
                 new PrivilegedExceptionAction() { 
                     public Object run() {
                         ActionForward forward;
                         if (LOGGER.isDebugEnabled()) {
                             LOGGER.debug("Invoking beforehooks");
                         }
                         // Before-hooks receive a null forward. Any non-null result they return is
                         // used as is, and neither the action nor the after-hooks run.
                         forward = performActionHook(true, mapping, actionForm, 
                             null, request, response);
                         if (LOGGER.isDebugEnabled()) {
                             LOGGER.debug("Finished invoking beforehooks");
                         }
                         if (forward == null) {
                             forward = 
                                 performAuthenticated(mapping, actionForm, 
                                     request, response);
                             if (LOGGER.isDebugEnabled()) {
                                 LOGGER.debug("Invoking afterhooks");
                             }
                             // After-hooks see the action's forward but cannot replace it, because
                             // performActionHook returns its input unchanged when pBefore is
                             // false.
                             forward = performActionHook(false, mapping, 
                                 actionForm, forward, request, response);
                             if (LOGGER.isDebugEnabled()) {
                                 LOGGER.debug("Finished invoking afterhooks");
                             }
                         }
                         return forward;
                     }
                 }, null);
            // Runs only when the privileged block returned normally. It catches its own errors, so
            // it cannot change the result.
            addToRecentLists(mapping, actionForm, request, response);
        } 
        catch (PrivilegedActionException pae) {
            // The wrapped exception picks the message key and the forward: a missing object, a
            // store failure, or anything else shown by its message.
            if (pae.getException() instanceof NoSuchObjectException) {
                // Log the exception
                LOGGER.info("Exception occured: " + pae.getException());
                LOGGER.debug("Exception detail: ", pae.getException());
                ActionErrors errors = new ActionErrors();
                errors.add("global",
                    new ActionError("t.Error_NoSuchObject", pae.getException()));
                saveErrors(request, errors);
                // Forward to the proper error page.
                return(mapping.findForward("internal-error"));
            }
            // Reached only when the branch above did not return, so these checks act as one chain.
            if (pae.getException() instanceof PersistentStoreException) {
                // Log the exception
                LOGGER.info("Exception occured: " + pae.getException());
                LOGGER.debug("Exception detail: ", pae.getException());
                ActionErrors errors = new ActionErrors();
                errors.add("global",
                    new ActionError("t.Error_Database", pae.getException()));
                saveErrors(request, errors);
                // Forward to the proper error page.
                return(mapping.findForward("database-error"));
            }
            else {
           // Log the exception
                LOGGER.info("Exception occured: " + pae.getException());
                LOGGER.debug("Exception detail: ", pae.getException());
                ActionErrors errors = new ActionErrors();
                errors.add("global",
                    new ActionError("e.Message_x", pae.getException().getMessage()));
                saveErrors(request, errors);
                // Forward to the proper error page.
                return(mapping.findForward("internal-error"));
            }
        } 
        catch (Throwable t) {
            // Log the exception
            LOGGER.info("Exception occured: " + t);
           // Runtime exceptions and errors from the action or the hooks end up here and are shown
           // by their message on the internal-error page.
           LOGGER.debug("Exception detail: ", t);
           ActionErrors errors = new ActionErrors();
           errors.add("global",
               new ActionError("e.Message_x", t.getMessage()));
           saveErrors(request, errors);
           // Forward to the proper error page.
           return(mapping.findForward("internal-error"));
        } 
        finally {
            // Pops the action and user entries pushed before the try, on every exit path,
            // including the error returns above.
            NDC.pop();
            NDC.pop();
            if (TIMERLOGGER.isDebugEnabled()) {
                TIMERLOGGER.debug("Action took " + (System.currentTimeMillis() - startTime) + " ms.");
            }
        }
        // A null forward is only logged and then returned to Struts as is.
        if (result == null) {
            LOGGER.warn("Returning mapping (null) from " + getClass().getName());
        } else {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Returning mapping (" + result.getName() + ") to "
                    + result.getPath());
            }
        }
        return(result);
    }

    /**
     * Collects the plugin resources of kind action that are registered for this concrete class,
     * sorts them, then loads, creates and runs each hook class. In before mode, hooks run in
     * ascending order, and the first one whose answer differs from pForward ends the loop and
     * wins. In after mode, hooks run in descending order, each gets a copy of the forward, and
     * pForward comes back unchanged. A hook that fails to load, create or init is logged and
     * skipped. New instances are created and initialised on every call.
     */
    private ActionForward performActionHook(boolean pBefore,
                                            ActionMapping pMapping,
                                            ActionForm pActionForm,
                                            ActionForward pForward,
                                            HttpServletRequest pRequest,
                                            HttpServletResponse pResponse) {
        PluginManager pluginManager = PluginManager.getPluginManager();

        // Template resource with a null last argument, passed to each plugin's getResourcesLike.
        Resource requestedResource = new Resource("action", "drasatia",
                                                  getClass().getName(), null);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Looking up resources like "
                         + "Resource(\"action\", \"drasatia\", \""
                         + getClass().getName() + "\", null)");
        }
        List resources = new ArrayList();
        // Results from all plugins are merged before sorting, so the order is global, not per
        // plugin.
        Iterator iterator = pluginManager.getPluginNames().iterator();
        while (iterator.hasNext()) {
            Plugin plugin = pluginManager.getPlugin((String) iterator.next());
            List resourcesFromPlugin = plugin.getResourcesLike(
                requestedResource);
            resources.addAll(resourcesFromPlugin);
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Found " + resources.size() + " hooks");
        }
        // pBefore also sets the sort direction. Hooks that run first before the action run last
        // after it, so the two phases nest.
        Collections.sort(resources, new AreaResourceComparator(pBefore));
        ActionForward fwd = pForward;
        iterator = resources.iterator();
        while (iterator.hasNext()) {
            Resource resource = (Resource) iterator.next();
            // The resource uri holds the hook's fully qualified class name. Class.forName loads it
            // and newInstance needs a public no-argument constructor.
            String className = resource.getUri();

            ActionHook hook;
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Creating ActionHook instance for " + resource);
            }
            try {
                Class pluginClass = Class.forName(className);
                hook = (ActionHook) pluginClass.newInstance();

                hook.init(getServlet().getServletContext());
            } catch (ClassCastException e) {
                LOGGER.error("Error in plugin-resource: " + resource
                             + ", hook does not implement ActionHook.", e);
                continue;
            } catch (Exception e) {
                LOGGER.error("Error in plugin-resource: " + resource
                             + " (check plugin.xml and classpath).", e);
                continue;
            } catch (LinkageError e) {
                LOGGER.error("Error in plugin-resource: " + resource
                             + " (check plugin.xml classpath)."
                             , e);
                continue;
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Executing ActionHook for class "
                             + hook.getClass());
            }
            if (!pBefore) 
            {   // after-hooks get a read-only copy of the forward, or null when the action gave none
                // Each after-hook gets its own copy. The copy ignores setPath, setName,
                // setRedirect, setModule and setContextRelative, so edits reach neither fwd nor
                // the next hook.
                hook.afterAction(
                    this,
                    pMapping,
                    pActionForm,
                    fwd == null ? null : new ActionForward(fwd) 
                        {
                            public void setPath(String pPath) {
                            }
                            public void setName(String pName) {
                            }
                            public void setRedirect(boolean b) {
                            }
                            public void setModule(String pModule) {
                            }
                            public void setContextRelative(boolean b){
                            }
                        },
                    pRequest,
                    pResponse);
                // After-hooks never change fwd, so the loop visits every one of them.
                continue;
            }
            // fwd is overwritten by each before-hook's answer.
            fwd = hook.beforeAction(this,
                                    pMapping,
                                    pActionForm,
                                    pRequest,
                                    pResponse);

            // Reference comparison with the incoming forward. From perform, pForward is null, so a
            // hook returning null lets the next hook run, and the first non-null forward stops the
            // loop.
            if (fwd != pForward) {
                break;
            }
        }
        return fwd;
    }

    /**
     * Lets the caller redirect the success outcome. An ActionForward stored in the successOverride
     * request attribute wins first, then a successOverride request parameter used as a path, then
     * the mapping's success forward. E.g. ?successOverride=/list.do gives a new forward with path
     * /list.do.
     */
    protected ActionForward findSuccess(ActionMapping mapping,
        HttpServletRequest request) {
        
        if (request.getAttribute("successOverride") != null)
            return (ActionForward)request.getAttribute("successOverride");
        else if (request.getParameter("successOverride") != null)
            return new ActionForward(request.getParameter("successOverride"));
        else 
            return mapping.findForward("success");
    }

    /**
     * Subclass work. perform calls it only for a session user and only when no before-hook
     * returned a forward. It runs inside doAsPrivileged, and its result passes through the
     * after-hooks before reaching Struts.
     */
    public abstract ActionForward performAuthenticated(ActionMapping mapping,
        ActionForm actionForm, HttpServletRequest request,
        HttpServletResponse response);

    /**
     * The lock methods below reach the lock manager through this method, so overriding it changes
     * which API they consult.
     */
    protected IOAPI getAPI() {
        return IOAPI.getAPI();
    }

    /**
     * Returns null when the session has no publication. addFormObjectsToBasket,
     * revalidateLatestArticles and sendHeartbeat read its id directly, so they need one.
     */
    public static Publication getPublication(HttpServletRequest request) {
        return (Publication) request.getSession().getAttribute(
            "drasatia-publication");
    }

    protected Subject getSubject(HttpServletRequest request) {
        return (Subject) request.getSession().getAttribute("drasatia-subject");
    }

    /**
     * Same session attribute that perform tests for login, so it is set whenever perform let the
     * request through.
     */
    public static User getUser(HttpServletRequest request) {
        return (User) request.getSession().getAttribute(
            "drasatia-user");
    }

    protected AccessChecker getAccessChecker(HttpServletRequest request) {
        return (AccessChecker) 
            request.getSession().getAttribute("drasatia-access");
    }

    /**
     * Creates a WorkItemManager on first use and stores it in the session, so later calls in that
     * session return the same instance.
     */
    public WorkItemManager getWorkItemManager(HttpServletRequest request) {
        WorkItemManager manager = (WorkItemManager)
            request.getSession().getAttribute("WorkItemManager");
        if (manager == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Created new WorkItemManager");
            }
            manager = new WorkItemManager();
            request.getSession().setAttribute("WorkItemManager", manager);
        }
        return manager;
    }

    /**
     * Returns the transaction from the session's wrapper for this key, or null when there is none.
     * It does not ask the server whether the lock is still active; isLockStillValid does that.
     */
    public IOTransaction getLockedObject(HttpServletRequest request,
                                         IOHashKey pKey) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getLockedObject(" + pKey + ")");
        }
        LockedObjectWrapper wrapper = (LockedObjectWrapper)
            request.getSession().getAttribute(getLockName(pKey));
        IOTransaction transaction = (wrapper == null ? null
                                     : wrapper.getObject());
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getLockedObject(" + pKey + ") == " + transaction);
        }
        return transaction;
    }
    
    /**
     * Counts how many times this session took the lock on the key. A missing attribute counts as
     * 0, e.g. absent gives 1 and 1 gives 2.
     */
    private void incrementLock(HttpServletRequest request,
        IOHashKey pObject) {
            Integer lockCount = (Integer) request.getSession()
                .getAttribute(this.getLockCounterName(pObject));
            int count = (lockCount == null ? 0 : lockCount.intValue());
            ++count;
            request.getSession().setAttribute(
                this.getLockCounterName(pObject),
                new Integer(count));
    }

    
    /**
     * Counterpart of incrementLock. 2 stores 1; 1 removes the attribute, so no counter is left
     * once it reaches zero; absent or 0 throws.
     */
    private void decrementLock(HttpServletRequest request,
        IOHashKey pObject) {
            Integer lockCount = (Integer) request.getSession()
            .getAttribute(this.getLockCounterName(pObject));
            int count = (lockCount == null ? 0 : lockCount.intValue());
            --count;
            if (count < 0) {
                throw new RuntimeException("Object not locked: "
                    + "should not happen. Lock count was "
                    + lockCount);
            }
            if (count == 0) {
                request.getSession().removeAttribute(
                    this.getLockCounterName(pObject));
            }
            else {
                request.getSession().setAttribute(
                        this.getLockCounterName(pObject),
                        new Integer(count));
            }
    }
    /**
     * Re-entrant lock. If the session has a wrapper for the object and the server still reports
     * its transaction active, only the counter is raised and the stored transaction is returned.
     * Otherwise the object locks itself, and the three-argument overload records the new
     * transaction.
     */
    public IOTransaction lockObject(HttpServletRequest request,
            IOObject pObject) throws IllegalOperationException {
        // When the server lock has ended, isLockStillValid also clears the counter and wrapper, so
        // the else branch starts with no session state for the key.
        if (request.getSession().getAttribute(this
                .getLockName(pObject.getHashKey())) != null
                && (isLockStillValid(request, pObject.getHashKey()))) {
            this.incrementLock(request, 
        	    pObject.getHashKey());
            return this.getLockedObject(request, pObject.getHashKey());
        } else {
            // if the object is already locked here,
            // there is a programming error...
            if (pObject.isLocked()) {
                throw new RuntimeException("Object already locked: "
                        + "should not happen.");
            }
            // Taking the lock is left to the object; the overload below stores the transaction and
            // raises the counter.
            IOTransaction transaction = pObject.lock();
            return this.lockObject(request, pObject, transaction);
        }
    }
    
    /**
     * Records an existing transaction, replacing any wrapper under the key, and raises the
     * counter. Replacing a wrapper unbinds the old one, and its valueUnbound releases that old
     * transaction if it is still active.
     */
    public IOTransaction lockObject(HttpServletRequest request,
        IOObject pObject, IOTransaction pTransaction)
        throws IllegalOperationException {
            LockedObjectWrapper wrapper = new LockedObjectWrapper(pTransaction);
            request.getSession().setAttribute(this.getLockName(
                pObject.getHashKey()), wrapper);
            this.incrementLock(request, pObject.getHashKey());
            return pTransaction;
        }

    /**
     * Returns false when nothing is stored. Otherwise it asks the server's lock manager whether
     * the stored transaction is active. If it is not, both session attributes for the key are
     * dropped, and removing the wrapper unbinds it without a release because the lock is no longer
     * active.
     */
    public boolean isLockStillValid(HttpServletRequest pRequest, 
            IOHashKey pKey) {
    
        IOTransaction trans = getLockedObject(pRequest, pKey);
        if (trans == null)
            return false;
        // check with the server...
        if (getAPI().getLockManager().isActive(trans)) {
            return true;
        }
        else {
            // not valid any more...
            pRequest.getSession().removeAttribute(getLockCounterName(pKey));
            pRequest.getSession().removeAttribute(getLockName(pKey));
            return false;
        }
    }
    
    /**
     * Reads lock details from the server's lock manager by key, whatever this session holds.
     */
    public LockInfo getLockInfo(IOHashKey pKey) {
        return getAPI().getLockManager().getLockInfoFromIdentifier(pKey);
    }
    
    
 
    /**
     * Throws when the session holds no wrapper for the key. Otherwise it lowers the counter and
     * removes the wrapper. The removal unbinds the wrapper, and valueUnbound releases the server
     * transaction if it is still active, so the unlock happens in the session listener.
     */
    public void releaseObject(HttpServletRequest request, IOHashKey pObject)
            throws IllegalOperationException {
        IOTransaction transaction = getLockedObject(request, pObject);
        
        if (transaction == null) {
            LOGGER.debug("Tried to release an object that wasn't locked in the API");
            throw new RuntimeException(
                    "Tried to release an object that wasn't locked in Struts.");
        } 
        this.decrementLock(request, pObject);
        request.getSession().removeAttribute(this.getLockName(pObject));
    }

    /**
     * Session attribute name for a lock wrapper, built from object type and id only, e.g. type T
     * and id 42 give lock-T-42.
     */
    public String getLockName(IOHashKey pKey) {
        return "lock-" + pKey.getObjectType() + "-" + pKey.getObjectId();
    }

    /**
     * The lock-counter- prefix keeps this name apart from the wrapper name built by getLockName
     * for the same key.
     */
    private String getLockCounterName(IOHashKey pKey) {
        return "lock-counter-" + pKey.getObjectType() + "-" + pKey.getObjectId();
    }
    
    /**
     * Splits the mapping parameter on spaces. Each token containing basket: names a stack basket,
     * taken from the text after the token's first colon, that receives the form's objects. E.g.
     * "basket:recent other" feeds only the basket recent. Any exception is logged and dropped.
     */
    protected void addToRecentLists(final ActionMapping pMapping,
                                    final ActionForm pActionForm,
                                    final HttpServletRequest pRequest,
                                    final HttpServletResponse pResponse)
    {
        try {
            if (pActionForm != null) {
                String parameter = pMapping.getParameter();
                if (parameter != null) {
                    StringTokenizer st = new StringTokenizer(parameter, " ");
                    while (st.hasMoreTokens()) {
                        String token = st.nextToken().trim();
                        if (token.indexOf("basket:") >= 0) {
                            token = token.substring(token.indexOf(":") + 1);
                            Basket b = getStackBasket(pRequest, token);
                            addFormObjectsToBasket(b, pActionForm, pRequest);
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            LOGGER.info("Error when adding to recentlist " + e);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("StackTrace:", e);
            }
        }
    }

    /**
     * Turns the form's selection into IOHashKeys in the given basket. Search and tree selections
     * are strings "objectId" or "objectId:pubId". E.g. "42:7" gives id 42 with pub 7, while "42"
     * takes the session publication's id. An ObjectForm adds its one object.
     */
    protected void addFormObjectsToBasket(Basket basket,
                                          ActionForm form,
                                          HttpServletRequest pRequest) {
        if (form instanceof AbstractSearchForm) {
            AbstractSearchForm sForm = (AbstractSearchForm) form;
            Iterator i = sForm.getSelectedItems().iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                String objId = key;
                // Stays -1 when the text after the colon does not parse as a number.
                int pubId = -1;
                int index = key.indexOf(":");
                if (index < 0) {
                    pubId = getPublication(pRequest).getId();
                }
                else {
                    objId = key.substring(0, index);
                    try {
                        pubId = Integer.parseInt(key.substring(index + 1));
                    } catch (Exception e) {
                        LOGGER.warn("Error when parsing pubid", e);
                    }
                }
                try {
                    // The object type comes from the form, not the key, so every selected item
                    // gets the same type. A key whose id does not parse is logged and skipped, and
                    // the loop goes on.
                    IOHashKey hash = new IOHashKey(sForm.getObjectType(),
                                                   Integer.parseInt(objId),
                                                   pubId);
                    basket.add(hash);
                } catch (Exception e) {
                    LOGGER.warn("Failed to add object " + key + " to basket", e);
                }
            }            
        }
        else if (form instanceof TreeSelectionForm) {
            // Same parsing rules as the search branch, applied to the tree's selected nodes.
            TreeSelectionForm treeForm = (TreeSelectionForm) form;
            Iterator i = treeForm.getSelectedNodes().iterator();
            while (i.hasNext()) {
                String key = (String) i.next();
                
                String objId = key;
                int pubId = -1;
                int index = key.indexOf(":");
                if (index < 0) {
                    pubId = getPublication(pRequest).getId();
                }
                else {
                    objId = key.substring(0, index);
                    try {
                        pubId = Integer.parseInt(key.substring(index + 1));
                    } catch (Exception e) {
                        LOGGER.warn("Error when parsing pubid", e);
                    }
                }
                
                try {
                    IOHashKey hash = new IOHashKey(treeForm.getObjectType(),
                                                   Integer.parseInt(objId),
                                                   pubId);
                    basket.add(hash);
                }
                catch (Exception e) {
                    LOGGER.warn("Failed to add object " + key + " to basket", e);
                }
            }            
        }
        else if (form instanceof ObjectForm) {
            ObjectForm objForm = (ObjectForm) form;
            // getPubIdInt is passed the session publication's id.
            IOHashKey key = new IOHashKey(objForm.getObjectType(),
                    objForm.getIdInt(),
                    objForm.getPubIdInt(getPublication(pRequest).getId()));
            basket.add(key);            
        }
    }
    
    /**
     * Runs when the publication feature webstudio.displayLatestArticles gives true, with true as
     * the fallback passed to StringUtil.getBoolean. The object loader's article ids for the
     * current user are stored in the session. An empty result removes the attribute so that no
     * earlier list remains.
     */
    protected void revalidateLatestArticles(HttpServletRequest request) {
        if (StringUtil.getBoolean(getPublication(request).getFeature("webstudio.displayLatestArticles") ,true)) {
            int[] ids = IOAPI.getAPI().getObjectLoader().getArticlesByUser(
                    getUser(request).getId(),5);
            if (ids.length > 0) {
                request.getSession().setAttribute("latestArticles",ids); 
            }
            else {
                request.getSession().removeAttribute("latestArticles");
            }
        }
    }
    
    //====================================================================
    //= Basket Manager and access functions
    //====================================================================
    
    protected final String MANAGER_NAME = "basketManager";
    /**
     * One BasketManager per session, created on first use and stored under MANAGER_NAME.
     */
    protected BasketManager getBasketManager(HttpServletRequest request) {
        BasketManager manager = (BasketManager) request.getSession().
            getAttribute(MANAGER_NAME);
        if (manager == null) {
            manager = new BasketManager();
            request.getSession().setAttribute(MANAGER_NAME, manager);
            
        }
        return manager;
    }
    
    /**
     * Returns the named basket, or creates and registers a plain Basket if it is missing. An
     * existing basket is returned whatever its kind, so getBasket and getStackBasket pick the type
     * only on first use.
     */
    protected Basket getBasket(HttpServletRequest request, String basketName) {
        BasketManager manager = getBasketManager(request);
        Basket basket = manager.getBasket(basketName);
        if (basket == null) {
            basket = new Basket(basketName);
            manager.addBasket(basket);
        }
        return basket;
    }
    
    /**
     * Like getBasket, but a missing basket is created as a StackBasket.
     */
    protected Basket getStackBasket(HttpServletRequest request,
                                    final String basketName) {
        BasketManager manager = getBasketManager(request);
        Basket basket = manager.getBasket(basketName);
        if (basket == null) {
            basket = new StackBasket(basketName);
            manager.addBasket(basket);
        }
        return basket;
    }
    
    /**
     * Shorthand for the basket named default.
     */
    protected Basket getDefaultBasket(HttpServletRequest request) {
        return getBasket(request, "default");
    }
    
    
    /**
     * Session value that ties a lock transaction to the session attribute. When the container
     * unbinds it, because the attribute was removed or replaced or the session ended, valueUnbound
     * releases the transaction if enabled is true and the server still shows it active. disable
     * lets code drop or replace the attribute while keeping the lock.
     */
    public static final class LockedObjectWrapper implements
        HttpSessionBindingListener {
        private final Category LOGGER =
            Category.getInstance(LockedObjectWrapper.class);

        private IOTransaction mObject;
        /**
         * Starts true; while it is false, unbinding leaves the transaction locked.
         */
        private boolean enabled = true;
        
        public LockedObjectWrapper(IOTransaction pObject) {
            mObject = pObject;
        }
    
        public void setObject(IOTransaction pObject) {
            mObject = pObject;
        }
    
        public IOTransaction getObject() {
            return mObject;
        }
    
        public void valueBound(HttpSessionBindingEvent event) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Locked object was bound to "
                             + event.getName());
            }
        }
    
        public void valueUnbound(HttpSessionBindingEvent event) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Locked object was bound to "
                             + event.getName());
            }
            try {
                // Asks the lock manager first, so a transaction that was already released or has
                // expired is not released again.
                if (enabled && IOAPI.getAPI().getLockManager().isActive(mObject)) {
                    mObject.release();
                }
            }
            catch (IllegalOperationException e) {
                // Release failures are logged and swallowed; the stack trace also needs debug
                // level.
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("Failed to releasing locked object: "
                                + e);
                    LOGGER.debug("Stack trace:", e);
                }
            }
        }
        
        public void disable() {
            this.enabled = false;
        }
        
        public void enable() {
            this.enabled = true;
        }
    }

    /**
     * Orders hook resources by area, then by uri, then by hash code, and negates every step when
     * mAscending is false. E.g. areas a and b give a first for before-hooks and b first for
     * after-hooks. Equal hash codes compare as 0 even for distinct resources.
     */
    private static class AreaResourceComparator implements Comparator {
        private final boolean mAscending;

        public AreaResourceComparator(boolean pAscending) {
            mAscending = pAscending;
        }

        public int compare(Object pLeft, Object pRight) {
            Resource left = (Resource) pLeft;
            Resource right = (Resource) pRight;

            if (left == right) {
                return 0;
            }
            
            // area
            int result = left.getArea().compareTo(right.getArea());
            if (result != 0) {
                return mAscending ? result : -result;
            }

            // uri (hook class name)
            result = left.getUri().compareTo(right.getUri());
            if (result != 0) {
                return mAscending ? result : -result;
            }

            if (left.hashCode() == right.hashCode()) {
                return 0;
            }

            result = (left.hashCode() > right.hashCode()) ? 1 : -1;
            return mAscending ? result : -result;
        }
    }

    /**
     * The name includes the concrete class, so each action class keeps its own heartbeat timestamp
     * in the session.
     */
    private final String mHeartbeatAttribute =
        getClass().getName() + ".last-heartbeat";
    /**
     * 60,000 ms: at most one heartbeat per minute for each action class and session.
     */
    private final long mHeartbeatRate = 60 * 1000;

    /**
     * Sends a heartbeat when none is recorded or the last is older than the rate, then stores the
     * time. E.g. last at 10,000 ms: at now 70,001 ms, 70,000 < 70,001 sends; at 70,000 ms nothing
     * is sent.
     */
    protected void checkHeartbeat(final User user,
                                  final HttpServletRequest request) {
        Long lastHeartbeat = (Long)
            request.getSession().getAttribute(mHeartbeatAttribute);
        long now = System.currentTimeMillis();        
        if (lastHeartbeat == null || lastHeartbeat + mHeartbeatRate < now) {            
            sendHeartbeat(user, request);    
            request.getSession().setAttribute(mHeartbeatAttribute, new Long(now));
        }
    }

    /**
     * Puts subsystem, user name, session id and the action class as last operation in a Properties
     * payload tagged with the current publication's id. It then hands the payload to the
     * ComponentBus singleton.
     */
    protected void sendHeartbeat(final User user,
                                 final HttpServletRequest request) {
        Properties props = new Properties();
        props.put("subsystem", "Web Studio");
        props.put("user", user.getName());
        props.put("sessionid", String.valueOf(request.getSession().getId()));
        props.put("lastoperation", getClass().getName());

        Payload payload = new Payload("com.drasatia.login.session.heartbeat",
                                      getPublication(request).getId(),
                                      props);
        ComponentBus.getInstance().distributePayload(payload);
    }
}
