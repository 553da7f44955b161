package neo.phoenix.logon;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import neo.xredsys.api.User;

import org.apache.log4j.Category;

/**
 * This class handles the logons into the system.
 *
 * The list of logged in users is stored in this object. Each session
 * holds a UserLogon, which adds itself to the list when it is bound
 * to the session and removes itself when it is unbound, so the list
 * does not have to be copied on each request.
 */
public class LogonManager {
    protected final static Category LOGGER = Category.getInstance( LogonManager.class );
    /**
     * One shared instance; both getInstance methods ignore their argument. The logons list serves
     * every session and changes only through UserLogon bind and unbind events.
     */
    protected final static LogonManager INSTANCE = new LogonManager();

    // This is where we keep the logon classes
    private List logons = new ArrayList();

    public static LogonManager getInstance( HttpServletRequest pRequest ){
        return getInstance( pRequest.getSession() );
    }

    public static LogonManager getInstance( HttpSession pSession ){
        return INSTANCE;
    }

    /**
     * setAttribute triggers valueBound, which adds the logon. Replacing an earlier UserLogon under
     * the same name unbinds it and removes that one. The logged count is taken before the add.
     */
    public void userLoggedOn( User pUser, HttpSession pSession ){

        if (LOGGER.isDebugEnabled() )
            LOGGER.debug( "There are " + logons.size() + " users logged on at this time." );

        UserLogon logon = new UserLogon( pUser, pSession );
        pSession.setAttribute( "drasatia-UserLogon", logon );
    }

    /**
     * Matches by user name, not by User identity. A new list is returned, so invalidating sessions
     * from it changes "logons" without disturbing the caller's iteration. An empty list means no
     * logon was found.
     */
    public synchronized List getLogonsForUser( User pUser ){

        if (LOGGER.isDebugEnabled() ) {
	    LOGGER.debug( "There are " + logons.size() + " users logged on at this time." );
	    LOGGER.debug( "Returning logons for user " + pUser.getUserName() );
	}

        List ret = new ArrayList();
        Iterator i = logons.iterator();
        while( i.hasNext() ){
            UserLogon s = (UserLogon)i.next();
            if( s.getUser().getUserName().equals( pUser.getUserName() ) )
                ret.add( s );
        }

	if (LOGGER.isDebugEnabled() )
            LOGGER.debug("Logons for user = "+ret);

        return ret;
    }

    /**
     * Invalidation unbinds the session's UserLogon, which removes it from the list. Any failure,
     * such as a session already invalidated, is only logged at debug level.
     */
    public void invalidate( UserLogon logon ) {
        try{
            logon.getSession().invalidate();
        }catch( Throwable t ){
            if (LOGGER.isDebugEnabled() ) {
                LOGGER.debug( "Exception thrown when invalidating session:", t );
            }
        }
    }
    
    synchronized void addLogon( UserLogon pLogon ){
        LOGGER.debug( "Added " + pLogon.getUser().getUserName() + " to list of logons" );
        logons.add( pLogon );
    }
    
    synchronized void removeLogon( UserLogon pLogon ){
    	LOGGER.debug( "Removed " + pLogon.getUser().getUserName() + " from list of logons" );
    	// UserLogon does not override equals, so this removes the first entry that is this same
    	// instance.
    	logons.remove( pLogon );
    }


    /**
     * Stored under "drasatia-UserLogon". Being bound to a session is what keeps it in the manager's
     * list.
     */
    public static class UserLogon implements HttpSessionBindingListener{
        private final User mUser;
        private final HttpSession mSession;

        public UserLogon( User pUser, HttpSession pSession ){
            mUser = pUser;
            mSession = pSession;
        }

        public User getUser() {
            return mUser;
        }

        public HttpSession getSession() {
            return mSession;
        }

        /**
         * This method is called when this class is bound to the session, i.e. it's added
         * to the session.
         */
        public void valueBound( HttpSessionBindingEvent event ) {

            if (LOGGER.isDebugEnabled() ) {
                LOGGER.debug( "UserLogon was bound to session under name " + event.getName());
            }

            LogonManager.getInstance( event.getSession() ).addLogon( this );
        }

        /**
         * This method is called when this class is unbound from the session, i.e.
         * when the class is removed from the session, either intentionally or
         * because the session expires.
         */
        public void valueUnbound( HttpSessionBindingEvent event ) {

            if (LOGGER.isDebugEnabled() ) {
                LOGGER.debug( "UserLogon was unbound from session under name " + event.getName());
            }

            // This also runs on expiry or invalidation, so the list follows session lifetime
            // without explicit logoff handling.
            LogonManager.getInstance( event.getSession() ).removeLogon( this );
        }

    }



}
