// Stand-in for the content engine's API: checks uploaded publication and section resources by resource name.
package neo.util.stream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import neo.util.StreamUtil;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class StreamValidator {
    public static final String PUBLICATION_RESOURCE = "publication-resource";

    /** The check for one resource name: well-formed XML, or readable as java.util.Properties. */
    public static class Validator {
        private final String mTypeName;
        private final String mMimeType;
        private final boolean mXml;

        Validator(String pTypeName, String pMimeType, boolean pXml) {
            mTypeName = pTypeName;
            mMimeType = pMimeType;
            mXml = pXml;
        }

        public String getMimeType() {
            return mMimeType;
        }

        void check(String pName, byte[] pData) throws IOException {
            try {
                if (mXml) {
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XMLReader reader = factory.newSAXParser().getXMLReader();
                    // DTDs and external entities are not fetched: only well-formedness is checked.
                    reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                    reader.setErrorHandler(new DefaultHandler());
                    reader.parse(new InputSource(new ByteArrayInputStream(pData)));
                } else {
                    new Properties().load(new ByteArrayInputStream(pData));
                }
            } catch (SAXException | ParserConfigurationException | IllegalArgumentException e) {
                throw new IOException("Resource " + pName + " is not valid: " + e.getMessage(), e);
            }
        }
    }

    private final Map<String, Validator> mValidators = new HashMap<String, Validator>();

    public StreamValidator() {
        mValidators.put("/drasatia/layout", new Validator(PUBLICATION_RESOURCE, "text/xml", true));
        mValidators.put("/drasatia/content-type", new Validator(PUBLICATION_RESOURCE, "text/xml", true));
        mValidators.put("/drasatia/article-type", new Validator(PUBLICATION_RESOURCE, "text/xml", true));
        mValidators.put("/0/drasatia/section-parameter", new Validator("section-resource", "text/plain", false));
        mValidators.put("/drasatia/content", new Validator("content-resource", "text/xml", true));
    }

    /** @return the validator for the resource name, or null when the name is unknown. */
    public Validator getValidatorFor(String pName) {
        return mValidators.get(pName);
    }

    /** @return the type name of the resource name ("publication-resource", ...), or null when unknown. */
    public String getTypeNameFor(String pName) {
        Validator validator = getValidatorFor(pName);
        return validator == null ? null : validator.mTypeName;
    }

    /**
     * Reads the stream and checks it for the resource name.
     * @return a stream of the same bytes
     * @throws IOException when the name is unknown, the stream cannot be read or is invalid
     */
    public InputStream validate(String pName, InputStream pIn) throws IOException {
        Validator validator = getValidatorFor(pName);
        if (validator == null) {
            throw new IOException("No validator for resource " + pName);
        }
        byte[] data = StreamUtil.readBinary(pIn);
        validator.check(pName, data);
        return new ByteArrayInputStream(data);
    }
}
