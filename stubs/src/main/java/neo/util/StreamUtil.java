// Stand-in for the content engine's API: stream helpers.
package neo.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public final class StreamUtil {
    private StreamUtil() {
    }

    /** Reads the stream to its end; the caller closes it. */
    public static byte[] readBinary(InputStream pIn) throws IOException {
        return IOUtils.toByteArray(pIn);
    }

    /** Copies the input to its end into the output; the caller closes both. */
    public static void writeBinary(InputStream pIn, OutputStream pOut) throws IOException {
        IOUtils.copy(pIn, pOut);
    }
}
