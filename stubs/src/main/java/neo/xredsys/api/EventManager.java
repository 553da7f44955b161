// Stand-in for the content engine's API: the engine's event manager, handed to the export.
package neo.xredsys.api;

public class EventManager {
}
