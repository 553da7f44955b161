// Stand-in for the content engine's API: imports a UTF-8 text file of tag paths (Parent/Child, one a line) into a tag structure.
package com.drasatia.classification.syndication;

import com.drasatia.classification.ClassificationException;
import com.drasatia.classification.ClassificationURIHelper;
import com.drasatia.classification.TagStructure;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TagsImporter {
    public TagsImporter(ClassificationURIHelper pHelper) {
    }

    /** Reads the whole file first, so a bad line creates nothing; returns the number of tags created. */
    public int importTags(TagStructure pStructure, String pFileName, InputStream pStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(pStream, StandardCharsets.UTF_8.newDecoder()));
        List<List<String>> paths = new ArrayList<>();
        int lineNumber = 0;
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lineNumber++;
                line = (lineNumber == 1 && line.startsWith("\uFEFF") ? line.substring(1) : line).trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                List<String> path = new ArrayList<>();
                for (String name : line.split("/", -1)) {
                    if (name.trim().isEmpty()) {
                        throw new ClassificationException(pFileName + ", line " + lineNumber + ": empty tag name in '" + line + "'");
                    }
                    path.add(name.trim());
                }
                paths.add(path);
            }
        } catch (CharacterCodingException e) {
            throw new ClassificationException(pFileName + " is not UTF-8 text", e);
        }
        int created = 0;
        for (List<String> path : paths) {
            created += pStructure.addTags(path);
        }
        return created;
    }
}
