/*
 * Exports a publication's sections, articles and pools, plus objects supplied by helpers, through
 * an ExportManager. The output goes to files named through the configuration's
 * SingleFileExportWriter. run calls initialize, which looks up the loader and publication, and
 * then export. export gathers the selected sections with parents ordered before children, queries
 * matching article ids, collects each section's pools, and passes every object to doExport.
 * doExport counts objects per file and moves to the next numbered file when the per-file maximum
 * is reached. In group-by mode, each group also starts its own file. Failures for single objects
 * are collected and written to a timestamped error file in the export directory.
 */
package neo.phoenix.publication.export;

import com.drasatia.syndication.xml.ExportConfiguration;
import com.drasatia.syndication.xml.ExportManager;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import neo.nursery.GlobalBus;
import neo.phoenix.publication.ExportForm;
import neo.xredsys.api.Article;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IOObject;
import neo.xredsys.api.IOObjectImpl;
import neo.xredsys.api.LatestArticlesQuery;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.Pool;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;
import neo.xredsys.api.Type;
import neo.xredsys.content.article.LatestArticlesLoader;
import neo.xredsys.content.article.ListManager;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

/**
 * This class is responsible for performing all export activities.
 * It is able to collect objects that needs to be exported, or it could be
 * provided with a list of objects to be exported.
 */
public class ExportRunner implements Runnable {
    /**
     * export sets this single file name before any group when there is neither grouping nor a
     * per-file limit.
     */
    private static final String DEFAULT_OUTPUT_FILENAME = "migration.xml";
    private static final String EXPORT_GROUP_SECTION = "section";
    private static final String EXPORT_GROUP_ARTICLE = "article";
    private static final String EXPORT_GROUP_POOL = "pool";
    private static final String SECTION_SEPARATOR = ",";
    private static final String CONTENT_TYPE_SEPARATOR = ",";
    
    private final Logger mLogger = Logger.getLogger(getClass());
    private ExportManager mExportManager;
    private ExportConfiguration mExportConfiguration;
    private ObjectLoader mObjectLoader;
    private Publication mPublication;
    private int mPublicationId;
    // this is needed to know if we should reset the object counter
    private long mMaxObjectCountInSingleFile = Long.MAX_VALUE;
    /**
     * Counts only objects exported successfully into the current file. restartExportFile resets it
     * to 0.
     */
    private long mExportedObjectCountInCurrentFile = 0;
    
    /**
     * getFileName appends this group name to numbered file names. It stays null outside group-by
     * mode.
     */
    private String mCurrentExportGroupName = null;
    /**
     * Counts file restarts. While it is 0 no numbered file has been started, and the first
     * restartExportFile produces file number 1.
     */
    private int mFileCount = 0;
    private boolean mShouldExportGroupBy;
    private boolean mShouldExportSections;
    private String mSelectedSectionIds;
    private boolean mShouldHaveChilds;
    private boolean mShouldExportArticles;
    private String mSelectedContentTypes;
    private boolean mShouldIncludeStagedContent;
    private boolean mShouldExportPools;
    private Timestamp mFromDate;
    private Timestamp mToDate;
    private boolean mIsInitialized = false;
    private List<String> mErrors;
    /**
     * The helpers run after sections, articles and pools, in list order.
     */
    List<ExportRunnerHelper> mPlugableExportRunners;
    private ExportForm mExportForm;
    
    public ExportRunner(ExportForm pExportForm, ExportManager pExportManager, ExportConfiguration pExportConfiguration,
                        List<ExportRunnerHelper> pExportRunnerHelpers) {
        // pExportConfiguration is not checked here, but initialize and run dereference it, so it
        // must be non-null as well.
        Validate.notNull(pExportForm, "ExportForm may not be null");
        Validate.notNull(pExportManager, "ExportManager may not be null");
        Validate.notNull(pExportRunnerHelpers, "Helpers may not be null");
        
        mExportForm = pExportForm;
        mExportManager = pExportManager;
        mExportConfiguration = pExportConfiguration;
        
        mSelectedSectionIds = pExportForm.getSectionIds();
        mShouldExportGroupBy = pExportForm.getGroupBy();
        mShouldExportSections = pExportForm.getSections();
        mShouldHaveChilds = pExportForm.isIncludeChilds();
        mShouldExportArticles = pExportForm.getArticles();
        // When articles are not exported, the content types stay null and the staged flag stays
        // false.
        if (mShouldExportArticles) {
            mSelectedContentTypes = pExportForm.getContentTypes();
            mShouldIncludeStagedContent = pExportForm.getIncludeStagedContent();
        }
        mShouldExportPools = pExportForm.getPools();
        
        // A date missing from the form leaves the matching Timestamp null, and that null is passed
        // to the article query.
        if (pExportForm.getFromDateTime() != null) {
            mFromDate = new Timestamp(pExportForm.getFromDateTime().getTime());
        }
        if (pExportForm.getToDateTime() != null) {
            mToDate = new Timestamp(pExportForm.getToDateTime().getTime());    
        }
        // A maximum of zero or less keeps the per-file limit at Long.MAX_VALUE.
        if (pExportForm.getMaxNumberOfObjects() > 0) {
            mMaxObjectCountInSingleFile = pExportForm.getMaxNumberOfObjects();
        }
        mPlugableExportRunners = pExportRunnerHelpers;
    }
    
    public ExportRunner(ExportForm pExportForm, ExportManager pExportManager, ExportConfiguration pExportConfiguration) {
        // This constructor supplies no helpers, so only sections, articles and pools are exported.
        this(pExportForm, pExportManager, pExportConfiguration, Collections.<ExportRunnerHelper>emptyList());
    }
    
    /**
     * Initialize the object
     */
    private void initialize() {
        
        // Initialization happens only once. A second run keeps the file counter and error list
        // from the first.
        if (mIsInitialized) {
            return;
        }
        mObjectLoader = (ObjectLoader)GlobalBus.lookupSafe("/io/api/ObjectLoader");
        
        // The publication comes from the configuration's id, not from the form.
        mPublicationId = mExportConfiguration.getPublicationId();
        mPublication = mObjectLoader.getPublicationById(mPublicationId);
        
        mExportedObjectCountInCurrentFile = 0;
        mFileCount = 0;
        mErrors = new ArrayList<String>();
        mIsInitialized = true;
    }

    /**
     * The runner implementation.
     */
    public void run() {
        try {
            // initialize must come first, because export relies on mObjectLoader, mPublication and
            // mErrors.
            initialize();
            export();
        } catch (Exception ex) {
            mLogger.error("Error while exporting objects", ex);
        } finally {
            // getExportWriter must return a SingleFileExportWriter, because both this cast and
            // setExportFileName depend on it. The current stream is closed even after a failure.
            try {
                ((SingleFileExportWriter)mExportConfiguration.getExportWriter()).closeCurrentStream();
            } catch (IOException ex) {
                // ignore
            }
        }
    }
    /**
     * Work runs in a fixed order: sections, articles, pools, then helper objects. All of them go
     * through doExport, so the per-file limit applies across groups.
     */
    private synchronized void export() {
        List<Section> sections = getSelectedSections(mSelectedSectionIds, mShouldHaveChilds);
        
        if (!mShouldExportGroupBy && mMaxObjectCountInSingleFile == Long.MAX_VALUE) {
            // override the "default file name" regardless what
            // has already been set up.
            setExportFileName(DEFAULT_OUTPUT_FILENAME);
        }

        // With no selected sections nothing is exported for this group and no file is restarted
        // for it.
        if (mShouldExportSections && !sections.isEmpty()) {
            maybeRestartExportFileForGroup(EXPORT_GROUP_SECTION);
            exportSections(sections);
        }
        
        if (mShouldExportArticles) {
            List<Integer> selectedContentTypeIds = getSelectedContentTypeIds(mSelectedContentTypes);
            List<Integer> excludeContentTypeIds = getExcludedContentTypeIds(selectedContentTypeIds);
            int[] articleIds =
                getArticlesBySectionsAndContentTypesAndDateRange(sections, excludeContentTypeIds,
                                                                 mFromDate, mToDate);
            // The article group restarts a file only when the query finds at least one article.
            if (articleIds != null && articleIds.length > 0) {
                maybeRestartExportFileForGroup(EXPORT_GROUP_ARTICLE);
                exportArticles(articleIds);
            }           
        }
        
        if (mShouldExportPools) {
            // The pool group restarts the file once, when it reaches the first section that has
            // any lists, inboxes or index pages. Later sections append to the same file.
            boolean exportFileRestarted = false;
            for (Section section : sections) {
                List<Pool> allPools = new ArrayList<Pool>(section.getLists());
                allPools.addAll(section.getInboxes());
                allPools.addAll(section.getIndexPages());
                if (allPools.size() > 0 && !exportFileRestarted) {
                    maybeRestartExportFileForGroup(EXPORT_GROUP_POOL);
                    exportFileRestarted = true;
                }
                exportPools(allPools);
            }
        }

        // Helper objects do not start a group file. They go into the current file unless doExport
        // rolls over on the limit.
        for (ExportRunnerHelper plugableExportRunner : mPlugableExportRunners) {
            List<IOObject> ioObject = plugableExportRunner.export(mExportForm, mExportConfiguration);
            for (IOObject object : ioObject) {
                doExport(object);
            }
        }
    
        // The error file name embeds a yyyy-MM-dd-HH-mm-ss timestamp. A failed write is logged
        // only at debug level.
        if (!mErrors.isEmpty()) {
            try {
                Date today = Calendar.getInstance().getTime();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                String errorFileName = String.format("Export_errors_%s.txt", df.format(today));
                FileUtils.writeLines(new File(new File(mExportConfiguration.getExportURI()), errorFileName),
                            "UTF-8", mErrors);
                if (mLogger.isDebugEnabled()) {
                    debug("Errors have been reported in file %s", errorFileName);
                }
            } catch(IOException ex) {
                if (mLogger.isDebugEnabled()) {
                    mLogger.debug("Unable to write error list to file", ex);    
                }
            }
        }
    }
    
    /**
     * Try to export the provided sections
     * @param pSections
     */
    private void exportSections(Collection<Section> pSections) {
        
        // doExport's rollovers name new files by mCurrentExportGroupName, so section files carry
        // the section group name.
        if (mShouldExportGroupBy) {
            mCurrentExportGroupName = EXPORT_GROUP_SECTION;
        }
        
        for (Section section : pSections) {
            doExport(section);
        }
    }
    
    /**
     * Try to export the provided articles
     * @param pArticleIds
     */
    private void exportArticles(int[] pArticleIds) {
        
        // Article ids are loaded one at a time, in the order the query returned them.
        for (int articleId : pArticleIds) {
            Article a = mObjectLoader.getArticle(articleId);

            // Handle the case where we should ignore this article because we do not
            // want to include staged content and this article is staged.
            // If it is a new article that has never been published, we should exclude it.
            // If it is a modified article that has been published before, take the published
            // version and export that.
            if (!mShouldIncludeStagedContent && a.isStaged()) {
                a = a.getPublishedVariant();
            }
            doExport(a);
        }
    }
    
    /**
     * Get articles that match the provided criteria
     * @param pSections
     * @param pExcludedContentTypeIds
     * @param pFromDate
     * @param pToDate
     * @return
     */
    private int[] getArticlesBySectionsAndContentTypesAndDateRange(List<Section> pSections,
                                                                   Collection<Integer> pExcludedContentTypeIds,
                                                                   Timestamp pFromDate,
                                                                   Timestamp pToDate) {
        LatestArticlesLoader loader = ListManager.getInstance().getLatestArticlesLoader();

        LatestArticlesQuery query = new LatestArticlesQuery();
        query.setPublicationId(mPublicationId);

        // The section ids are copied in list order, so parents come before children here too.
        int[] sectionIDs = new int[pSections.size()];
        int i = 0;
        for (Section section : pSections) {
            sectionIDs[i++] = section.getId();
        }
        query.setSectionIds(sectionIDs);
        query.setFromDate(pFromDate);
        query.setToDate(pToDate);

        // Results are ordered by last change date.
        query.setOrderBy("lastChangedDate");

        // The query does not expand sub-sections. getSelectedSections has already added children
        // when they were requested.
        query.setIncludeSubSections(false);
        query.setOnlyLive(false);
        query.setMax(-1);
        query.setHomeSectionOnly(true);
        query.setExcludeArticleTypes(pExcludedContentTypeIds);

        int[] articleIds;
        try {
            articleIds = loader.getLatestArticleIds(query, 0);
        } catch (Exception e) {
            // Any checked failure is wrapped, escapes export and ends the remaining export steps.
            throw new RuntimeException(e);
        }
        return articleIds;
    }
    
    private void exportPools(List<Pool> pPools) {
        
        for (Pool pool : pPools) {
            doExport(pool);
        }
    }
    
    /**
     * A null object is logged but not added to mErrors, so it does not appear in the error file.
     */
    private void doExport(IOObject pObject) {
        
        if (pObject == null) {
            mLogger.error("Object was null. Can not be exported");
            return;
        }
        
        int objectID = pObject.getId();
        String objectType = IOObjectImpl.objectTypeAsString(pObject.getObjectType());
        
        try {
            // The rollover happens before the export. With a maximum of 2, the first two objects
            // go to file n, and the third restarts the counter and goes to file n+1.
            if (mExportedObjectCountInCurrentFile >= mMaxObjectCountInSingleFile) {
                restartExportFile();
            }
            mExportManager.exportObject(pObject);
            // The counter rises only after a successful export, so a failed object does not use up
            // a slot in the file.
            mExportedObjectCountInCurrentFile++;
            
            debug("Exported object type: %s ID: %s", objectType, objectID);
        } catch (Exception ex) {
            String errorString = 
                String.format("Unable to export object with ID: %s type: %s", objectID, objectType);
            mLogger.error(errorString, ex);
            
            // Each error entry holds the message, a line separator and the full stack trace.
            mErrors.add(String.format("%s.%sDetails: %s", errorString, SystemUtils.LINE_SEPARATOR,
                        ExceptionUtils.getFullStackTrace(ex)));
        }
    }
    
    /**
     * Extract the selected contentypes from the provided string.
     * The string may contain of ids and or names. Names and ids
     * are separated by a "," 
     * @param pSelectedContentTypeIdsAndOrNames
     * @return
     */
    private List<Integer> getSelectedContentTypeIds(String pSelectedContentTypeIdsAndOrNames) {
        
        List<Integer> selectedContentTypes = new ArrayList<Integer>();
        if (!StringUtils.isBlank(pSelectedContentTypeIdsAndOrNames)) {
            String[] contentTypes = pSelectedContentTypeIdsAndOrNames.split(CONTENT_TYPE_SEPARATOR);
            for (String contentType : contentTypes) {
                Integer contentTypeId = null;
                contentType = StringUtils.trimToNull(contentType);
                if (contentType == null) {
                    continue;
                }
                // Only a token of digits is taken as an id. For example, "12" gives 12, while
                // "Story" is looked up as an article type name.
                if (StringUtils.isNumeric(contentType)) {
                    contentTypeId = new Integer(contentType);
                } else {
                    Type type = IOAPI.getAPI().getTypeManager().getType(Type.ArticleType, 
                                StringUtils.trimToEmpty(contentType));
                    if (type != null) {
                        contentTypeId = new Integer(type.getId());    
                    }
                }
                // an unknown name adds null: it names no type, so it selects no articles
                selectedContentTypes.add(contentTypeId);                
            }    
        }
        return selectedContentTypes;
    }
    
    /**
     * Turns a selection into an exclusion list of the publication's article types that were not
     * selected. With types {1,2,3} and selection [2], the result is [1,3]. An empty selection
     * excludes nothing, so every type is exported.
     */
    private List<Integer> getExcludedContentTypeIds(List<Integer> pSelectedContentTypes) {
        
        List<Integer> excludedContentTypes = new ArrayList<Integer>();
        if (pSelectedContentTypes != null && !pSelectedContentTypes.isEmpty()) {
            Type[] types = IOAPI.getAPI().getTypeManager().getTypes(mPublication, Type.ArticleType);         
            for (Type type : types) {
                if (!pSelectedContentTypes.contains(new Integer(type.getId()))) {
                    excludedContentTypes.add(new Integer(type.getId()));
                }   
            }
        }
        return excludedContentTypes;
    }
    
    /**
     * Get a list of all selected sections. The provided string with sections might contain
     * one or more sections where the sections are delimited by ","
     * @param pSelectedSectionIdsAndOrNames
     * @param pShouldHaveChilds
     * @return
     */
    private List<Section> getSelectedSections(String pSelectedSectionIdsAndOrNames,
                                              boolean pShouldHaveChilds) {
        
        List<Section> selectedSections = new ArrayList<Section>();
        // A blank selection takes every section of the publication.
        if (!StringUtils.isBlank(pSelectedSectionIdsAndOrNames)) {
            String[] selectedSectionIdsAndOrNames =
                    pSelectedSectionIdsAndOrNames.split(SECTION_SEPARATOR);
            Section[] childSections = null;
            for (String selectedSectionIdOrName : selectedSectionIdsAndOrNames) {
                Section section = null;
                // An empty token becomes null, and null is neither numeric nor looked up by name,
                // so the token is skipped.
                selectedSectionIdOrName = StringUtils.trimToNull(selectedSectionIdOrName);
                try {
                    if (StringUtils.isNumeric(selectedSectionIdOrName)) {
                        section = mObjectLoader.getSection(Integer.parseInt(selectedSectionIdOrName));
                    } else if (selectedSectionIdOrName != null) {
                        section = mObjectLoader.getSection(mPublicationId, selectedSectionIdOrName);
                    }
                } catch (NoSuchObjectException e) {
                    mErrors.add(String.format("No section %s in the publication.", selectedSectionIdOrName));
                }
                if (section == null) {
                    continue;
                }
                
                // Duplicates are detected with Section.equals, so a section named twice, or named
                // and also reached as a child, is added once.
                if (!selectedSections.contains(section)) {
                    selectedSections.add(section);
                }
                // Children from getSubSections are appended after their parent, skipping any
                // already present.
                if (pShouldHaveChilds) {
                    try {
                        childSections = section.getSubSections();
                    } catch (Exception e) {
                        mLogger.error(String.format("Unable to retrieve sub section(s) of : %s ",
                                      section.getId()), e);
                    }
                    for (Section childSection : childSections) {
                        if (!selectedSections.contains(childSection)) {
                            selectedSections.add(childSection);
                        }
                    }
                }
            }
        } else {
            // Entries of the publication's section vector that are not Section objects are
            // ignored.
            Vector sections = mPublication.getSections();
            CollectionUtils.forAllDo(sections, new Closure() {
                @Override
                public void execute(Object pInput) {
                    if (pInput instanceof Section) {
                        selectedSections.add((Section)pInput);
                    }
                }
            });
        }
        
        // Order the list of sections so that the top level sections comes first.
        // This is needed since the import expects that parent sections are prior to the child sections
        Collections.sort(selectedSections, new Comparator<Section>() {
            @Override
            public int compare(Section pSection1, Section pSection2) {
                return getSectionLevel(pSection1).compareTo(getSectionLevel(pSection2));
            }    
        });
        
        return selectedSections;
    }
    
    /**
     * Counts the steps up to a section whose parent id is -1. A top-level section gets 0 and its
     * child gets 1.
     */
    private Integer getSectionLevel(Section pSection) {
        
        Integer level = 0;
        for (Section tmpParentSection = pSection; tmpParentSection != null &&
             tmpParentSection.getParentId() != -1; tmpParentSection = tmpParentSection.getParent(), level++) {
            // spin
        }
        return level;
    }
    
    
    /**
     * This will reset the export sequence number and set a new export filename based on
     * provided group name.
     * @param pNewGroupName
     */
    private void maybeRestartExportFileForGroup(String pNewGroupName) {
        // In group-by mode every group starts a new numbered file. Otherwise only the first group
        // to export starts file 000001, and later groups append to it.
        if (mShouldExportGroupBy) {
            // reset the sequence numer and set a new export file name
            mCurrentExportGroupName = pNewGroupName;
            restartExportFile();    
        } else if (mFileCount == 0) {
            // restart file if filecounter is 0
            // i.e don't use the direct set export filename method
            restartExportFile();
        }
    }
    
    /**
     * Restart sequence number and also set a new filename for the export output
     */
    private void restartExportFile() {
        
        // The counter rises before the name is built, so the first file is number 000001.
        mFileCount++;
        setExportFileName(getFileName());
        mExportedObjectCountInCurrentFile = 0;
    }
    
    /**
     * For internal use.
     * @param pFileName
     */
    private void setExportFileName(String pFileName) {
        SingleFileExportWriter writer = ((SingleFileExportWriter)mExportConfiguration.getExportWriter());
        writer.setFileName(pFileName);    
    }
    
    /**
     * Get the export filename
     * @return
     */
    private String getFileName() {
        
        // For example, file count 3 with group "article" gives "000003_migration_article.xml", and
        // with no group it gives "000003_migration.xml".
        DecimalFormat format = new DecimalFormat("000000");
        String fileNumber = format.format(mFileCount);
        if (!StringUtils.isBlank(mCurrentExportGroupName)) {
            return String.format("%s_migration_%s.xml", fileNumber, mCurrentExportGroupName);
        }
        return String.format("%s_migration.xml", fileNumber);
    }
    
    /**
     * Method for internal user
     * @param pMessageFormat
     * @param pVars
     */
    private void debug(String pMessageFormat, Object ... pVars) {
        
        // String.format runs only when debug logging is enabled, so formatting costs nothing
        // otherwise.
        if (mLogger.isDebugEnabled()) {
            mLogger.debug(String.format(pMessageFormat, pVars));
        }
    }
    
    
}
