package neo.phoenix.publication.export;

import com.drasatia.syndication.xml.ExportConfiguration;

import java.util.List;

import neo.phoenix.publication.ExportForm;
import neo.xredsys.api.IOObject;

/**
 * This interface should implementaded by any helper that 
 * wants to add export functionalites to the migration export.
 * 
 */
public interface ExportRunnerHelper {

    /**
     * Return a list of IOobjects that needs to be exported
     * @param pExportConfiguration
     * @param pExportForm
     * @return
     */
    List<IOObject> export(ExportForm pExportForm, ExportConfiguration pExportConfiguration);
    
}
