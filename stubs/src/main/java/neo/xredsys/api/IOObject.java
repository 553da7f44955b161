// Stand-in for the content engine's API: an object of the engine (article, section, person, user group, publication).
package neo.xredsys.api;

public interface IOObject {
    int getId();
    int getObjectType();
    int getOwnerPublicationId();
    IOHashKey getHashKey();
    boolean isLocked();
    IOTransaction lock() throws IllegalOperationException;
}
