// Stand-in for the content engine's API: a locked publication.
package neo.xredsys.api;

import java.io.OutputStream;

public interface PublicationTransaction extends Publication, IOTransaction {
    OutputStream getResourceOutputStream(String pName) throws IllegalOperationException;
}
