// Stand-in for the content engine's API: writes the export XML of one object.
package com.drasatia.syndication.xml;

import java.io.IOException;

import neo.xredsys.api.IOObject;

public interface ExportWriter {
    void write(IOObject pObject, ExportConfiguration pConfiguration) throws IOException, ExportException;
}
