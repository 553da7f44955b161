// Stand-in for the content engine's API: checks tag scheme URIs of the form tag:<identifier>.
package com.drasatia.classification;

import java.util.regex.Pattern;

public class ClassificationURIHelper {
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9._-]*");
    static final String TAG = "tag:";

    static boolean isValidIdentifier(String pIdentifier) {
        return IDENTIFIER.matcher(pIdentifier).matches();
    }

    public boolean isValidTagScheme(String pScheme) {
        return pScheme != null && pScheme.startsWith(TAG) && isValidIdentifier(pScheme.substring(TAG.length()));
    }
}
