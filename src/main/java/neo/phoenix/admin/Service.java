/*
 * Wraps a nursery service to produce the display strings for the admin services page: a name, a
 * state icon, a short message, help text, the server it runs on, and the kinds of component it is.
 * Each getter reads the live service state when it is called. The constructor records which of a
 * fixed set of types the service belongs to.
 */
package neo.phoenix.admin;

import neo.nursery.AbstractNurseryService;
import neo.services.schedule.AlarmListener;
import neo.util.cache.Cache;
import neo.xredsys.api.IOEventListener;
import neo.xredsys.api.services.FilterService;
import neo.xredsys.dao.AbstractDao;

public class Service {
    //
    // Instance variables ----------------------------------------------------+
    //
    private  AbstractNurseryService service;

    private String nurseryPath;

    private StringBuilder interfaces;

    //
    // Constructors ----------------------------------------------------------+
    //

    Service(AbstractNurseryService service, String nurseryPath) {
        this.service = service;
        this.nurseryPath = nurseryPath;
        this.interfaces = new StringBuilder();
        // Matching type names are appended in this order, separated by single spaces. For example,
        // a service that is both an IOEventListener and a Cache gives
        // "neo.xredsys.api.IOEventListener neo.util.cache.Cache", and a service matching none
        // gives "other".
        checkIfServiceIsA(IOEventListener.class);
        checkIfServiceIsA(AlarmListener.class);
        checkIfServiceIsA(AbstractDao.class);
        checkIfServiceIsA(FilterService.class);
        checkIfServiceIsA(Cache.class);
        if(interfaces.length() == 0) {
            interfaces.append("other");
        }
    }

    //
    // Public methods --------------------------------------------------------+
    //    
    void checkIfServiceIsA(Class pClazz) {
        // isAssignableFrom matches a subclass or implementing class as well as the exact type.
        if(pClazz.isAssignableFrom(service.getClass())) {
            if(interfaces.length()!=0) {
                interfaces.append(" ");
            }
            interfaces.append(pClazz.getName());
        }
    }

    public String getNurseryPath() {
        return nurseryPath;
    }
    
    /**
     * Returns a message describing the state of the service
     *
     */
    public String getMessage() {
        // A running service shows an HTML non-breaking space, which keeps the table cell from
        // collapsing.
        return service.isServiceRunning() ? "&nbsp;" : service.getServiceMessage();
    }

    public String getDescription() {
        return service.getServiceDescription();
    }


    public String getName() {
        // The name is the last path segment, so "/a/b/Foo" gives "Foo". A path without a slash is
        // returned whole, because lastIndexOf gives -1.
        return getNurseryPath().substring(getNurseryPath().lastIndexOf("/")+1);
    }

    public String getIcon() {
        // The first true check wins, so a service reporting both running and idle shows as
        // running. If no state matches, it shows "constructed".
        if(service.isServiceRunning()) {
            return "running.png";
        } else if(service.isServiceIdle()) {
            return "idle.png";
        } else if(service.isServiceStopped()) {
            return "stopped.png";
        } else if(service.isServiceShutdownFailed()) {
            return "failed-stopping.png";
        } else if(service.isServiceFailed()) {
            return "failed-starting.png";
        } else {
            return "constructed.png";
        }
    }

    public String getState() {
        // The state is the icon's file name without its extension, so "failed-starting.png" gives
        // "failed-starting".
        return getIcon().substring(0, getIcon().indexOf("."));
    }

    /** Returns the server on which this service is running */
    public String getWhere() {
        if(service.isServiceRunning()) {
            return "localhost";
        }

        return "&nbsp;";
    }

    /**
     * Returns a more detailed description
     * @see #getMessage
     */
    public String getHelp() {
        // Disabled is checked before any state, and failed before idle. If nothing matches, the
        // help text is empty.
        if(!service.isServiceEnabled()) {
            return "The service is not enabled and cannot be started. The service can be enabled by setting 'serviceEnabled=true'.";
        } else if(service.isServiceFailed()) {
            return  "Starting the service failed. Please see the log for more details";
        } else if(service.isServiceIdle()) {
            return  "The service cannot be started right now, but might be started later. Please see log for more details";
        } else if(service.isServiceStopped()) {
            return "The service has been stopped. It can be restarted by invoking 'doStartService' from the component browser";
        } else if(service.isServiceRunning()) {
            return "The service is running normally. The service will have this state until 'doStopService' is invoked";
        }
        return "";
    }

    public String getInterfaces() {
        return interfaces.toString();
    }
}
