// Stand-in for the content engine's API: the manager of article lists.
package neo.xredsys.content.article;

public class ListManager {
    private static final ListManager INSTANCE = new ListManager();

    private final LatestArticlesLoader mLatestArticlesLoader = new LatestArticlesLoader();

    public static ListManager getInstance() {
        return INSTANCE;
    }

    public LatestArticlesLoader getLatestArticlesLoader() {
        return mLatestArticlesLoader;
    }
}
