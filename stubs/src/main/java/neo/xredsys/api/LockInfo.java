// Stand-in for the content engine's API: who holds a lock.
package neo.xredsys.api;

public interface LockInfo {
    String getLockedBy();
}
