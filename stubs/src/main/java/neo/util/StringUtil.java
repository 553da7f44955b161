// Stand-in for the content engine's API: string helpers.
package neo.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String pValue) {
        return pValue == null || pValue.length() == 0;
    }

    /** @return true for "true", "on" and "yes" in any case; false for anything else and null. */
    public static boolean getBoolean(String pValue) {
        return "true".equalsIgnoreCase(pValue) || "on".equalsIgnoreCase(pValue) || "yes".equalsIgnoreCase(pValue);
    }

    /** @return pDefault for null, else as {@link #getBoolean(String)}. */
    public static boolean getBoolean(String pValue, boolean pDefault) {
        return pValue == null ? pDefault : getBoolean(pValue);
    }

    /** Splits pValue at each pDelimiter; empty parts are kept. */
    public static String[] split(String pDelimiter, String pValue) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int end;
        while ((end = pValue.indexOf(pDelimiter, start)) >= 0) {
            parts.add(pValue.substring(start, end));
            start = end + pDelimiter.length();
        }
        parts.add(pValue.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * @return how many candidates contain the pattern, ignoring case in the locale. An empty
     *         pattern matches every candidate.
     */
    public static int matches(String pPattern, String[] pCandidates, Locale pLocale) {
        String pattern = pPattern == null ? "" : pPattern.toLowerCase(pLocale);
        int hits = 0;
        for (String candidate : pCandidates) {
            if (candidate != null && candidate.toLowerCase(pLocale).contains(pattern)) {
                hits++;
            }
        }
        return hits;
    }
}
