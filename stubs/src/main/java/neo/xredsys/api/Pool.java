// Stand-in for the content engine's API: a list, inbox or index page of a section.
package neo.xredsys.api;

public interface Pool extends IOObject {
    String getName();
}
