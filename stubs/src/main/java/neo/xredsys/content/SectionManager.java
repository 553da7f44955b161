// Stand-in for the content engine's API: gives access to the resources of sections.
package neo.xredsys.content;

public class SectionManager {
    private static final SectionManager INSTANCE = new SectionManager();

    public static SectionManager getSectionManager() {
        return INSTANCE;
    }

    public ResourceManager getResourceManager() {
        return PublicationManager.getPublicationManager().getResourceManager();
    }
}
