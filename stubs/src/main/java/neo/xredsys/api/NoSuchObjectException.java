// Stand-in for the content engine's API: an object that does not exist.
package neo.xredsys.api;

public class NoSuchObjectException extends RuntimeException {
    public NoSuchObjectException(String pMessage) {
        super(pMessage);
    }
}
