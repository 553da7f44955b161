// Stand-in for the content engine's API: a topic.
package neo.xredsys.api;

public interface Topic extends IOObject {
    Pool getActivePool();
}
