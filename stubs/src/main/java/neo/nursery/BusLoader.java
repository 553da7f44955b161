// Stand-in for the content engine's API: creates a bus's components from its settings file.
package neo.nursery;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import neo.util.StringUtil;

import org.apache.log4j.Logger;

/*
 * Bus settings format: a java.util.Properties file whose keys are "<path>.<name>", split at the
 * last "." after the last "/" (paths start with "/"):
 *
 *   <path>.bus=<display name>    declares a child bus at <path>: the components below <path> go on it
 *   <path>.class=<class name>    creates the component at <path> (public no-arg constructor)
 *   <path>.<property>=<value>    sets the component's bean property through its setter, converting
 *                                the value to String, int, long, boolean (true/on/yes),
 *                                java.net.URI or java.io.File as the setter needs
 *
 * With class java.util.Properties the component is a Properties holding the given properties.
 * In a value, ${name} is replaced by the system property "name", and ${name:default} by "default"
 * when that property is unset (an unset property without default is left as written).
 *
 * Child buses are made first, parents before children; then the components, in the order of their
 * ".class" lines: each is created, given its properties, put on the bus and, when it is a
 * NurseryService, started with doStartService(). A component that cannot be created or given its
 * properties is logged and left out; a failed start is logged, and the component stays on the bus
 * (an AbstractNurseryService in the failed state). Later files override earlier keys.
 *
 * Example:
 *   /neo/io/content/cache.bus=Content caches
 *   /neo/io/content/cache/SectionCache.class=neo.util.cache.Cache
 *   /neo/io/content/cache/SectionCache.serviceDescription=Sections by id
 *   /com/drasatia/solr/SolrServer.class=com.drasatia.solr.SolrServerContainer
 *   /com/drasatia/solr/SolrServer.baseURL=http://localhost:${jetty.port:8080}/solr/persons
 */
public final class BusLoader {
    private static final Logger LOGGER = Logger.getLogger(BusLoader.class);

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}:]+)(?::([^}]*))?\\}");

    private BusLoader() {
    }

    /** Adds the settings of the stream to pInto, keeping their order. */
    public static void read(InputStream pIn, final Map<String, String> pInto) throws IOException {
        new Properties() {
            public synchronized Object put(Object pKey, Object pValue) {
                return pInto.put((String) pKey, (String) pValue);
            }
        }.load(pIn);
    }

    public static void fill(Bus pBus, Map<String, String> pSettings) {
        Map<String, String> buses = new TreeMap<String, String>();
        Map<String, String> classes = new LinkedHashMap<String, String>();
        Map<String, Map<String, String>> properties = new LinkedHashMap<String, Map<String, String>>();
        for (Map.Entry<String, String> setting : pSettings.entrySet()) {
            String key = setting.getKey();
            int dot = key.lastIndexOf('.');
            if (!key.startsWith("/") || dot < key.lastIndexOf('/')) {
                LOGGER.warn("Ignoring bus setting " + key + ": not of the form <path>.<name>");
                continue;
            }
            String path = key.substring(0, dot);
            String name = key.substring(dot + 1);
            String value = resolve(setting.getValue());
            if ("bus".equals(name)) {
                buses.put(path, value);
            } else if ("class".equals(name)) {
                classes.put(path, value.trim());
            } else {
                properties.computeIfAbsent(path, p -> new LinkedHashMap<String, String>()).put(name, value);
            }
        }
        for (Map.Entry<String, String> bus : buses.entrySet()) {
            pBus.addChildBus(bus.getKey(), bus.getValue());
        }
        for (Map.Entry<String, String> component : classes.entrySet()) {
            String path = component.getKey();
            Map<String, String> values = properties.remove(path);
            create(pBus, path, component.getValue(), values == null ? Collections.<String, String>emptyMap() : values);
        }
        for (String path : properties.keySet()) {
            LOGGER.warn("Ignoring the properties of " + path + ": no class is given for it");
        }
    }

    static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : BusLoader.class.getClassLoader();
    }

    private static void create(Bus pBus, String pPath, String pClassName, Map<String, String> pProperties) {
        Object component;
        try {
            component = Class.forName(pClassName, true, classLoader()).getConstructor().newInstance();
            for (Map.Entry<String, String> property : pProperties.entrySet()) {
                if (component instanceof Properties) {
                    ((Properties) component).setProperty(property.getKey(), property.getValue());
                } else {
                    setProperty(component, property.getKey(), property.getValue());
                }
            }
        } catch (Exception e) {
            LOGGER.error("Cannot create the component " + pPath + " (" + pClassName + ")", e);
            return;
        }
        pBus.register(pPath, component);
        if (component instanceof NurseryService) {
            try {
                ((NurseryService) component).doStartService();
            } catch (Exception e) {
                LOGGER.error("Starting the component " + pPath + " failed", e);
            }
        }
        LOGGER.debug("Put " + pClassName + " at " + pPath);
    }

    private static void setProperty(Object pComponent, String pName, String pValue) throws Exception {
        String setter = "set" + Character.toUpperCase(pName.charAt(0)) + pName.substring(1);
        for (Method method : pComponent.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                Object value = convert(method.getParameterTypes()[0], pValue);
                if (value != null) {
                    method.invoke(pComponent, value);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("No setter " + setter + " taking String, int, long, boolean, URI or File in "
                                           + pComponent.getClass().getName());
    }

    private static Object convert(Class<?> pType, String pValue) throws Exception {
        if (pType == String.class) {
            return pValue;
        } else if (pType == int.class || pType == Integer.class) {
            return Integer.valueOf(pValue.trim());
        } else if (pType == long.class || pType == Long.class) {
            return Long.valueOf(pValue.trim());
        } else if (pType == boolean.class || pType == Boolean.class) {
            return Boolean.valueOf(StringUtil.getBoolean(pValue.trim()));
        } else if (pType == URI.class) {
            return new URI(pValue.trim());
        } else if (pType == File.class) {
            return new File(pValue.trim());
        }
        return null;
    }

    private static String resolve(String pValue) {
        Matcher matcher = VARIABLE.matcher(pValue);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String value = System.getProperty(matcher.group(1), matcher.group(2));
            if (value == null) {
                LOGGER.warn("System property " + matcher.group(1) + " is not set, in bus setting value " + pValue);
                value = matcher.group();
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(value));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
