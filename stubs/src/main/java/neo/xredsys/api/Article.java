// Stand-in for the content engine's API: an article.
package neo.xredsys.api;

public interface Article extends IOObject {
    String getName();
    Section getHomeSection();
    Type getState();
    IORelation[] getRoleKeepers(Type pRoleType);
    boolean isStaged();
    Article getPublishedVariant();
    Object getFieldValue(String pFieldName);
}
