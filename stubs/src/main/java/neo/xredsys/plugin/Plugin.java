// Stand-in for the content engine's API: an installed plugin and the resources it offers.
package neo.xredsys.plugin;

import java.util.ArrayList;
import java.util.List;

public class Plugin {
    private final List<Resource> mResources;

    Plugin(List<Resource> pResources) {
        mResources = pResources;
    }

    /** @return the resources having every non-null field of the pattern (null fields match anything). */
    public List getResourcesLike(Resource pPattern) {
        List<Resource> result = new ArrayList<Resource>();
        for (Resource resource : mResources) {
            if (resource.isLike(pPattern)) {
                result.add(resource);
            }
        }
        return result;
    }
}
