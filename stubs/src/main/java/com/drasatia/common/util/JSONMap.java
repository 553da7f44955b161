// Stand-in for the content engine's API: a JSON object read from text (parsed with noggit).
package com.drasatia.common.util;

import java.io.IOException;
import java.util.Map;

import org.noggit.JSONParser;
import org.noggit.ObjectBuilder;

public class JSONMap {
    private final Map mMap;

    public JSONMap(String pJson) throws IOException {
        Object parsed;
        try {
            parsed = ObjectBuilder.fromJSON(pJson);
        }
        catch (JSONParser.ParseException e) {
            throw new IOException("Not JSON: " + pJson, e);
        }
        if (!(parsed instanceof Map)) {
            throw new IOException("Not a JSON object: " + pJson);
        }
        mMap = (Map) parsed;
    }

    /** The value as text, or null when it is absent. */
    public String getAsString(String pKey) {
        Object value = mMap.get(pKey);
        return value == null ? null : value.toString();
    }
}
