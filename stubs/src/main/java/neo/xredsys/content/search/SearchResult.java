// Stand-in for the content engine's API: the hits of a search, in order.
package neo.xredsys.content.search;

import java.util.ArrayList;

public class SearchResult extends ArrayList<SearchHit> {
}
