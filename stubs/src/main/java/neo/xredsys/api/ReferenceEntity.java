// Stand-in for the content engine's API: an object that articles refer to.
package neo.xredsys.api;

public interface ReferenceEntity extends IOObject {
    Article[] getArticles();
}
