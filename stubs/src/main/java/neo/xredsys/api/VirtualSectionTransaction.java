// Stand-in for the content engine's API: a locked virtual section.
package neo.xredsys.api;

public interface VirtualSectionTransaction extends SectionTransaction {
    void setVirtualSource(int pSectionId);
}
