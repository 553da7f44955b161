// Stand-in for the content engine's API: checks and stores publication and section resources.
package neo.xredsys.content;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import neo.util.stream.StreamValidator;
import neo.xredsys.Publication;
import neo.xredsys.store.Rec;
import neo.xredsys.store.Store;

public class ResourceManager {
    private static final Pattern SECTION_PARAMETERS = Pattern.compile("section:/(\\d+)/drasatia/section-parameter");

    private final StreamValidator mValidator = new StreamValidator();

    public StreamValidator getValidator() {
        return mValidator;
    }

    /**
     * Stores a resource of a publication. "section:/<id>/drasatia/section-parameter" holds the
     * declared parameters of a section, in java.util.Properties format.
     */
    public void setResource(Publication pPublication, String pName, byte[] pData) throws Exception {
        Store store = Store.get();
        synchronized (store) {
            Matcher section = SECTION_PARAMETERS.matcher(pName);
            if (section.matches()) {
                Properties parameters = new Properties();
                parameters.load(new ByteArrayInputStream(pData));
                Rec rec = store.require(Store.SECTION, Integer.parseInt(section.group(1)));
                if (rec.i("pub") != pPublication.getPublicationID()) {
                    throw new IllegalArgumentException("Section " + section.group(1) + " is not in the publication");
                }
                rec.put("params", parameters);
            }
            else {
                Rec pub = store.require(Store.PUBLICATION, pPublication.getPublicationID());
                Map<String, byte[]> resources = new java.util.TreeMap<String, byte[]>((Map<String, byte[]>) pub.get("resources"));
                resources.put(pName, pData);
                pub.put("resources", resources);
            }
        }
    }
}
