// Stand-in for the content engine's API: an event about an object (created, updated, deleted).
package neo.xredsys.api;

public interface IOEvent {
    int getType();

    IOHashKey getObjectKey();
}
