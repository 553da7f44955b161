// Stand-in for the content engine's API: a person or user group that can hold roles.
package neo.xredsys.api;

public interface Member {
    int getId();
    String getName();
}
