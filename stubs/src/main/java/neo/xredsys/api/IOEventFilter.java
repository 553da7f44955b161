// Stand-in for the content engine's API: selects the events a listener gets.
package neo.xredsys.api;

public interface IOEventFilter {
    boolean acceptEvent(IOEvent pEvent) throws Exception;
}
