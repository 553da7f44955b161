// Stand-in for the content engine's API: a section that mirrors the tree of another section.
package neo.xredsys.api;

public interface VirtualSection extends Section {
    int getVirtualSource();
}
