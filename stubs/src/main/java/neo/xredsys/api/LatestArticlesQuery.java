// Stand-in for the content engine's API: what a latest-articles list asks for.
package neo.xredsys.api;

import java.sql.Timestamp;
import java.util.Collection;

public class LatestArticlesQuery {
    private int mPublicationId = -1;
    private int[] mSectionIds;
    private Timestamp mFromDate;
    private Timestamp mToDate;
    private String mOrderBy;
    private boolean mIncludeSubSections;
    private boolean mOnlyLive;
    private int mMax = -1;
    private boolean mHomeSectionOnly;
    private Collection<Integer> mExcludeArticleTypes;

    public int getPublicationId() {
        return mPublicationId;
    }

    public void setPublicationId(int pPublicationId) {
        mPublicationId = pPublicationId;
    }

    /** Null for all sections. */
    public int[] getSectionIds() {
        return mSectionIds;
    }

    public void setSectionIds(int[] pSectionIds) {
        mSectionIds = pSectionIds;
    }

    public Timestamp getFromDate() {
        return mFromDate;
    }

    public void setFromDate(Timestamp pFromDate) {
        mFromDate = pFromDate;
    }

    public Timestamp getToDate() {
        return mToDate;
    }

    public void setToDate(Timestamp pToDate) {
        mToDate = pToDate;
    }

    public String getOrderBy() {
        return mOrderBy;
    }

    /** "lastChangedDate" orders by last change, anything else by creation; newest first. */
    public void setOrderBy(String pOrderBy) {
        mOrderBy = pOrderBy;
    }

    public boolean isIncludeSubSections() {
        return mIncludeSubSections;
    }

    public void setIncludeSubSections(boolean pIncludeSubSections) {
        mIncludeSubSections = pIncludeSubSections;
    }

    public boolean isOnlyLive() {
        return mOnlyLive;
    }

    public void setOnlyLive(boolean pOnlyLive) {
        mOnlyLive = pOnlyLive;
    }

    public int getMax() {
        return mMax;
    }

    /** -1 for no limit. */
    public void setMax(int pMax) {
        mMax = pMax;
    }

    public boolean isHomeSectionOnly() {
        return mHomeSectionOnly;
    }

    public void setHomeSectionOnly(boolean pHomeSectionOnly) {
        mHomeSectionOnly = pHomeSectionOnly;
    }

    public Collection<Integer> getExcludeArticleTypes() {
        return mExcludeArticleTypes;
    }

    public void setExcludeArticleTypes(Collection<Integer> pExcludeArticleTypes) {
        mExcludeArticleTypes = pExcludeArticleTypes;
    }
}
