// Stand-in for the content engine's API: the global bus, filled on first use from the classpath settings.
package neo.nursery;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * On first use reads every classpath resource {@link #SETTINGS}, then {@link #APPLICATION_SETTINGS}
 * (format: see {@link BusLoader})
 * and creates the components it names.
 */
public final class GlobalBus {
    private static final Logger LOGGER = Logger.getLogger(GlobalBus.class);

    public static final String SETTINGS = "META-INF/nursery/global-bus.properties";

    /** The settings of the application deployed on the engine, read after the engine's own. */
    public static final String APPLICATION_SETTINGS = "META-INF/nursery/application-global-bus.properties";

    private static Bus sBus;

    private GlobalBus() {
    }

    /**
     * @throws BusException when the settings cannot be read. A component that looks up the bus
     *         while being started gets the bus as filled so far.
     */
    public static synchronized Bus getGlobalBus() throws BusException {
        if (sBus == null) {
            Map<String, String> settings = new LinkedHashMap<String, String>();
            try {
                for (String name : new String[] {SETTINGS, APPLICATION_SETTINGS}) {
                    Enumeration<URL> resources = BusLoader.classLoader().getResources(name);
                    while (resources.hasMoreElements()) {
                        URL resource = resources.nextElement();
                        LOGGER.info("Reading global bus settings " + resource);
                        try (InputStream in = resource.openStream()) {
                            BusLoader.read(in, settings);
                        }
                    }
                }
            } catch (IOException e) {
                throw new BusException("Cannot read the global bus settings " + SETTINGS, e);
            }
            sBus = new Bus("/", "Global bus");
            BusLoader.fill(sBus, settings);
        }
        return sBus;
    }

    public static Object lookup(String pPath) throws BusException {
        return getGlobalBus().lookup(pPath);
    }

    /** @return the component at the path, or null when there is none or the bus cannot be read. */
    public static Object lookupSafe(String pPath) {
        try {
            return getGlobalBus().lookupSafe(pPath);
        } catch (BusException e) {
            LOGGER.error("Looking up " + pPath + " failed", e);
            return null;
        }
    }
}
