/*
 * Imports tags from an uploaded file into an existing tag structure. A GET, or a POST without the
 * import flag, forwards to the display page. A POST with the flag finds the structure by the
 * form's identifier through the registry and passes the file's name and stream to the importer. It
 * then forwards to the import page with the structure and the count returned. A failed import
 * becomes a global error with the file name and root cause, clears the form's import flag and
 * returns to the input page.
 */
package neo.phoenix.admin.classification;

import com.drasatia.classification.ClassificationException;
import com.drasatia.classification.ClassificationURIHelper;
import com.drasatia.classification.TagStructure;
import com.drasatia.classification.TaggingRegistry;
import com.drasatia.classification.syndication.TagsImporter;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.nursery.GlobalBus;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class ImportTagsAction extends AbstractTagAction
{
  public static final String CLASS_VERSION = "$Change: 146390 $ $DateTime: 2013/12/04 12:04:41 $ $Author: jdoe $";

  private TaggingRegistry registry;
  private TagsImporter importer;

  /**
   * The importer is built here with its own ClassificationURIHelper instead of coming from a
   * lookup.
   */
  public ImportTagsAction()
  {
    setTaggingRegistry((TaggingRegistry) GlobalBus.lookupSafe("/com/drasatia/classification/TaggingRegistry"));
    setImporter(new TagsImporter(new ClassificationURIHelper()));
  }

  public void setTaggingRegistry(TaggingRegistry pRegistry)
  {
    registry = pRegistry;
  }

  public TaggingRegistry getTaggingRegistry()
  {
    return registry;
  }

  public void setImporter(TagsImporter importer)
  {
    this.importer = importer;
  }

  public TagsImporter getImporter()
  {
    return importer;
  }

  @Override
  public final ActionForward execute(ActionMapping pActionMapping, ActionForm pActionForm, HttpServletRequest pRequest,
          HttpServletResponse pResponse)
          throws Exception
  {
    // Final, so the typed overload holds the logic; a form of another type makes the cast throw
    // ClassCastException.
    return execute(pActionMapping, (ImportTagsForm) pActionForm, pRequest, pResponse);
  }

  protected ActionForward execute(ActionMapping pActionMapping, ImportTagsForm pActionForm,
                                  HttpServletRequest pRequest, HttpServletResponse pResponse)
          throws Exception
  {
    //if the user has pressed cancel, then we simply forward to the cancel target, whatever that is
    if (isCancelled(pRequest))
    {
      return pActionMapping.findForward("cancel");
    }

    ActionMessages errors = new ActionMessages();
    addErrors(pRequest, errors);

    if (pActionForm == null)
    {
      errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("form2", "form3"));
      saveErrors(pRequest, errors);
      return pActionMapping.getInputForward();
    }
    else if (pRequest.getMethod().equalsIgnoreCase("post") && pActionForm.isPerform())
    {
      pActionForm.getFile().getInputStream().close();
      // The lookup sits outside the try, so an unknown identifier or a URISyntaxException from
      // getIdentifierUri escapes execute instead of producing an error message.
      TagStructure tagStructure = getStructure(pActionForm.getIdentifierUri());
      try
      {
        int tagsCount = getImporter().importTags(tagStructure,
                pActionForm.getFile().getFileName(), pActionForm.getFile().getInputStream());
        pRequest.setAttribute("structure", tagStructure);
        pRequest.setAttribute("importedTagsCount", tagsCount);
        return pActionMapping.findForward("import");
      }
      catch (Exception pCaught)
      {
        errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("e.import.failed",
                pActionForm.getFile().getFileName(), pCaught.getMessage(), addRootCauseMessage(pCaught)));
        saveErrors(pRequest, errors);
        // ImportTagsForm.reset only sets the import flag to "false" and leaves the identifier and
        // the file as they are.
        pActionForm.reset(pActionMapping, pRequest);
        return pActionMapping.getInputForward();
      }
    }
    else
    {
      return pActionMapping.findForward("display");
    }
  }

  private TagStructure getStructure(URI pUri)
  {
    TagStructure result = getTaggingRegistry().getTagStructure(pUri);
    if (result != null)
    {
      return result;
    }
    else
    {
      throw new ClassificationException("Could not find the tag structure with id '" + pUri + "'");
    }
  }
}
