// Stand-in for the content engine's API: the value of a binary article field, a link to a stored resource.
package com.drasatia.domain;

public class Link {
    private final String mHref;
    private final String mTitle;

    public Link(String pHref, String pTitle) {
        mHref = pHref;
        mTitle = pTitle;
    }

    public String getHref() {
        return mHref;
    }

    public String getTitle() {
        return mTitle;
    }
}
