// Stand-in for the content engine's API: loads the publications a user may work in.
package neo.xredsys.api;

public interface IOObjectLoader {
    Publication[] getPublications(User pUser);
}
