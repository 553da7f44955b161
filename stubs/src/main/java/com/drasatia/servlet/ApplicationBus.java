// Stand-in for the content engine's API: the bus of one web application, filled on first use from its settings.
package com.drasatia.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import neo.nursery.Bus;
import neo.nursery.BusLoader;

import org.apache.log4j.Logger;

/**
 * One bus per ServletContext, kept as a context attribute. On first use it creates the components
 * named by the webapp resource {@link #SETTINGS} (format: see {@link BusLoader}).
 */
public class ApplicationBus extends Bus {
    private static final Logger LOGGER = Logger.getLogger(ApplicationBus.class);

    public static final String SETTINGS = "/WEB-INF/nursery/application-bus.properties";

    private static final String ATTRIBUTE = ApplicationBus.class.getName();

    private ApplicationBus() {
        super("/", "Application bus");
    }

    public static synchronized ApplicationBus getApplicationBus(ServletContext pContext) {
        ApplicationBus bus = (ApplicationBus) pContext.getAttribute(ATTRIBUTE);
        if (bus == null) {
            bus = new ApplicationBus();
            pContext.setAttribute(ATTRIBUTE, bus);
            Map<String, String> settings = new LinkedHashMap<String, String>();
            try (InputStream in = pContext.getResourceAsStream(SETTINGS)) {
                if (in == null) {
                    LOGGER.warn("No " + SETTINGS + ": the application bus stays empty");
                } else {
                    BusLoader.read(in, settings);
                }
            } catch (IOException e) {
                LOGGER.error("Cannot read the application bus settings " + SETTINGS, e);
            }
            BusLoader.fill(bus, settings);
        }
        return bus;
    }
}
