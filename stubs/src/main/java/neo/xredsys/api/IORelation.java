// Stand-in for the content engine's API: a relation between two objects.
package neo.xredsys.api;

public interface IORelation {
    IOHashKey getLeft();
    IOHashKey getRight();
    Object getAttribute(String pName);
}
