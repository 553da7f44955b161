// Stand-in for the content engine's API: a service that listens to object events.
package neo.xredsys.api;

public interface IOEventListener {
}
