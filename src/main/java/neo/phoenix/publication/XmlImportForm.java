/*
 * Holds the request fields for an XML import: the file name, the default section text and a
 * force-wait flag. validate first rejects an empty name and then a name whose file does not exist.
 * getAbsoluteFileName resolves the name under the publication's import directory, and the import
 * action uses the same method to choose the file it reads. The work-item methods return fixed
 * values.
 */
package neo.phoenix.publication;

import java.io.File;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import neo.phoenix.base.MultiplePageForm;
import neo.util.StringUtil;
import neo.xredsys.api.Publication;
import neo.xredsys.config.Publications;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class XmlImportForm extends MultiplePageForm {
    String filename;
    String button;
    String mSectionId;
    /**
     * The flag is false unless the request sets it, so by default imports do not start when no
     * parser is free.
     */
    boolean mWait =false;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setSubmit(String button) {
        this.button = button;
    }

    public String getFilename() {
        return filename;
    }

    public void setDefaultSection( String pSectionId ) {
        mSectionId = pSectionId;
    }

    public String getDefaultSection() {
        return mSectionId;
    }

    /**
     * Integer.parseInt throws NumberFormatException on null or non-numeric text, for example
     * "abc".
     */
    public int getDefaultSectionInt() {
        return Integer.parseInt(mSectionId);
    }

    public boolean getForceWait() {
        return mWait;
    }

    public void setForceWait( boolean pWait ) {
        mWait = pWait;
    }

    /**
     * Returning null means the form is valid. The empty check runs first, so getAbsoluteFileName
     * never receives a null name.
     */
    public ActionErrors validate(Set fields, ActionMapping mapping, HttpServletRequest request) {

        if (StringUtil.isEmpty(getFilename())) {
            ActionErrors errors = new ActionErrors();
            errors.add("filename", new ActionError("e.Field_x_empty", "filename"));
            return errors;
        }
        else if (!getAbsoluteFileName(getPublication(request)).exists()) {
            ActionErrors errors = new ActionErrors();
            errors.add("filename", new ActionError("e.File_x_not_exist", getFilename()));
            return errors;
        }
        return null;
    }

    //---------- Utility -----------

    /** The file of that name inside the publication's import directory: the name's "/" is that directory. */
    public File getAbsoluteFileName(Publication pub) {
        // Joining the name to "/" and normalizing collapses "." and ".." segments before the name
        // is placed under the import directory. For example, "sub/../b.xml" becomes "/b.xml" and
        // resolves to M/import/b.xml for meta directory M.
        return new File(Publications.getSupportFor(pub.getName()).getMetaDirectory() + "/import",
                        new File("/", getFilename()).toPath().normalize().toString());
    }


    /**
     * These fixed values give the form an empty work-item type, no work item, no list display and
     * object type -1.
     */
    public String getWorkItemType() {
        return "";
    }

    public boolean createWorkItem() {
        return false;
    }

    public boolean displayInLists() {
        return false;
    }

    public int getObjectType() {
        return -1;
    }

}
