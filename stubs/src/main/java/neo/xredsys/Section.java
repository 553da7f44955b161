// Stand-in for the content engine's API: a section as the publication manager knows it.
package neo.xredsys;

public class Section {
    private final int mId;

    public Section(int pId) {
        mId = pId;
    }

    public int getSectionID() {
        return mId;
    }
}
