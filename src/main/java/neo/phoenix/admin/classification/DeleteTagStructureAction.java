/*
 * Deletes a tag structure over two POST rounds. The first round finds the structure by the form's
 * identifier and forwards to a confirm page with its name and a child count. The second round,
 * sent with confirmed set, deletes it and forwards to success. Cancel goes to the cancel forward,
 * and a missing form or a non-POST request returns to the input page with a global error.
 * Structures come from a registry taken from a global lookup, which is separate from the inherited
 * backend.
 */
package neo.phoenix.admin.classification;

import com.drasatia.classification.ClassificationException;
import com.drasatia.classification.TagStructure;
import com.drasatia.classification.TaggingRegistry;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.nursery.GlobalBus;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class DeleteTagStructureAction extends AbstractTagAction
{
  public static final String CLASS_VERSION = "$Change: 146390 $ $DateTime: 2013/12/04 12:04:41 $ $Author: jdoe $";

  private TaggingRegistry registry;

  public DeleteTagStructureAction()
  {
    setTaggingRegistry((TaggingRegistry) GlobalBus.lookupSafe("/com/drasatia/classification/TaggingRegistry"));
  }

  public void setTaggingRegistry(TaggingRegistry pRegistry)
  {
    registry = pRegistry;
  }

  public TaggingRegistry getTaggingRegistry()
  {
    return registry;
  }

  /**
   * Final, so subclasses can change only the typed overload; a form of another type makes the cast
   * throw ClassCastException.
   */
  @Override
  public final ActionForward execute(ActionMapping pActionMapping, ActionForm pActionForm, HttpServletRequest pRequest,
          HttpServletResponse pResponse)
          throws Exception
  {
    return execute(pActionMapping, (DeleteTagStructureForm) pActionForm, pRequest, pResponse);
  }

  protected ActionForward execute(ActionMapping pActionMapping, DeleteTagStructureForm pActionForm,
                                  HttpServletRequest pRequest, HttpServletResponse pResponse)
          throws Exception
  {
    //if the user has pressed cancel, then we simply forward to the cancel target, whatever that is
    if (isCancelled(pRequest))
    {
      return pActionMapping.findForward("cancel");
    }

    ActionErrors errors = new ActionErrors();
    addErrors(pRequest, errors);

    if (pActionForm == null)
    {
      errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("form2", "form3"));
      saveErrors(pRequest, errors);
      return pActionMapping.getInputForward();
    }
    else if (pRequest.getMethod().equalsIgnoreCase("post"))
    {
      // A confirmed value that StringUtil.getBoolean reads as true marks the second round. An
      // unknown identifier makes getStructure throw, and that exception leaves execute unhandled.
      if (pActionForm.isContinue())
      {
        getStructure(pActionForm.getIdentifierUri()).delete();
        return pActionMapping.findForward("success");
      }
      else
      {
        TagStructure structure = getStructure(pActionForm.getIdentifierUri());
        pRequest.setAttribute("name", structure.getName());
        // The count comes from getChildrenCount(true), so the confirm page can show it next to the
        // structure's name.
        pRequest.setAttribute("count", getCount(structure));
        return pActionMapping.findForward("confirm");
      }
    }
    else
    {
      errors.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("method2", "method3"));
      saveErrors(pRequest, errors);
      return pActionMapping.getInputForward();
    }
  }

  /**
   * Turns a missing structure into a ClassificationException that names the URI, so callers never
   * receive null.
   */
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

  private int getCount(TagStructure pTagStructure)
  {
    return pTagStructure.getChildrenCount(true);
  }
}
