// Stand-in for the content engine's API: the transformer of an export configuration.
package com.drasatia.syndication.xml;

public class ExportTransformer {
}
