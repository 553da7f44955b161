/*
 * An admin view of a service meant to run on only one server at a time. When the local service is
 * idle, the message, help and location shown are built from the resource lock held on the
 * service's URI, whose message names the server that holds it. In all other states, it falls back
 * to the plain Service text.
 */
package neo.phoenix.admin;

import java.util.List;

import neo.xredsys.api.IOAPI;
import neo.xredsys.api.ResourceLock;

import org.apache.commons.lang.StringUtils;

/* (needs to be fully qualified since this class is in the same package)
 */
public class MutexService extends Service {

    //
    // Instance variables ----------------------------------------------------+
    //
    private neo.xredsys.api.services.MutexService service;

    //
    // Constructors ----------------------------------------------------------+
    //

    MutexService(neo.xredsys.api.services.MutexService service, String nurseryPath) {
        super(service, nurseryPath);
        this.service = service;
    }

    //
    // Public methods --------------------------------------------------------+
    //

    /**
     * Returns a message describing the state of the service
     *
     * @see #getState
     */
    public String getMessage() {
        // An idle service with no lock holder is running nowhere. An idle service with a holder is
        // running on that other server.
        if(service.isServiceIdle()) {
            String lockHolder = getLockHolder();
            if(StringUtils.isBlank(lockHolder)) {
                return "The service is currently not running on any server. The service will automatically try to start itself every minute";
            } else{
                return "The service is idling and might be started later. The service is currently running on '"+getLockHolder()+"'";
            }
        }
        return super.getMessage();
    }

    /**
     * Returns a more detailed description
     * @see #getMessage
     */
    public String getHelp() {
        if(service.isServiceIdle()) {
            String lockHolder = getLockHolder();
            StringBuilder message = new StringBuilder();
            message.append("<p>This service is designed to run on only one server at the same time.</p> ");
            if(StringUtils.isEmpty(lockHolder)) {
                message.append("<p>The service is currently not running on any server. It will automatically try to start itself every minute.</p><p> It can also be started manually by invoking <i>doStartService</i> from the component browser</p>");
            } else{
                // The service's validate interval is put into the text as the number of minutes
                // between restart attempts.
                message.append("<p>The service is currently running on '" + lockHolder + "'. If '" + lockHolder + "' goes down, the ")
                        .append("service will automatically try to start itself every ")
                        .append(service.getValidateInterval())
                        .append(" minute(s).</p>");
            }
            return message.toString();
        }
        return super.getHelp();
    }

    /** Returns the server on which this service is running */
    public String getWhere() {
        // When the service runs locally, this gives the inherited "localhost". Otherwise it gives
        // the lock holder, which may be null or "Unknown".
        return service.isServiceRunning() ? super.getWhere() : getLockHolder();
    }

    /**
     * The message of the first lock on the service URI is taken as the holder's name. With no
     * locks it returns null, and any exception gives "Unknown" instead of an error.
     */
    String getLockHolder() {
        try {
            List<ResourceLock> locks = IOAPI.getAPI().getResourceLockManager().getLocks(service.getServiceUri());
            if(locks.isEmpty()) {
                return null;
            }
            return locks.get(0).getMessage();
        } catch (Exception e) {
            return "Unknown";
        }
    }

}
