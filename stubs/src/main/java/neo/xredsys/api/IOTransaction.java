// Stand-in for the content engine's API: a locked, writable copy of an engine object.
package neo.xredsys.api;

public interface IOTransaction {
    void update() throws IllegalOperationException;
    void delete() throws IllegalOperationException;
    void release() throws IllegalOperationException;
    boolean isLocked();
}
