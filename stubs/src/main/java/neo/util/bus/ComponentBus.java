// Stand-in for the content engine's API: the bus payloads are sent on; nothing here subscribes, so payloads are logged.
package neo.util.bus;

import org.apache.log4j.Logger;

public final class ComponentBus {
    private static final Logger LOGGER = Logger.getLogger(ComponentBus.class);

    private static final ComponentBus INSTANCE = new ComponentBus();

    private ComponentBus() {
    }

    public static ComponentBus getInstance() {
        return INSTANCE;
    }

    public void distributePayload(Payload pPayload) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Payload: " + pPayload);
        }
    }
}
