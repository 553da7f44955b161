/*
 * Base servlet that resolves a section from the request path and hands it to a handler. init looks
 * up the API resolver on the application bus, and every later path lookup depends on it. service
 * sends GET to handleGet and every other method to handleUpdate. Both default handlers throw, so a
 * subclass overrides the ones it supports. A section that cannot be found maps to 404, and a
 * ServletException maps to 400.
 */
package neo.phoenix.publication;

import com.drasatia.servlet.APIResolver;
import com.drasatia.servlet.ApplicationBus;
import com.drasatia.servlet.SectionWrapper;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.nursery.BusException;
import neo.util.StringUtil;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.Publication;
import neo.xredsys.api.Section;

import org.apache.log4j.Logger;

/**
 * Base servlet resolving a section from the request path and
 * dispatching GET and update requests for it.
 */
public abstract class AbstractSectionParametersServlet extends HttpServlet {
  /**
   * The logger is named after the runtime class, so messages from a subclass appear under that
   * subclass's name.
   */
  protected final Logger mLogger = Logger.getLogger( getClass() );
  private APIResolver mAPIResolver;

  APIResolver getAPIResolver() {
    return mAPIResolver;
  }

  void setAPIResolver(final APIResolver pAPIResolver) {
    mAPIResolver = pAPIResolver;
  }

  /**
   * A failed bus lookup is wrapped in a ServletException, so the container does not put the
   * servlet into service without a resolver.
   */
  public void init(final ServletConfig servletConfig) throws ServletException {
    super.init( servletConfig );
    try {
      setAPIResolver( (APIResolver) ApplicationBus.getApplicationBus( servletConfig.getServletContext() ).
          lookup( "/com/drasatia/servlet/APIResolver" ) );
    }
    catch (BusException e) {
      throw new ServletException( e );
    }
  }

  /**
   * Declared final, so subclasses cannot bypass path resolution and the status mapping. Only these
   * two exception types are mapped; an IOException or a runtime exception propagates to the
   * container.
   */
  protected final void service(final HttpServletRequest pRequest, final HttpServletResponse pResponse) throws ServletException, IOException {
    try {
      Section section = getSectionFromRequest( pRequest );
      if ("GET".equals( pRequest.getMethod() )) {
        handleGet( section, pRequest, pResponse );
      }
      else {
        handleUpdate( section, pRequest, pResponse );
      }
    } catch (NoSuchObjectException nsoEx) {
      mLogger.error( "Error finding proper section from path: " + pRequest.getPathInfo(), nsoEx);
      pResponse.setStatus( HttpServletResponse.SC_NOT_FOUND );
    } catch (ServletException servletEx) {
      // ServletExceptions thrown by the handlers, including the default "not supported" ones, also
      // arrive here and become 400.
      mLogger.error( "Invalid path: " + pRequest.getPathInfo(), servletEx);
      pResponse.setStatus( HttpServletResponse.SC_BAD_REQUEST );
    }
  }

  /**
   * The handlers are package-private, so only subclasses in this package can override them.
   */
  void handleGet(Section pSection, HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException, IOException {
    throw new ServletException( "GET not supported" );
  }

  void handleUpdate(Section pSection, HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException, IOException {
    throw new ServletException( pRequest.getMethod() + " not supported" );
  }

  /**
   * Example: "/news/sports/football/" loses its leading slash, splits at index 4 into publication
   * "news" and section path "/sports/football/", then loses the trailing slash to give
   * "/sports/football". A path of "/news" gives publication "news" and an empty section path.
   */
  Section getSectionFromRequest(HttpServletRequest pRequest) throws NoSuchObjectException, ServletException {
    String publicationName;
    String sectionPath;
    // aim, discover the selected section and correct the rest of the path
    String path = pRequest.getPathInfo();
    if (StringUtil.isEmpty( path )) {
      throw new ServletException( "No path set" );
    }
    if (mLogger.isDebugEnabled()) {
      mLogger.debug( "Path:" + path );
    }
    StringBuffer buffer = new StringBuffer( path );
    if (buffer.charAt( 0 ) == '/') {
      buffer.deleteCharAt( 0 );
    }

    int slash = buffer.indexOf( "/" );
    // The test slash > 0 skips a slash at index 0, and the section path keeps its own leading
    // slash.
    if (slash > 0) {
      publicationName = buffer.substring( 0, slash );
      sectionPath = buffer.substring( slash );
    }
    else {
      publicationName = buffer.toString();
      sectionPath = "";
    }
    // Only one trailing slash is removed.
    if (sectionPath.endsWith( "/" )) {
      sectionPath = sectionPath.substring( 0, sectionPath.length() - 1 );
    }
    if (mLogger.isDebugEnabled()) {
      mLogger.debug( "Servlet is invoked using publication:" + publicationName + " and sectionpath=" + sectionPath );
    }
    Publication publication = getAPIResolver().getPublication( publicationName );
    SectionWrapper wrapper = getAPIResolver().navigateSectionForPath( publication.getRootSection(), sectionPath );
    // A section counts as found only when navigation used up the whole path. Any leftover segment
    // means no exact match and ends as a 404.
    if (StringUtil.isEmpty( wrapper.getRemainingPath() )) {
      return getAPIResolver().getSection( wrapper.getSectionId() );
    }
    else {
      if (mLogger.isDebugEnabled()) {
        mLogger.debug(
            "Could not find a valid section. Remaining path is=" +
            wrapper.getRemainingPath() );
      }
      throw new NoSuchObjectException( "Unable to find any section having section path: " + path );
    }
  }
}
