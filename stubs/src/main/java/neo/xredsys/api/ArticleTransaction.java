// Stand-in for the content engine's API: a locked article.
package neo.xredsys.api;

public interface ArticleTransaction extends Article, IOTransaction {
    void addRoleKeeper(Person pPerson, Type pRoleType);
    void removeRoleKeeper(Person pPerson);
}
