/*
 * Creates a tag structure from the submitted form and then lists all structures. The identifier
 * gets the tag scheme prefix to form the URI that the backend receives with the name and
 * description. A ClassificationException becomes an error message, resets the form and returns to
 * the input page.
 */
package neo.phoenix.admin.classification;

import com.drasatia.classification.ClassificationException;
import com.drasatia.classification.TaggingBackend;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class CreateTagStructureAction extends AbstractTagAction {

	private static final String TAG_SCHEME = "tag:";

	@Override
	public ActionForward execute(ActionMapping pMapping, ActionForm pForm,
			HttpServletRequest pRequest, HttpServletResponse pResponse)
			throws Exception {

		TagStructureForm tagStructureForm = (TagStructureForm) pForm;
		TaggingBackend backend = getBackend();

		ActionMessages errors = new ActionMessages();
		addErrors(pRequest, errors);

		try {
			// URI.create throws IllegalArgumentException rather than ClassificationException when
			// an identifier gives no valid URI, so that case is not caught here; identifier "x"
			// becomes "tag:x".
			backend.createTagStructure(
					URI.create(TAG_SCHEME
							+ tagStructureForm.getIdentifier()),
					tagStructureForm.getName(),
					tagStructureForm.getDescription());
		} catch (ClassificationException e) {
			errors.add("e.tag-structure.creation.failed",
					new ActionMessage("e.tag-structure.creation.failed",
							e.getMessage(), addRootCauseMessage(e)));
			saveErrors(pRequest, errors);
			// TagStructureForm.reset clears every field, so the input page comes back empty.
			pForm.reset(pMapping, pRequest);
			return pMapping.getInputForward();
		}

		ActionForward forward = pMapping.findForward("success");
		pRequest.setAttribute("structures", backend.getTagStructures());

		return forward;
	}

}
