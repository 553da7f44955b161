package neo.phoenix.base;

/**
 * A factory interface for producing objects of Phoenix objects with specialized attributes; this
 * can include attaching methods for rendering the related object attributes in a list of
 * related objects in a JSP page.
 */
public interface RelatedObjectFactory {
    /**
     * RelatedObjects stores each returned bean under its own index, so each call should yield a
     * fresh instance.
     */
    public RelatedObject createRelatedObject();
}
