// Stand-in for the content engine's API: a publisher, owner of publications.
package neo.xredsys;

public class Publisher {
    private final int mId;
    private final String mName;

    public Publisher(int pId, String pName) {
        mId = pId;
        mName = pName;
    }

    public int getPublisherID() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
