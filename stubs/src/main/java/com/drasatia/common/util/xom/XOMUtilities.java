// Stand-in for the content engine's API: helpers for XOM documents.
package com.drasatia.common.util.xom;

import java.util.ArrayList;
import java.util.List;

import nu.xom.Element;
import nu.xom.Elements;

public class XOMUtilities {

    public static Iterable<Element> iterable(Elements pElements) {
        List<Element> result = new ArrayList<Element>();
        for (int i = 0; i < pElements.size(); i++) {
            result.add(pElements.get(i));
        }
        return result;
    }
}
