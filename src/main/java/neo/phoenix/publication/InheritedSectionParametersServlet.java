/*
 * Answers a GET for a section with only the parameters it inherits and does not declare. They are
 * written to the response in Properties text format, with a header comment naming the section.
 */
package neo.phoenix.publication;

import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.xredsys.api.Section;

/**
 * Servlet to help web tools to get a section parameter
 */
public class InheritedSectionParametersServlet extends AbstractSectionParametersServlet{
  void handleGet(
  		Section pSection,
  		HttpServletRequest pRequest,
  		HttpServletResponse pResponse)
      throws	ServletException,
             IOException {
    Properties parameters = new Properties();
    Set names = pSection.getParameterNameSet();
    // Removing the declared names leaves only inherited ones; for example, all names {a, b, c}
    // with declared {b} leaves {a, c}.
    names.removeAll(pSection.getDeclaredParameterNameSet());
    for (Iterator i = names.iterator(); i.hasNext(); ) {
       String key = (String) i.next();
       parameters.setProperty(key, pSection.getParameter(key));
    }
    // Properties.store writes the comment line, a timestamp line, then escaped key=value lines in
    // ISO 8859-1, in no particular order.
    parameters
    .store(
        pResponse.getOutputStream(),
        "Inherited section parameters for section "
            + pSection.getName()
            + "("
            + pSection.getId()
            + ")");
  }
}
