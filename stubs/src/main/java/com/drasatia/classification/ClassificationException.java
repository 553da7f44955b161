// Stand-in for the content engine's API: the unchecked failure of a classification (tag structure) operation.
package com.drasatia.classification;

public class ClassificationException extends RuntimeException {
    public ClassificationException(String pMessage) {
        super(pMessage);
    }

    public ClassificationException(String pMessage, Throwable pCause) {
        super(pMessage, pCause);
    }
}
