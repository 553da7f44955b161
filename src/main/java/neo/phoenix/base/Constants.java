package neo.phoenix.base;

/**
 * A marker interface for getting "global" constants
 * into the namespaces of those classes that implement
 * this interface.  
 * 
 * This interface really should be used with parcimony.  
 * 
 * In this case we use it for getting the key to getting 
 * the locale from the session.
 */
public interface Constants {
    
    /* Session key under which Struts stores the locale. */
    public static final String LOCALE_KEY              =
        "org.apache.struts.action.LOCALE";
}
