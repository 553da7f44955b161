// Stand-in for the content engine's API: where an XML import puts its objects and files.
package com.drasatia.syndication.xml;

public class XMLImportConfiguration {
    int mPublicationId = -1;
    int mDefaultSectionId = -1;
    int mDefaultUserId = -1;
    String mDefaultUserName;
    String mImportDirectory;
    String mArchiveDirectory;
    String mErrorDirectory;
    String mContentDirectory;

    public void setPublicationId(int pPublicationId) {
        mPublicationId = pPublicationId;
    }

    /** The home section of imported articles whose section is not known. */
    public void setDefaultSectionId(int pDefaultSectionId) {
        mDefaultSectionId = pDefaultSectionId;
    }

    /** The author of imported articles that name none. */
    public void setDefaultUserId(int pDefaultUserId) {
        mDefaultUserId = pDefaultUserId;
    }

    /** The author of imported articles that name none, when no default user id is set. */
    public void setDefaultUserName(String pDefaultUserName) {
        mDefaultUserName = pDefaultUserName;
    }

    /** Where the binary files of a stream import are found. */
    public void setImportDirectory(String pImportDirectory) {
        mImportDirectory = pImportDirectory;
    }

    /** Where imported files are moved to. */
    public void setArchiveDirectory(String pArchiveDirectory) {
        mArchiveDirectory = pArchiveDirectory;
    }

    /** Where files that failed are moved to. */
    public void setErrorDirectory(String pErrorDirectory) {
        mErrorDirectory = pErrorDirectory;
    }

    /** Where binary files are found when they are not beside the imported file. */
    public void setContentDirectory(String pContentDirectory) {
        mContentDirectory = pContentDirectory;
    }
}
