// Stand-in for the content engine's API: a typed name of one of the engine's type categories.
package neo.xredsys.api;

public interface Type {
    int ArticleType = 1;
    int AgreementType = 2;
    int PersonArticleRoleType = 3;
    int ArticleStateType = 4;
    int SectionType = 5;

    int getId();
    String getName();
}
