// Stand-in for the content engine's API: an export that cannot be done.
package com.drasatia.syndication.xml;

public class ExportException extends Exception {

    public ExportException(String pMessage) {
        super(pMessage);
    }
}
