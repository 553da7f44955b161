// Stand-in for the content engine's API: an operation the engine refuses (a lock held elsewhere, a wrong password).
package neo.xredsys.api;

public class IllegalOperationException extends Exception {
    public IllegalOperationException(String pMessage) {
        super(pMessage);
    }
}
