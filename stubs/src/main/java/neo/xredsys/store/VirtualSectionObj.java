// Stand-in for the content engine's API: a virtual section, and its transaction.
package neo.xredsys.store;

import neo.xredsys.api.VirtualSection;
import neo.xredsys.api.VirtualSectionTransaction;

public class VirtualSectionObj extends SectionObj implements VirtualSection, VirtualSectionTransaction {

    VirtualSectionObj(Store pStore, int pId) {
        super(pStore, pId);
    }

    public int getVirtualSource() {
        return cur().i("source");
    }

    public void setVirtualSource(int pSectionId) {
        set("source", pSectionId);
    }
}
