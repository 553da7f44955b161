package neo.phoenix.publication;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.phoenix.base.ActionBase;
import neo.phoenix.base.ObjectSelectionForm;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.Publication;
import neo.xredsys.api.PublicationTransaction;

import org.apache.commons.io.IOUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Used for updating resources of a selection of publications. Only publication
 * resources may be updated at the moment.
 */
public class UpdateResourcesAction extends ActionBase {
	@Override
	public ActionForward perform(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) {
		if (isMethodNotAllowed(request, response, Arrays.asList("POST")))
			return null;

		ObjectSelectionForm form = (ObjectSelectionForm) actionForm;
		ActionMessages errors = new ActionMessages();
		ActionMessages messages = new ActionMessages();

		for (Object o : form.getSelectedItems()) {
			String item = (String) o;
			try {
				Publication publication = IOAPI.getAPI().getObjectLoader().getPublicationById(Integer.parseInt(item));
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("updating resources for " + publication.getName());
				}
				performOperationOnPublication(request, publication, messages);
			} catch (Exception e) {
				LOGGER.warn("Error occurred when updating resources for " + item + " : " + e);
				if (LOGGER.isDebugEnabled())
					LOGGER.debug("Error detail", e);
				errors.add("failure", new ActionMessage("t.Error_Database", e));
			}
		}

		saveMessages(request, messages);
		if (!errors.isEmpty()) {
			saveErrors(request, errors);
			return new ActionForward(mapping.getInput());
		} else {
			return mapping.findForward("success");
		}
	}

	/**
	 * Gets uploaded resources from the session, and then updates them on the
	 * publication in a transaction
	 *
	 * @param request
	 * @param publication
	 * @param messages
	 * @throws Exception 
	 */
	public void performOperationOnPublication(HttpServletRequest request, Publication publication,
			ActionMessages messages) throws Exception {
		PublicationTransaction trans = null;
		OutputStream output = null;
		try {
			trans = (PublicationTransaction) publication.lock();

			Map<String, Object> resources = getUploadedResources(request);
			for (Map.Entry<String, Object> entry : resources.entrySet()) {
				String resourceName = entry.getKey();
				byte[] resource = (byte[]) resources.get(resourceName);
				
				output = trans.getResourceOutputStream(resourceName);
				IOUtils.write(resource, output);				
				output.close();
			}
			trans.update();
		} finally {
			if (output != null)
				IOUtils.closeQuietly(output);
			if (trans != null)
				trans.release();
		}
	}

	/**
	 * Returns the uploaded resources as a map where the key is the resource
	 * type (the name for the resource to be saved as). The value for each
	 * key/value pair is the resource data for the resource.
	 * 
	 * Also, only correct resources are returned, meaning the ones that has a
	 * true value on the key "valid".
	 *
	 * @param pRequest
	 *            the HttpServletRequest containing resources to get.
	 *
	 * @return a map of uploadedResources, where they key is the resource type,
	 *         and the value is the resource data.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, Object> getUploadedResources(HttpServletRequest pRequest) {
		Map<String, Object> resources = new HashMap<String, Object>();
		for (Enumeration<String> e = pRequest.getSession().getAttributeNames(); e.hasMoreElements();) {
			String name = e.nextElement();
			if (name.startsWith("uploaded-publication-resource:")) {
				Map<String, Object> resource = (Map<String, Object>) pRequest.getSession().getAttribute(name);
				if ((Boolean) resource.get("valid")) {
					resources.put((String) resource.get("type"), resource.get("data"));
				}
			}
		}

		return resources;
	}
}
