/*
 * Starts an XML import for the publication stored in the session and runs it on a background
 * thread. It accepts POST only. The session attribute "feedback" tracks one import per session:
 * while it reports running, the user is sent to "status", and a finished one is cleared. When the
 * SAXReaderPool reports no free readers and the form does not force waiting, only explanatory
 * messages are set. Otherwise it builds an XMLImportConfiguration whose directories sit under the
 * publication's meta directory, starts the import thread, and stores both the feedback and the
 * thread in the session.
 */
package neo.phoenix.publication;

import com.drasatia.syndication.xml.ImportFeedback;
import com.drasatia.syndication.xml.SAXReaderPool;
import com.drasatia.syndication.xml.XMLImportConfiguration;
import com.drasatia.syndication.xml.XMLImporter;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import neo.phoenix.base.AuthenticatedAction;
import neo.xredsys.api.Person;
import neo.xredsys.api.Publication;
import neo.xredsys.config.Publications;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class XmlImportAction extends AuthenticatedAction {

    public ActionForward performAuthenticated(ActionMapping mapping,
                                              ActionForm actionForm,
                                              HttpServletRequest request,
                                              HttpServletResponse response) {
        // When the check rejects the method, null is returned, so no forward is followed.
        if (isMethodNotAllowed(request, response, Arrays.asList("POST")))
            return null;
        XmlImportForm form = (XmlImportForm)actionForm;

        HttpSession session = request.getSession();
        // The publication must already be in the session, because an import that starts
        // dereferences p for its name and id.
        Publication p = (Publication)session.getAttribute("drasatia-publication");

        ImportFeedback feedback = (ImportFeedback)session.getAttribute("feedback");

        if (feedback != null) {
            // Status has allready been initialized
            if (feedback.isRunning()) {
                return mapping.findForward("status");
            } else {
                // A finished import's feedback is dropped so that this request can start a new
                // import with fresh feedback.
                session.setAttribute("feedback", null);
            }
        }
        SAXReaderPool queue = SAXReaderPool.getInstance();
        // With forceWait set, the import starts even when getCurrentSize reports no free reader.
        // Without it, a size of zero or less only produces messages.
        if ( !form.getForceWait() && queue.getCurrentSize() <= 0 ) {
            // no parsers available
            List<String> messages = new ArrayList<String>();

            messages.add( queue.getQueueSize() + " of " + queue.getQueueSize() + " import resources in use." );
            messages.add( queue.getWaitingThreads() + " imports waiting." );
            messages.add( "Please try again later." );

            // The messages travel on the request, and control still reaches the "success" forward
            // below.
            request.setAttribute("messages", messages);
        } else {
    
            final XMLImporter importer = new XMLImporter();
            XMLImportConfiguration config = new XMLImportConfiguration();
            // For a meta directory M, the three directories are M/import/archive, M/import/errors
            // and M/import/content.
            config.setArchiveDirectory(Publications.getSupportFor(p.getName()).getMetaDirectory() + "/import/archive");
            config.setErrorDirectory(Publications.getSupportFor(p.getName()).getMetaDirectory() + "/import/errors");
            config.setContentDirectory(Publications.getSupportFor(p.getName()).getMetaDirectory() + "/import/content");
            config.setPublicationId(p.getId());
            // getDefaultSectionInt parses the section text, so a missing or non-numeric default
            // section throws here before any thread starts.
            config.setDefaultSectionId(form.getDefaultSectionInt());
            Person user = getUser(request);
            if (user != null) {
                config.setDefaultUserId(user.getId());
            }
    
            // The feedback comes from the importer before the thread starts, so the next request
            // already finds it in the session and can poll isRunning.
            feedback = importer.getImportFeedback();
    
            session.setAttribute("feedback", feedback);
            
            // and finally the XML file
            final File file = form.getAbsoluteFileName(p);
            // Only the creation of the Runnable happens inside doPrivileged. importData runs later
            // on the new thread, outside this privileged block.
            Runnable run = (Runnable) AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return new Runnable() {
                        public void run() {
                            importer.importData(file, config);
                        }
                    };
                }
            });

            // The thread runs on its own, so this request returns at once and progress is read
            // through the session's feedback.
            Thread t = new Thread(run, "XmlImportThread");
            t.start();

            session.setAttribute("importThread", t);
        }
        return mapping.findForward("success");
    }
}
