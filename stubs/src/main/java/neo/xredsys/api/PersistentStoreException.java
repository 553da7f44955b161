// Stand-in for the content engine's API: a failure of the engine's store.
package neo.xredsys.api;

public class PersistentStoreException extends RuntimeException {
    public PersistentStoreException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
