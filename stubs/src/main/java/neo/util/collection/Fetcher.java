// Stand-in for the content engine's API: turns an id into its object for a FetchList.
package neo.util.collection;

public interface Fetcher {
    Object get(int pId);
}
