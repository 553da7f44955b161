package neo.phoenix.publication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.util.stream.StreamValidator;
import neo.xredsys.content.PublicationManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.upload.FormFile;

/**
 * Action for uploading a resource and adding it to the session, together
 * with the result of validating it.
 * 
 * The resource(s) will later be added to the publication, or else discarded.
 */
public class UploadResourceToSessionScopeAction extends Action {

	private static final String DRASATIA_METAINF = "META-INF/drasatia";
	private static final Pattern resourcePattern = Pattern.compile(String.format(
			"%s/(?<type>(publication\\-)?resources)(?<name>/.*)", DRASATIA_METAINF));

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		ResourceFileForm myForm = (ResourceFileForm) form;
		FormFile myFile = myForm.getResourceFile();
		String type = myForm.getType();

		if (myFile.getFileSize() > 0) {
			try {
				if ("webapp".equals(type)) {
					addWebApplicationResourcesToSession(request, myFile);
				} else {
					addResource(type, myFile.getContentType(), myFile.getFileName(), myFile.getFileSize(),
							myFile.getFileData(), request, false);
				}
			} catch (IOException e) {
				ActionErrors errors = new ActionErrors();
				errors.add("global", new ActionMessage("e.Message_x", e.getMessage()));
				saveMessages(request, errors);
				return mapping.findForward("error");
			}
		}

		return mapping.findForward("success");
	}

	/**
	 * Adds a resource to the session. It also stores information about the
	 * resource, such as file name, file size and type. Also tries to
	 * validate the resource, using the {@link StreamValidator}, and stores
	 * the result under the key "valid".
	 * 
	 * Resources whose type name is "publication-resource" are saved to the
	 * session under "uploaded-publication-resource:". Other resources are
	 * saved under "uploaded-resource:"; if requested, their data is written
	 * to disk below the session's binaries directory and removed from the map.
	 *
	 * @param pType
	 *            the type of the resource.
	 *
	 * @param pContentType
	 *            the content/mime type.
	 *
	 * @param pFileName
	 *            the name of the uploaded file.
	 *
	 * @param pFileSize
	 *            the file size.
	 *
	 * @param pFileData
	 *            the file data, as a byte[].
	 *
	 * @param request
	 *            the {@link HttpServletRequest} that the resource should be
	 *            added to.
	 * @param pStoreToFS 
	 *            whether the data should be stored on disk.
	 * @throws IOException 
	 */
	private void addResource(String pType, String pContentType, String pFileName, long pFileSize, byte[] pFileData,
			HttpServletRequest request, boolean pStoreToFS) throws IOException {
		Map<String, Object> resources = new HashMap<String, Object>();
		resources.put("type", pType);
		resources.put("content-type", pContentType);
		resources.put("file-name", pFileName);
		resources.put("file-size", new Long(pFileSize));
		resources.put("date", new Long(System.currentTimeMillis()));
		resources.put("data", pFileData);
		try {
			InputStream stream = getValidator().validate(pType, new ByteArrayInputStream(pFileData));

			byte[] buffer = new byte[256];
			while (stream.read(buffer) > 0)
				;

			stream.close();

			resources.put("valid", Boolean.TRUE);
		} catch (Exception e) {
			resources.put("valid", Boolean.FALSE);
			resources.put("exception", e);
		}

		if ("publication-resource".equals(getValidator().getTypeNameFor(pType))) {
			request.getSession().setAttribute("uploaded-publication-resource:" + pType, resources);
		} else {
			//
			// Store the resource to disk, in sessionId.
			//
			if (pStoreToFS) {
				File binariesDirectory = new File(request.getSession().getId());
				File binaryFile = new File(binariesDirectory, pType);
				if (!binaryFile.getCanonicalPath().startsWith(binariesDirectory.getCanonicalPath() + File.separator)) {
					throw new IOException(String.format("Resource %s lies outside %s.", pType, binariesDirectory));
				}
				binaryFile.getParentFile().mkdirs();
				
				try (FileOutputStream out = new FileOutputStream(binaryFile)) {
					IOUtils.write(pFileData, out);
				}
				resources.remove("data");	
			}
			request.getSession().setAttribute("uploaded-resource:" + pType, resources);
		}
	}

	/**
	 * Gets the already configured {@link StreamValidator} from the
	 * {@link PublicationManager}.
	 *
	 * @return - the StreamValidator.
	 */
	private StreamValidator getValidator() {
		return PublicationManager.getPublicationManager().getResourceManager().getValidator();
	}

	/**
	 * Removes uploaded resources from the session and deletes the binaries
	 * directory. Used for clearing the session before adding resources from
	 * the uploaded web application.
	 *
	 * @param pRequest
	 *            the {@link HttpServletRequest} where the session is retrieved
	 *            from.
	 */
	private void removeResourcesFromSession(HttpServletRequest pRequest) {
		Set<String> toRemove = new HashSet<String>();
		for (Enumeration<String> e = pRequest.getSession().getAttributeNames(); e.hasMoreElements();) {
			String name = e.nextElement();
			if (name.startsWith("uploaded-publication-resource:") || name.startsWith("uploaded-resource:")) {
				toRemove.add(name);
			}
		}

		for (Iterator it = toRemove.iterator(); it.hasNext();) {
			pRequest.getSession().removeAttribute((String) it.next());
		}
		
		FileUtils.deleteQuietly(new File(pRequest.getSession().getId()));
	}

	/**
	 * Extracts web application resources from the uploaded archive and adds
	 * them to the session.
	 *
	 * Existing uploaded resources from the session are removed when this
	 * method is called.
	 *
	 * Only entries below META-INF/drasatia/resources or
	 * META-INF/drasatia/publication-resources are added; each one must have a
	 * validator in the {@link StreamValidator} from the
	 * {@link PublicationManager}.
	 *
	 * @param pRequest
	 *            the {@link HttpServletRequest} where resources and will be
	 *            added to.
	 * @param pResourceFile
	 *            the {@link FormFile} of the war file that was uploaded.
	 * @throws IOException
	 */
	private void addWebApplicationResourcesToSession(HttpServletRequest pRequest, FormFile pResourceFile)
			throws IOException {
		removeResourcesFromSession(pRequest);

		new File(pRequest.getSession().getId(), "drasatia").mkdirs();
		
		try (ZipInputStream zipInputStream = new ZipInputStream(pResourceFile.getInputStream())) {
			ZipEntry entry = null;
			Matcher resourceMatcher = null;
			String resourceName = null;

			while ((entry = zipInputStream.getNextEntry()) != null) {
				resourceMatcher = resourcePattern.matcher(entry.getName());

				if (!entry.isDirectory() && resourceMatcher.matches()) {
					int entrySize = (int) entry.getSize();
					entrySize = (entrySize == -1) ? 1024 : entrySize;

					ByteArrayOutputStream entryData = readEntry(zipInputStream, entrySize);

					resourceName = resourceMatcher.group("name");
					StreamValidator.Validator validator = getValidator().getValidatorFor(resourceName);

					boolean storeToFS = resourceMatcher.group("type").equals("resources")
							&& !resourceName.equals("/drasatia/content");

					if (validator == null) {
						throw new IllegalArgumentException(String.format("No validator for resource %s.", resourceName));
					}

					addResource(resourceName, validator.getMimeType(), entry.getName(), entryData.size(),
							entryData.toByteArray(), pRequest, storeToFS);
				}
			}
		}
	}

	/**
	 * Helper method for reading file data from a {@link ZipInputStream}. Since
	 * some {@link ZipEntry}s may not return a valid size, we use a buffer and
	 * read the entry data in byte[]s of size 8192.
	 *
	 * @param pZip
	 *            the open {@link ZipInputStream}.
	 * @param pEntrySize
	 *            the (estimated) size of the current {@link ZipEntry}.
	 *
	 * @return a populated {@link ByteArrayOutputStream} with the entry data.
	 * @throws IOException 
	 */
	private ByteArrayOutputStream readEntry(ZipInputStream pZip, int pEntrySize) throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream(pEntrySize);
		int byteCount = 0;
		byte[] bytes = new byte[8192];

		while ((byteCount = pZip.read(bytes)) != -1)
			stream.write(bytes, 0, byteCount);

		return stream;
	}
}
