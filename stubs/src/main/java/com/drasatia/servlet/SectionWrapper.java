// Stand-in for the content engine's API: the section a path leads to, and what is left of the path.
package com.drasatia.servlet;

public class SectionWrapper {
    private final int mSectionId;
    private final String mRemainingPath;

    SectionWrapper(int pSectionId, String pRemainingPath) {
        mSectionId = pSectionId;
        mRemainingPath = pRemainingPath;
    }

    public int getSectionId() {
        return mSectionId;
    }

    public String getRemainingPath() {
        return mRemainingPath;
    }
}
