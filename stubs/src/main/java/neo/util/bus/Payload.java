// Stand-in for the content engine's API: a message sent on the component bus.
package neo.util.bus;

import java.io.Serializable;
import java.util.Properties;

public class Payload implements Serializable {
    private final String mType;
    private final int mPublicationId;
    private final Properties mProperties;

    public Payload(String pType) {
        this(pType, -1, new Properties());
    }

    public Payload(String pType, Properties pProperties) {
        this(pType, -1, pProperties);
    }

    public Payload(String pType, int pPublicationId, Properties pProperties) {
        mType = pType;
        mPublicationId = pPublicationId;
        mProperties = pProperties;
    }

    public String toString() {
        return mType + " (publication " + mPublicationId + ") " + mProperties;
    }
}
