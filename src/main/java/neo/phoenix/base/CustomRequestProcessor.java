package neo.phoenix.base;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.struts.action.RequestProcessor;

/**
 * Customized RequestProcessor to set Character encoding of requests to "UTF-8" if 
 * no other encoding is set.
 *
 */
public class CustomRequestProcessor extends RequestProcessor {
    
    protected final Category LOGGER = Category.getInstance(getClass());
    
    
    /**
     * @see org.apache.struts.action.RequestProcessor#processPreprocess(HttpServletRequest, HttpServletResponse)
     */
    protected boolean processPreprocess(HttpServletRequest request, HttpServletResponse response) {
        try {
            if (request.getCharacterEncoding() == null || request.getCharacterEncoding().equals("")) {
                LOGGER.debug("Setting characterEncoding to UTF-8");
                request.setCharacterEncoding("UTF-8");
            }
        } catch (Exception e) {
            LOGGER.warn("Error in CustomRequestProcessor" + e.getMessage());
        }
        return true;
    }
    
    
    /**
     * Override of the superclass's processMultipart that sets the characterEncoding of the 
     * incoming request to UTF-8 if no character encoding is set.
     * 
     * @see org.apache.struts.action.RequestProcessor#processMultipart(HttpServletRequest)
     */
    protected HttpServletRequest processMultipart( HttpServletRequest request ) { 
        
        try {
            if (request.getCharacterEncoding() == null || request.getCharacterEncoding().equals("")) {
                LOGGER.debug("Setting characterEncoding to UTF-8");
                request.setCharacterEncoding("UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            LOGGER.warn("Error in CustomRequestProcessor" + e.getMessage());
        }
        return super.processMultipart(request);
    }
    
}
