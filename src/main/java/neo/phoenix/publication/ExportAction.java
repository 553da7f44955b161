/*
 * Runs a whole-publication export into a directory named in an ExportForm once a POST has been
 * confirmed. perform checks the method and the confirmation and creates the target directory. It
 * then builds a SingleFileExportWriter, an ExportConfiguration that uses that writer, and an
 * ExportManager holding that configuration, in that order, because each needs the one before. The
 * export runs in an ExportRunner on a new thread that the request thread waits for. The writer's
 * exported file names are then put on the request for the success view. Collaborators are looked
 * up by path from GlobalBus or from the servlet context's ApplicationBus.
 */
package neo.phoenix.publication;

import com.drasatia.servlet.ApplicationBus;
import com.drasatia.storage.Storage;
import com.drasatia.syndication.xml.ExportConfiguration;
import com.drasatia.syndication.xml.ExportManager;
import com.drasatia.syndication.xml.ExportTransformer;
import com.drasatia.syndication.xml.ExportWriter;
import com.drasatia.syndication.xml.exporters.ExporterFactory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.nursery.GlobalBus;
import neo.phoenix.base.ActionBase;
import neo.phoenix.publication.export.ExportRunner;
import neo.phoenix.publication.export.ExportRunnerHelper;
import neo.phoenix.publication.export.PlugableExportRunner;
import neo.phoenix.publication.export.SingleFileExportWriter;
import neo.xredsys.api.EventManager;
import neo.xredsys.api.ObjectLoader;
import neo.xredsys.api.TypeManager;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.xml.sax.EntityResolver;

public class ExportAction extends ActionBase
{
    private final Logger mLogger = Logger.getLogger(getClass());

    /**
     * ApplicationBus path of the optional component that supplies extra export runners.
     */
    private final static String EXPORT_PLUGABLE_EXPORT_RUNNER_PATH = "/com/drasatia/phoenix/publication/export/PlugableExportRunner";

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.struts.action.Action#perform(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public ActionForward perform(ActionMapping pMapping, ActionForm pForm, HttpServletRequest pRequest, HttpServletResponse pResponse)
    {
        if(isMethodNotAllowed(pRequest, pResponse, Arrays.asList("POST")))
        {
            return null;
        }
        
        ExportForm exportForm = (ExportForm) pForm;

        // Without a form there is nothing to export yet, so the start page is shown.
        if (exportForm == null)
        {
            if (mLogger.isDebugEnabled())
            {
                mLogger.info("No form was defined");
            }

            return pMapping.findForward("start");
        }
        // An empty confirmed value sends the user to the confirm page first; only a non-empty
        // value goes on to the export.
        if (StringUtils.isEmpty(exportForm.getConfirmed()))
        {
            if (mLogger.isDebugEnabled())
            {
                mLogger.debug("The form was not confirmed.");
            }

            return pMapping.findForward("confirm");
        }
        try
        {
            // The directory is created before the configuration is built, because the
            // configuration uses the directory only when it is an existing, writable directory.
            createTargetDirectory(exportForm.getDirectoryName());
        } catch (Exception e)
        {
            ActionErrors errors = new ActionErrors();
            errors.add("directoryCreationFailed", new ActionError("e.export_directory_creation_failed", exportForm.getDirectoryName()));
            saveErrors(pRequest, errors);
            return pMapping.getInputForward();
        }
        SingleFileExportWriter writer = getExportWriter(exportForm);
	ExportConfiguration config;
        try
        {
            // Failures here, including those from doStartService, are shown on the input page with
            // the exception message.
            config = getExportConfiguration(exportForm, writer);
        } catch (Exception e)
        {
            ActionErrors errors = new ActionErrors();
            errors.add("exportConfiguration", new ActionError("e.Message_x", e.getMessage()));
            saveErrors(pRequest, errors);
            return pMapping.getInputForward();
        }

        ExportManager exportManager = getExportManager(config);

        // The runner list passed here is null when no pluggable runner component is found.
        ExportRunner migrationRunnable = new ExportRunner(exportForm, exportManager, config, getExportRunners());
        Thread migrationThread = new Thread(migrationRunnable, "Export Publication Thread");
        migrationThread.start();

        // join blocks until the export ends, so the request returns only after it finishes. If
        // this thread is interrupted, the worker is interrupted too and the flow still forwards to
        // success.
        try
        {
            migrationThread.join();
        } 
        catch (InterruptedException ex)
        {
            migrationThread.interrupt();
        }
        if(writer != null)
            pRequest.setAttribute("exportedFileNames", writer.getExportedFileNames());
        
        return pMapping.findForward("success");
    }

    private List<ExportRunnerHelper> getExportRunners()
    {
        PlugableExportRunner plugableExportRunner = (PlugableExportRunner) ApplicationBus.
                                                    getApplicationBus(getServlet().getServletContext()).
                                                    lookupSafe(EXPORT_PLUGABLE_EXPORT_RUNNER_PATH);

        // A null lookup result gives a null runner list instead of a cast or call on null.
        if(plugableExportRunner != null)
        {
            return plugableExportRunner.getExportRunners();
        }

        return null;
    }

    private SingleFileExportWriter getExportWriter(ExportForm pExportForm)
    {
        SingleFileExportWriter writer = new SingleFileExportWriter();
        writer.setObjectLoader((ObjectLoader) GlobalBus.lookupSafe("/io/api/ObjectLoader"));
        writer.setTypeManager((TypeManager) GlobalBus.lookupSafe("/io/api/TypeManager"));
        writer.setStorage((Storage) GlobalBus.lookupSafe("/com/drasatia/storage/Storage"));
        writer.setExporterFactory((ExporterFactory) GlobalBus.lookupSafe("/com/drasatia/syndication/xml/ExporterFactory"));

        return writer;
    }

    private ExportManager getExportManager(ExportConfiguration pConfig)
    {
        ExportManager exportManager = new ExportManager();
        exportManager.setEventManager((EventManager) GlobalBus.lookupSafe("/io/api/EventManager"));
        exportManager.setObjectLoader((ObjectLoader) GlobalBus.lookupSafe("/io/api/ObjectLoader"));
        // The configuration is registered under a fixed key, so this manager holds exactly the one
        // configuration built for this request.
        exportManager.addConfiguration("ignored", pConfig);

        return exportManager;
    }

    private ExportConfiguration getExportConfiguration(ExportForm pExportForm, ExportWriter pWriter) throws Exception
    {
        ExportConfiguration config = new ExportConfiguration();
        config.setCache(true);
        config.setDisableEvents(true);
        config.setEnabled(true);
        config.setEntityResolver((EntityResolver) GlobalBus.lookupSafe("/neo/io/services/ClasspathEntityResolver"));

        File targetDir = new File(pExportForm.getDirectoryName());
        // Only an existing, writable, absolute directory becomes the target. Anything else sends
        // the export to the java.io.tmpdir directory. Either target is passed as a file URI
        // string.
        if (targetDir.isDirectory() && targetDir.canWrite() && targetDir.isAbsolute())
        {
            if (!targetDir.isAbsolute())
            {
                targetDir = new File(new File(System.getProperty("java.io.tmpdir")), pExportForm.getDirectoryName());
            }

            config.setExportTarget(targetDir.toURI().toString());
        } else
        {
            config.setExportTarget(new File(System.getProperty("java.io.tmpdir")).toURI().toString());
        }

        config.setExportWriter(pWriter);
        config.setImport(true);
        config.setIncludeReferredObjects(false);
        // The name carries the current thread id, so thread 42 gives Migration Exporter_42.
        // Configurations built on different live request threads therefore get different names.
        config.setName("Migration Exporter_" + Thread.currentThread().getId());
        config.setObjectLoader((ObjectLoader) GlobalBus.lookupSafe("/io/api/ObjectLoader"));
        // The wildcard entries for object types and for sections select every type and every
        // section of the chosen publication.
        config.setObjectTypes(new String[]
        {
            "*",
        });
        config.setPublicationId(pExportForm.getPublicationId());
        config.setPreview(false);
        config.setSections(new String[]
        {
            "*",
        });
        config.setTransformer(new ExportTransformer());
        config.setTemplateDirectory(this.getServlet().getServletContext().getRealPath("/WEB-INF/migration/xsl/"));

        config.setExportStaged(pExportForm.getIncludeStagedContent());

        // The service is started before the configuration is returned, so ExportManager receives a
        // configuration that is already running.
        config.doStartService();
        return config;
    }

    private void createTargetDirectory(String pExportTargetPath) throws IOException
    {
        File dir = new File(pExportTargetPath);
        // mkdirs returns false both on failure and when the directory already exists. The
        // isDirectory check lets an existing directory pass and throws only when neither holds,
        // for example when the path names an existing file.
        if (!dir.mkdirs() && !dir.isDirectory())
        {
            throw new IOException("Could not create " + dir);
        }
    }
}
