// Stand-in for the content engine's API: a publication as the publication manager creates it.
package neo.xredsys;

public interface Publication {
    void setPublicationName(String pName);

    String getPublicationName();

    void setPublisherID(int pPublisherId);

    int getPublisherID();

    int getPublicationID();

    Section getTopSection();

    Section getIncomingSection();
}
