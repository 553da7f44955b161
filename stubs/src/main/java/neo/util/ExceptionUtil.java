// Stand-in for the content engine's API: exception helpers.
package neo.util;

public final class ExceptionUtil {
    private ExceptionUtil() {
    }

    /** Sets the cause of pTarget and returns pTarget. */
    public static Throwable initCause(Throwable pTarget, Throwable pCause) {
        pTarget.initCause(pCause);
        return pTarget;
    }
}
