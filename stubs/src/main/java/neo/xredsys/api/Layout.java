// Stand-in for the content engine's API: a section or article layout.
package neo.xredsys.api;

public interface Layout {
    int getId();
    String getName();
}
