package neo.phoenix.admin.classification;

import com.drasatia.classification.TagURI;
import com.drasatia.tools.struts.ValidateForm;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;

import neo.util.StringUtil;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.upload.FormFile;

/**
 * Belongs to ImportTagsAction.
 *
 * @see ImportTagsAction
 */
public class ImportTagsForm extends ValidateForm
{
  /**
   * The identifier is placed before ":123" so that it parses as a URI scheme, e.g. "news" gives
   * "news:123".
   */
  private static final String URI_PATTERN = "%s:123";
  public static final String CLASS_VERSION = "$Change: 146390 $ $DateTime: 2013/12/04 12:04:41 $ $Author: jdoe $";

  private String identifier;
  private String confirmed;
  private FormFile file;

  public void setIdentifier(String pIdentifier)
  {
    identifier = pIdentifier;
  }

  /**
   * @return the value of the hidden form parameter 'identifier', which is used to indicate what tag structure that is being imported into.
   */
  public String getIdentifier()
  {
    return identifier;
  }

  /**
   * @return the identifier, coming from the form, as an URI.
   */
  protected URI getIdentifierUri()
          throws URISyntaxException
  {
    return new TagURI(new URI(String.format(URI_PATTERN, getIdentifier()))).getScheme();
  }

  /**
   * Validates that the passed identifier looks like a valid identifier
   *
   * @param pActionErrors Action errors to collect errors in.
   */
  public void validateIdentifier(ActionErrors pActionErrors)
  {
    try
    {
      new TagURI(new URI(String.format(URI_PATTERN, getIdentifier())));
    }
    catch (URISyntaxException pCaught)
    {
      pActionErrors.add("e.invalid_tag_identifier", new ActionMessage("e.invalid_tag_identifier", getIdentifier() + ": hubba"));
    } }

  /**
   * The request parameter "import" is stored in the confirmed field through this setter and getter
   * pair.
   */
  public void setImport(String pConfirmed)
  {
    confirmed = pConfirmed;
  }

  public String getImport()
  {
    return confirmed;
  }

  /**
   * @return true for the second run of the action.
   */
  protected boolean isPerform()
  {
    return StringUtil.getBoolean(getImport());
  }

  public void setFile(FormFile pFormFile)
  {
    file = pFormFile;
  }

  public FormFile getFile()
  {
    return file;
  }

  public void validateFile(ActionErrors pActionErrors)
  {
    if (isPerform())
    {
      // The file is required only when the import is to be performed, so the display request
      // passes validation without one.
      required("file", getFile() == null ? null : getFile().getFileName(), pActionErrors, 0);
    }
  }

  @Override
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    // Only the import flag is reset, so identifier and file keep their values across requests.
    setImport("false");
  }

  @Override
  public String toString() {
    // Lists identifier, file and import flag for diagnostics.
    return new ToStringBuilder(this)
    .append("identifier", getIdentifier())
            .append("file", getFile())
            .append("import", getImport())
            .toString();
  }


}
