// Stand-in for the content engine's API: failure to find a component on a bus, or to read the bus settings.
package neo.nursery;

public class BusException extends Exception {
    public BusException(String pMessage) {
        super(pMessage);
    }

    public BusException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
