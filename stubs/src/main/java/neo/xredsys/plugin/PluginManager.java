// Stand-in for the content engine's API: the installed plugins, read once from the classpath.
package neo.xredsys.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Each classpath resource {@link #SETTINGS} describes one plugin:
 * <pre>
 * name=&lt;plugin name&gt;
 * resource.&lt;n&gt;=&lt;type&gt; &lt;area&gt; &lt;name&gt; &lt;uri&gt;
 * </pre>
 * e.g. {@code resource.1=action drasatia neo.phoenix.person.StorePersonAction com.example.MyHook}.
 * None ships with the application, so no plugin is installed.
 */
public final class PluginManager {
    private static final Logger LOGGER = Logger.getLogger(PluginManager.class);

    public static final String SETTINGS = "META-INF/drasatia/plugin.properties";

    private static PluginManager sInstance;

    private final Map<String, Plugin> mPlugins = new LinkedHashMap<String, Plugin>();

    private PluginManager() {
    }

    public static synchronized PluginManager getPluginManager() {
        if (sInstance == null) {
            sInstance = new PluginManager();
            sInstance.load();
        }
        return sInstance;
    }

    public Collection getPluginNames() {
        return new ArrayList<String>(mPlugins.keySet());
    }

    /** @return the plugin of that name, or null when it is not installed. */
    public Plugin getPlugin(String pName) {
        return mPlugins.get(pName);
    }

    private void load() {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Enumeration<URL> settings = (loader != null ? loader : PluginManager.class.getClassLoader()).getResources(SETTINGS);
            while (settings.hasMoreElements()) {
                URL url = settings.nextElement();
                Properties properties = new Properties();
                try (InputStream in = url.openStream()) {
                    properties.load(in);
                }
                Map<Integer, Resource> resources = new TreeMap<Integer, Resource>();
                for (String key : properties.stringPropertyNames()) {
                    if (key.startsWith("resource.")) {
                        String[] fields = properties.getProperty(key).trim().split("\\s+");
                        if (fields.length != 4) {
                            LOGGER.warn("Ignoring " + key + " in " + url + ": it needs type, area, name and uri");
                            continue;
                        }
                        resources.put(Integer.valueOf(key.substring("resource.".length())),
                                      new Resource(fields[0], fields[1], fields[2], fields[3]));
                    }
                }
                String name = properties.getProperty("name", url.toString());
                mPlugins.put(name, new Plugin(new ArrayList<Resource>(resources.values())));
                LOGGER.info("Plugin " + name + " from " + url + " with " + resources.size() + " resources");
            }
        } catch (IOException | NumberFormatException e) {
            LOGGER.error("Cannot read the plugin settings " + SETTINGS, e);
        }
    }
}
