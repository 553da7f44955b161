package neo.phoenix.admin;

import java.util.List;

/**
 * A bus and the services found on it, as the services page lists them.
 */
public class Scope {

    //
    // Instance variables ----------------------------------------------------+
    //
    private String identifier;

    private String displayName;

    private List<Service> services;

    //
    // Constructors ----------------------------------------------------------+
    //

    Scope(String identifier, String displayName, List<Service> services) {
        this.identifier = identifier;
        this.displayName = displayName;
        this.services = services;
    }

    //
    // Public methods --------------------------------------------------------+
    //

    public String getIdentifier() {
        return identifier;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<Service> getServices() {
        return services;
    }
}
