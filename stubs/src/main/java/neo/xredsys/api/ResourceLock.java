// Stand-in for the content engine's API: a lock a service holds on a shared resource.
package neo.xredsys.api;

public interface ResourceLock {
    String getMessage();
}
