// Stand-in for the content engine's API: per-publication support files on disk.
package neo.xredsys.config;

import java.io.File;

/**
 * Each publication has a meta directory {@code <engine.meta.dir>/<publication name>} holding
 * import/ with archive/, errors/ and content/. The system property engine.meta.dir defaults to
 * {@code <java.io.tmpdir>/engine-meta}.
 */
public class Publications {

    public static PublicationSupport getSupportFor(String pPublicationName) {
        return new PublicationSupport(pPublicationName);
    }

    public static class PublicationSupport {
        private final File mMetaDirectory;

        PublicationSupport(String pPublicationName) {
            String root = System.getProperty("engine.meta.dir", new File(System.getProperty("java.io.tmpdir"), "engine-meta").getPath());
            mMetaDirectory = new File(root, pPublicationName).getAbsoluteFile();
        }

        /** The meta directory, created with its import directories when missing. */
        public String getMetaDirectory() {
            for (String dir : new String[] {"archive", "errors", "content"}) {
                new File(mMetaDirectory, "import/" + dir).mkdirs();
            }
            return mMetaDirectory.getPath();
        }
    }
}
