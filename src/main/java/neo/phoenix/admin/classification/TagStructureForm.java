/*
 * Holds the fields for creating a tag structure and validates them. Once prefixed with "tag:", the
 * identifier must form a valid tag scheme, and the name must not be empty. The create action reads
 * the identifier, name and description, and on failure calls reset, which clears every field and
 * sets the structure ID to -1.
 */
package neo.phoenix.admin.classification;

import com.drasatia.classification.ClassificationURIHelper;
import com.drasatia.tools.struts.ValidateForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;

public class TagStructureForm extends ValidateForm
{
    /* Statics */
    private static final ClassificationURIHelper mClassificationHelper = new ClassificationURIHelper();

    /* Attributes */
    private int mStructureID;
    private String mIdentifier;
    private String mName;
    private String mDescription;

    public int getStructureID()
    {
        return mStructureID;
    }

    public void setStructureID(int pStructureID)
    {
        mStructureID = pStructureID;
    }

    public String getIdentifier()
    {
        return mIdentifier;
    }

    public void setIdentifier(String pIdentifier)
    {
        mIdentifier = pIdentifier;
    }

    /**
     * Validates that the passed identifier looks like a valid identifier
     *
     * @param pActionErrors Action errors to collect errors in.
     */
    public void validateIdentifier(ActionErrors pActionErrors)
    {
        // The raw identifier is formatted in as it is, so a null identifier is checked as
        // "tag:null"; for example, "abc" is checked as "tag:abc".
        if (!mClassificationHelper.isValidTagScheme(String.format("tag:%s", getIdentifier())))
        {
            pActionErrors.add("e.invalid_tag_identifier",
                              new ActionMessage("e.invalid_tag_identifier", getIdentifier()));
        }
    }

    /**
     * Validates that the mandatory fields have values
     *
     * @param pActionErrors Action errors to collect errors in.
     */
    public void validateRequired(ActionErrors pActionErrors)
    {
        // StringUtils.isEmpty treats null and "" as empty but accepts a name made only of
        // whitespace, such as " ".
        if (StringUtils.isEmpty(getName()))
        {
            pActionErrors.add("errors.required",
                              new ActionMessage("errors.required", "Name"));
        }
    }

    public String getName()
    {
        return mName;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String pDescription)
    {
        mDescription = pDescription;
    }

    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        // This runs when the create action fails, so after an error the input page shows empty
        // fields and no structure ID.
        mStructureID = -1;
        mIdentifier = null;
        mName = null;
        mDescription = null;
    }

}
