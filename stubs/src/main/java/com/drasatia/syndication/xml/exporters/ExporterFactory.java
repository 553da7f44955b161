// Stand-in for the content engine's API: the factory of per-type exporters, handed to export writers.
package com.drasatia.syndication.xml.exporters;

public class ExporterFactory {
}
