// Stand-in for the content engine's API: a field of an article.
package neo.xredsys.content.type;

public class Field {
    private final String mName;

    public Field(String pName) {
        mName = pName;
    }

    public String getName() {
        return mName;
    }
}
