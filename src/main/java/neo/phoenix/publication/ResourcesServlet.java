/*
 * Serves and stores publication resources over HTTP, splitting the path info into a publication
 * name and a resource name. A path naming only a publication lists that publication's resource
 * names for GET. With a resource name, GET streams the resource with a MIME type taken from the
 * resource validator, while POST and PUT copy the request body into the resource under a
 * publication lock. Empty paths, unknown publications, missing resources and unsupported methods
 * become HTTP error responses.
 */
package neo.phoenix.publication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.util.ExceptionUtil;
import neo.util.StreamUtil;
import neo.util.StringUtil;
import neo.util.stream.StreamValidator;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.Publication;
import neo.xredsys.api.PublicationTransaction;
import neo.xredsys.content.PublicationManager;

/**
 * Servlet giving access to publication resources
 * Use as HTTP GET with path info <i>/{publication}/{resource-name}</i>
 *
 * it may also be used like HTTP POST/PUT with path info
 * <i>/{publication}/{resource-name}</i>
 */
public class ResourcesServlet extends HttpServlet {
  /**
   * Fetch a resource from the publication and write it to the response output stream
   * @param pPublication the publication
   * @param pResourceName the name of the resource to fetch
   * @return true if the resource was found in the publication and written to the output stream,
   * false otherwise
   */
  private boolean getResource(
    HttpServletResponse response,
    Publication pPublication,
    String pResourceName)
    throws IOException {
    // A null stream means the publication has no such resource, which service turns into a 404.
    InputStream input = pPublication.getResourceAsStream(pResourceName);
    if (input == null) {
      return false;
    }
    // The validator registered for the resource name decides the MIME type; names without one are
    // sent as application/octet-stream.
    if (getValidator().getValidatorFor(pResourceName) != null) {
      response.setContentType(
        getValidator()
        .getValidatorFor(pResourceName)
        .getMimeType());
    } else {
      response.setContentType("application/octet-stream");
    }
    // resetBuffer discards any buffered body but keeps the headers just set, so only the resource
    // bytes follow.
    response.resetBuffer();
    ServletOutputStream output = response.getOutputStream();
    try {
      StreamUtil.writeBinary(input, output);
      output.close();
    } finally {
      // The input is closed even when copying fails; the output is closed only after a full copy.
      input.close();
    }
    return true;
  }

  /**
   * Put (write) the request input stream to pPublication as pResourceName
   * @param response the response
   * @param pPublication the publication in which to write
   * @param pResourceName the name of the new resource
   * @throws IOException
   */
  private boolean putResource(
    HttpServletRequest request,
    HttpServletResponse response,
    Publication pPublication,
    String pResourceName)
    throws IOException, ServletException {
    try {
      InputStream input = request.getInputStream();
      // lock returns a transaction that the finally block below releases, even when the write or
      // update throws.
      PublicationTransaction publicationTransaction = (PublicationTransaction) pPublication.lock();
      try {
        OutputStream output = publicationTransaction.getResourceOutputStream(pResourceName);
        try {
          // Both streams are closed before update is called, so the written bytes are complete
          // when the transaction is updated.
          StreamUtil.writeBinary(input, output);
        } finally {
          output.close();
          input.close();
        }
        publicationTransaction.update();
        // Success answers with an empty body.
        response.setContentLength(0);
      } finally {
        if (publicationTransaction != null) {
          publicationTransaction.release();
        }
      }
    } catch (IllegalOperationException e) {
      // IllegalOperationException is wrapped as the cause of a ServletException and rethrown.
      throw (ServletException) ExceptionUtil
          .initCause(
              new ServletException(),
              e);
    }
    return true;
  }

  public void service(HttpServletRequest pHttpServletRequest, HttpServletResponse pHttpServletResponse) throws ServletException, IOException {
    String publicationName;
    String resource = pHttpServletRequest.getPathInfo();
    if (StringUtil.isEmpty(resource)) {
      pHttpServletResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }

    // A leading slash is dropped, then the first remaining slash splits the publication name from
    // the resource name, and the resource name keeps its slash. For example, /daily/css/site.css
    // gives daily and /css/site.css, while /daily gives daily and no resource. A doubled leading
    // slash, as in //x, puts the slash at index 0, so all of /x becomes the publication name.
    StringBuffer buffer = new StringBuffer(resource);
    String resourceName = null;
    if (buffer.charAt(0) == '/') {
      buffer.deleteCharAt(0);
    }
    int slash = buffer.indexOf("/");
    if (slash > 0) {
      publicationName = buffer.substring(0, slash);
      resourceName = buffer.substring(slash);
    } else {
      publicationName = buffer.toString();
    }

    // The publication is looked up by name.
    Publication publication =
      IOAPI.getAPI().getObjectLoader().getPublication(publicationName);
    if (publication == null) {
      pHttpServletResponse.sendError(
        HttpServletResponse.SC_NOT_FOUND,
        "Publication " + publicationName + " is not known");
      return;
    }

    // A trailing slash, as in /daily/, leaves the resource name /, which is not empty, so it goes
    // to getResource rather than to the listing.
    if (StringUtil.isEmpty(resourceName)) {
      if ("GET".equals(pHttpServletRequest.getMethod())) {
        pHttpServletResponse.setContentType("text/plain");
        List names = publication.getResourceNames();
        PrintWriter out = pHttpServletResponse.getWriter();
        // Prints one resource name per line.
        for (Iterator i = names.iterator(); i.hasNext(); ) {
          out.println(i.next());
        }
      } else {
        pHttpServletResponse.sendError(
          HttpServletResponse.SC_METHOD_NOT_ALLOWED,
          "GET is the only method supported by this resource");
      }
      return;
    }

    // Method names are compared exactly, so any method other than GET, POST or PUT falls through
    // to 405.
    if ("GET".equals(pHttpServletRequest.getMethod())) {
      if (!getResource(pHttpServletResponse, publication, resourceName)) {
        pHttpServletResponse.sendError(
          HttpServletResponse.SC_NOT_FOUND,
          "Resource " + resourceName + " does not exist in publication " + publication.getName());
      }
    } else if ("POST".equals(pHttpServletRequest.getMethod())
        || "PUT".equals(pHttpServletRequest.getMethod())) {
      if (!putResource(
        pHttpServletRequest,
        pHttpServletResponse,
        publication,
        resourceName)) {
        pHttpServletResponse.sendError(
          HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
          "Unable to put resource " + resourceName + " does in publication " + publication.getName());
      }
    } else {
      pHttpServletResponse.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
  }

  /**
   * Looked up on every call through the publication manager's resource manager.
   */
  private StreamValidator getValidator() {
    PublicationManager pm = PublicationManager.getPublicationManager();
    return pm.getResourceManager().getValidator();
  }
}
