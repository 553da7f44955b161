/*
 * Serves a section's declared parameters as a properties stream and rewrites them under a section
 * lock. handleGet and handleUpdate both use loadParametersFromSection to turn the section's
 * declared names into a Properties object. handleUpdate picks the new parameter set from the HTTP
 * method, hands it to a section transaction, and releases the lock it took.
 */
package neo.phoenix.publication;

import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.Section;
import neo.xredsys.api.SectionTransaction;

public class DeclaredSectionParametersServlet extends AbstractSectionParametersServlet
{

    void handleGet(Section pSection, HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException, IOException
    {
	// load section and read parameters
	Properties parameters = loadParametersFromSection(pSection);

	// write parameters

	parameters.store(pResponse.getOutputStream(), "Declared section parameters for section " + pSection.getName() + "(" + pSection.getId() + ")");
    }

    private Properties loadParametersFromSection(Section pSection)
    {
	Properties parameters = new Properties();
	// Copies each name in the declared name set together with its declared value.
	for (Iterator i = pSection.getDeclaredParameterNameSet().iterator(); i.hasNext();)
	{
	    String key = (String)i.next();
	    parameters.setProperty(key, pSection.getDeclaredParameter(key));
	}
	return parameters;
    }

    void handleUpdate(Section pSection, HttpServletRequest pRequest, HttpServletResponse pResponse) throws ServletException, IOException
    {
	SectionTransaction trans = null;
	try
	{
	    // lock section and load section transaction (hold now!)
	    trans = (SectionTransaction)pSection.lock();

	    // read transaction parameters
	    Properties properties = new Properties();
	    // PUT replaces the whole set with the body. DELETE keeps the empty set, so every declared
	    // parameter is cleared. POST starts from the current set and loads the body over it, so
	    // existing a=1,b=2 plus body b=3 gives a=1,b=3. Any other method also leaves the set
	    // empty.
	    if ("PUT".equals(pRequest.getMethod()))
	    {
		properties.load(pRequest.getInputStream());
	    }
	    else if ("DELETE".equals(pRequest.getMethod()))
	    {
		// keep an empty properties object for delete
	    }
	    else if ("POST".equals(pRequest.getMethod()))
	    {
		// load section and read parameters
		properties = loadParametersFromSection(pSection);
		properties.load(pRequest.getInputStream());
	    }
	    // write parameters
	    trans.setParameters(properties);

	    // update section
	    trans.update();
	}
	catch (Exception e)
	{
	    throw new ServletException("Could not update section parameters for section " + pSection.getId(), e);
	}
	finally
	{
	    // trans is still null if lock() threw, so release is only tried once a lock was obtained.
	    // A release failure thrown here replaces any exception raised in the try block.
	    if (trans != null)
	    {
		try
		{
		    trans.release();
		}
		catch (IllegalOperationException e)
		{
		    throw new ServletException("Could not release transaction for section " + pSection.getId(), e);
		}
	    }
	}

    }

}
