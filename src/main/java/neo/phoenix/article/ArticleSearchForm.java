package neo.phoenix.article;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.base.AbstractSearchForm;
import neo.phoenix.base.ChildForm;
import neo.phoenix.base.ParentForm;
import neo.phoenix.base.WorkItemForm;
import neo.phoenix.section.SectionSearchForm;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class ArticleSearchForm extends AbstractSearchForm implements ParentForm, WorkItemForm {

    /**
     * The section to restrict to
     */
    private String[] mSections = null;

    /**
     * The categories to restrict to
     */
    private String[] mCategories = null;
    /**
     * The name of the section that the user want to find
     */
    private String mSectionLookup;

    /**
     * The target section id for move operations
     */
    private String mTargetSection;

    /**
     * Whether or not the previous section should be linked or not.
     */
    private String mKeepArticlesInOldSection;

    /**
     * whether or not the target should be the new home section.
     */
    private String mMakeTargetTheHomeSection;
    
    private String mWorkItemMode;

    
    private String[] types;
    
    
    private String mChannel;
    
    private String[] states;
    
    private String author;
    
    private String plugin;
    
    private String displayDepth;
    
    private String schedule;
    
    private String sourceId;
    
    private String source;
    
    
    /**
     * Runs after the base class's id and date checks. Only the "category" plugin limits the
     * section count: more than 50 selected sections adds a global error, with "50" as its message
     * argument. Any other plugin, or a null plugin or section list, adds nothing here.
     */
    protected void validate(ActionMapping mapping, HttpServletRequest request, ActionErrors errors) {
        if (getPlugin() != null) {
            if (getPlugin().equals("category") && getSections() != null) {
                if (getSections().length > 50) {
                    errors.add("global",new ActionError("e.toManySectionsSelected", "50"));    
                }                            
            }
        }
    }
    
    public void setSections(String[] pSections) {        
        mSections = pSections;
    }

    /**
     * Get sections.
     *
     * @return sections.
     */
    public String[] getSections() {
        return mSections;
    }
    
    public void setCategories(String[] pCategories) {        
        mCategories = pCategories;
    }

    /**
     * Get categories.
     *
     * @return categories.
     */
    public String[] getCategories() {
        return mCategories;
    }

    /**
     * Returns the name of the section.
     *
     * @return The name of the section that the user want to find
     */
    public String getSectionLookup() {
        return mSectionLookup;
    }

    /**
     * Sets the name of the section to lookup.
     *
     * @param pSectionLookup The new name of the section to lookup for.
     */
    public void setSectionLookup(String pSectionLookup) {
        mSectionLookup = pSectionLookup;
    }

    /**
     * Sets the target section id.
     *
     * @param pTargetSection The new target section id.
     */
    public void setTargetSection(String pTargetSection) {
        this.mTargetSection = pTargetSection;
    }

    /**
     * Gets the target section id for move operations.
     *
     * @return The target section id.
     */
    public String getTargetSection() {
        return mTargetSection;
    }

    /**
     * Tells us whether we should keep articles in old section when we move them.
     *
     * @param pKeepArticlesInOldSection If we should keep the old section link.
     */
    public void setKeepArticlesInOldSection(String pKeepArticlesInOldSection) {
        mKeepArticlesInOldSection = pKeepArticlesInOldSection;
    }

    /**
     * True if we should keep the link to the old section when the section is
     * changed.
     *
     * @return True if we should keep the link, false if we should remove the
     *         old section link.
     */
    public String getKeepArticlesInOldSection() {
        return mKeepArticlesInOldSection;
    }

    /**
     * Tells us whether we should make the target section to the new home section.
     *
     * @param pMakeTargetTheHomeSection If we shoould make target to the home section
     */
    public void setMakeTargetTheHomeSection(String pMakeTargetTheHomeSection) {
        mMakeTargetTheHomeSection = pMakeTargetTheHomeSection;
    }

    /**
     * True if we should make target section the new home section.
     *
     * @return True if we should make target section, false otherwise.
     */
    public String getMakeTargetTheHomeSection() {
        return mMakeTargetTheHomeSection;
    }

    /**
     * Sets the current work item mode.
     *
     * @param pWorkItemMode The new work item mode.
     */
    public void setWorkItemMode(String pWorkItemMode) {
        this.mWorkItemMode = pWorkItemMode;
    }

    /**
     * Gets the current work item mode.
     *
     * @return The name of the current work item mode.
     */
    public String getWorkItemMode() {
        return mWorkItemMode;
    }

    public String getWorkItemName() {
        // For example, three selected items give "article selection with 3 items".
        return "article selection with " + getSelectedItemCount() + " items";
    }

    public boolean createWorkItem() {
        // Only the "targetSection" and "plugin" modes produce a work item. A null or any other
        // mode returns false.
        if (!"targetSection".equals(getWorkItemMode()) &&
                !"plugin".equals(getWorkItemMode())){
            return false;
        }
        return true;
    }

    /**
     * Takes the target only in "targetSection" mode and only from a SectionSearchForm. Other child
     * forms are ignored.
     */
    public void acceptChildForm(ChildForm pChildForm) {
        if ("targetSection".equals(getWorkItemMode()) && pChildForm instanceof SectionSearchForm){
            SectionSearchForm form = (SectionSearchForm)pChildForm;
            List items = form.getSelectedNodes();
            if (LOGGER.isDebugEnabled()){
                LOGGER.debug("Accepting the targetSection value from a SectionSearchForm: ");
                LOGGER.debug(items);
            }
            // Each selected node is set in turn, so the last one is kept. An empty list leaves the
            // current target unchanged. Every item must be a String or the cast throws.
            for (Iterator i = items.iterator(); i.hasNext();) {
                String item = (String)i.next();
                setTargetSection(item);
            }
        }
    }

    public String getWorkItemType(){
        return "";
    }

    public int getObjectType() {
        return 1;
    }

    public boolean displayInLists(){
        return false;
    }



    public void setTypes(String[] newTypes) {
        types = newTypes;
    }
    
    public String[] getTypes() {
        return types;
    }
    
    /**
     * Sets the channel id.
     */
    public void setChannel(String channel) {
        mChannel = channel;
    }
    
    /**
     * Gets the channel id.
     */
    public String getChannel() {
        return mChannel;
    }    

    public void setStates(String[] newStates) {
        states = newStates;
    }
    
    public String[] getStates() {
        return states;
    }

    public void setAuthor(String newAuthor) {
        author = newAuthor;
    }
    
    public String getAuthor() {
        return author;
    }
    
    /**
     * Clears only the fields listed here, then the base search fields. Categories, channel,
     * plugin, target section, work item mode, display depth and source fields keep their values
     * across a reset.
     */
    public void reset (ActionMapping mapping, HttpServletRequest request){    	
    	setAuthor(null);
    	setSectionLookup(null);
    	setSections(null);
    	setStates(null);
    	setTypes(null);
    	setSchedule(null);
    	super.reset(mapping,request);
    }
    
    
    
    public void setPlugin(String newPlugin) {
        plugin = newPlugin;
    }
    
    public String getPlugin() {
        return plugin;
    }


	public void setDisplayDepth(String newDisplayDepth) {
		displayDepth = newDisplayDepth;
	}
	public String getDisplayDepth() {
		return displayDepth;
	}
	
    /**
     * Always rolls the to-date forward a day, so articles from the whole end day are matched.
     */
    protected boolean shouldRoll() {
		return true;
	}
    
    /**
     * Session key for the stored results. The base validate replaces a stored result under this
     * key with an empty list when the id is not numeric.
     */
    protected String getSearchResultKey() {
    	return "neo.phoenix.article.SearchResults";
    }

    public String getSchedule() {
        return schedule;
    }
    
    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }
    
    public String getSourceId() {
        return sourceId;
    }
    
    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
    
    public String getSource() {
        return source;
    }
    
    public void setSource(String source) {
        this.source = source;
    }
}
