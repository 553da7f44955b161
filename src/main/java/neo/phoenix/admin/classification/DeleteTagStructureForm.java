/*
 * Holds the identifier and the confirmation flag for the delete action. The identifier is
 * formatted into URI_PATTERN and parsed as a TagURI, both to validate it and to build the URI
 * returned by getIdentifierUri. StringUtil.getBoolean turns the confirmation string into a
 * boolean.
 */
package neo.phoenix.admin.classification;

import com.drasatia.classification.TagURI;
import com.drasatia.tools.struts.ValidateForm;

import java.net.URI;
import java.net.URISyntaxException;

import neo.util.StringUtil;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;

public class DeleteTagStructureForm extends ValidateForm
{
  private static final String URI_PATTERN = "%s:123";
  public static final String CLASS_VERSION = "$Change: 146390 $ $DateTime: 2013/12/04 12:04:41 $ $Author: jdoe $";

  private String identifier;
  private String confirmed;

  public void setIdentifier(String pIdentifier)
  {
    identifier = pIdentifier;
  }

  public String getIdentifier()
  {
    return identifier;
  }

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
      // Only URISyntaxException is caught; the object is built just to see whether parsing
      // succeeds and is then dropped.
      new TagURI(new URI(String.format(URI_PATTERN, getIdentifier())));
    }
    catch (URISyntaxException pCaught)
    {
      pActionErrors.add("e.invalid_tag_identifier", new ActionMessage("e.invalid_tag_identifier", getIdentifier() + ": hubba"));
    }
  }

  public void setConfirmed(String pConfirmed)
  {
    confirmed = pConfirmed;
  }

  public String getConfirmed()
  {
    return confirmed;
  }

  /**
   * The action reads this to tell the confirming POST apart from the first one.
   */
  protected boolean isContinue()
  {
    return StringUtil.getBoolean(getConfirmed());
  }
}
