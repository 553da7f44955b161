package neo.phoenix.publication;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import neo.xredsys.api.IOAPI;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

/**
 * Form backing bean for CMS export service
 * 
 */
public class ExportForm extends ActionForm
{
    private final Logger mLogger = Logger.getLogger(getClass());

    private int mPublicationId;

    private String mDirectoryName;

    private boolean mGroupBy;

    private long mMaxNumberOfObjects;

    private boolean mSections;

    private boolean mArticles;

    private boolean mPools;

    private String mFromDate;

    private String mFromTime;

    private String mToDate;

    private String mToTime;

    private String mConfirmed;
    
    private String mSectionIds;
    
    private boolean mIncludeChilds;
    
    private String mContentTypes;
    
    private boolean mIncludeStagedContent;

    /**
     * @return Returns the publicationId.
     */
    public int getPublicationId()
    {
        return mPublicationId;
    }

    /**
     * @param pPublicationId
     *            The publicationId to set.
     */
    public void setPublicationId(int pPublicationId)
    {
        mPublicationId = pPublicationId;
    }

    /**
     * @return Returns the directoryName.
     */
    public String getDirectoryName()
    {
        return mDirectoryName;
    }

    /**
     * @param pDirectoryName
     *            The directoryName to set.
     */
    public void setDirectoryName(String pDirectoryName)
    {
        mDirectoryName = pDirectoryName;

    }

    /**
     * @return Returns the sections.
     */
    public boolean getSections()
    {
        return mSections;
    }

    /**
     * @param pSections
     *            The sections to set.
     */
    public void setSections(boolean pSections)
    {
        mSections = pSections;
    }

    /**
     * @return Returns the articles.
     */
    public boolean getArticles()
    {
        return mArticles;
    }

    /**
     * @param pArticles
     *            The articles to set.
     */
    public void setArticles(boolean pArticles)
    {
        mArticles = pArticles;
    }

    /**
     * @return Returns the pools.
     */
    public boolean getPools()
    {
        return mPools;
    }

    /**
     * @param pPools
     *            The pools to set.
     */
    public void setPools(boolean pPools)
    {
        mPools = pPools;
    }

    /**
     * @return Returns the fromDate.
     */
    public String getFromDate()
    {
        return mFromDate;
    }

    /**
     * @param pFromDate
     *            The fromDate to set.
     */
    public void setFromDate(String pFromDate)
    {
        mFromDate = pFromDate;
    }

    /**
     * @return Returns the fromTime.
     */
    public String getFromTime()
    {
        return mFromTime;
    }

    /**
     * @param pFromTime
     *            The fromTime to set.
     */
    public void setFromTime(String pFromTime)
    {
        mFromTime = pFromTime;
    }

    /**
     * @return Returns the toDate.
     */
    public String getToDate()
    {
        return mToDate;
    }

    /**
     * @param pToDate
     *            The toDate to set.
     */
    public void setToDate(String pToDate)
    {
        mToDate = pToDate;
    }

    /**
     * @return Returns the toTime.
     */
    public String getToTime()
    {
        return mToTime;
    }

    /**
     * @param pToTime
     *            The toTime to set.
     */
    public void setToTime(String pToTime)
    {
        mToTime = pToTime;
    }

    /**
     * @return Returns the groupBy.
     */
    public boolean getGroupBy()
    {
        return mGroupBy;
    }

    /**
     * @param pGroupBy
     *            The groupBy to set.
     */
    public void setGroupBy(boolean pGroupBy)
    {
        mGroupBy = pGroupBy;
    }

    /**
     * @return Returns the maxNumberOfObjects.
     */
    public long getMaxNumberOfObjects()
    {
        return mMaxNumberOfObjects;
    }

    /**
     * @param pMaxNumberOfObjects
     *            The maxNumberOfObjects to set.
     */
    public void setMaxNumberOfObjects(long pMaxNumberOfObjects)
    {
        mMaxNumberOfObjects = pMaxNumberOfObjects;
    }

    /**
     * @param pConfirmed
     *            The confirmed to set.
     */
    public void setConfirmed(String pConfirmed)
    {
        mConfirmed = pConfirmed;
    }

    /**
     * @return Returns the confirmed value.
     */
    public String getConfirmed()
    {
        return mConfirmed;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping,
     *      javax.servlet.http.HttpServletRequest)
     */
    public void reset(ActionMapping pMapping, HttpServletRequest pRequest)
    {
        if (StringUtils.isBlank(pRequest.getParameter("confirmed")))
        {
            if (pRequest.getParameter("groupBy") == null)
            {
                mGroupBy = false;
            }
            if (pRequest.getParameter("sections") == null)
            {
                mSections = false;
            }
            if (pRequest.getParameter("articles") == null)
            {
                mArticles = false;
            }
            if (pRequest.getParameter("pools") == null)
            {
                mPools = false;
            }
            if (pRequest.getParameter("includeStagedContent") == null)
            {
                mIncludeStagedContent = false;
            }
            if (pRequest.getParameter("includeChilds") == null)
            {
                mIncludeChilds = false;
            }
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping,
     *      javax.servlet.http.HttpServletRequest)
     */
    public ActionErrors validate(ActionMapping pMapping, HttpServletRequest pRequest)
    {
        ActionErrors actionErrors = new ActionErrors();

        if (mPublicationId <= 0)
        {
            actionErrors.add("publicationId", new ActionMessage("e.invalid_publication_id"));
        } else
        {
            checkPublciationId(mPublicationId, actionErrors);
        }
        if (StringUtils.isEmpty(StringUtils.trimToNull(mDirectoryName)))
        {
            actionErrors.add("directoryName", new ActionMessage("e.export_directory_name_empty"));
        } else if(!StringUtils.isBlank(mDirectoryName))
        {
            File file = new File(mDirectoryName);

            //target directory must be an absolute path!
            //the path should not exist or, if exists, we must have write permissions!
            if (!file.isAbsolute())
            {
                actionErrors.add("directoryPathNotAbsolute", new ActionMessage("e.export_directory_not_absolute")); 
            }
            else if (file.exists())
            {
                checkDirPermission(file, actionErrors);
            }
        }
        if (getFromDateTime() != null && getToDateTime() != null)
        {
            if (getFromDateTime().compareTo(getToDateTime()) > 0)
            {
                actionErrors.add("datesNoCorrect", new ActionMessage("e.export_dates_not_correct"));
            }
        }
        
        if(!mSections && !mArticles && !mPools)
            actionErrors.add("exportOptions", new ActionMessage("e.no_item_checked_to_export"));

        return actionErrors;
    }

    private void checkDirPermission(File pDirectory, ActionErrors pActionErrors)
    {
        if (!pDirectory.isDirectory() || !pDirectory.canWrite())
        {
            pActionErrors.add("directoryPermission", new ActionMessage("e.export_directory_permission_denied"));
        }
    }

    private void checkPublciationId(int pPublicationId, ActionErrors pActionErrors)
    {
        try
        {
            IOAPI.getAPI().getObjectLoader().getPublicationById(pPublicationId);
        } catch (Exception ex)
        {
            pActionErrors.add("publicationExistance", new ActionMessage("e.export_no_publication_exist", Integer.valueOf(pPublicationId)));
        }
    }

    public Date getFromDateTime()
    {
        return parseDate(getFromDate() + " " + getFromTime());
    }

    public Date getToDateTime()
    {
        return parseDate(getToDate() + " " + getToTime());
    }

    private Date parseDate(String pDate)
    {
        Date date = null;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        try
        {
            date = df.parse(pDate);
        } catch (ParseException e)
        {
            if(mLogger.isDebugEnabled())
            {
                mLogger.debug(e.getMessage());
            }
        }

        return date;
    }

    /**
     * @param pSectionIds the sectionIds to set
     */
    public void setSectionIds(String pSectionIds)
    {
        mSectionIds = pSectionIds;
    }

    /**
     * @return the sectionIds
     */
    public String getSectionIds()
    {
        return mSectionIds;
    }

    /**
     * @param pContentTypes the contentTypes to set
     */
    public void setContentTypes(String pContentTypes)
    {
        mContentTypes = pContentTypes;
    }

    /**
     * @return the contentTypes
     */
    public String getContentTypes()
    {
        return mContentTypes;
    }

    /**
     * @param pIncludeChilds the includeChilds to set
     */
    public void setIncludeChilds(boolean pIncludeChilds)
    {
        mIncludeChilds = pIncludeChilds;
    }

    /**
     * @return the includeChilds
     */
    public boolean isIncludeChilds()
    {
        return mIncludeChilds;
    }

    /**
     * @param pIncludeStagedContent the includeStagedContent to set
     */
    public void setIncludeStagedContent(boolean pIncludeStagedContent)
    {
        mIncludeStagedContent = pIncludeStagedContent;
    }

    /**
     * @return the includeStagedContent
     */
    public boolean getIncludeStagedContent()
    {
        return mIncludeStagedContent;
    }

}
