package neo.phoenix.publication.export;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * This class collects plugged classes that needs to be executed
 * 
 */
public class PlugableExportRunner {
    
    private Map<String, ExportRunnerHelper> mExportRunners = 
                    new HashMap<String,ExportRunnerHelper>();
    
    /**
     * Add a helper to this class
     * @param pObjectType
     * @param pObject
     */
    public void addExportRunner(String pObjectType, ExportRunnerHelper pObject) {
        
        mExportRunners.put(pObjectType, pObject);
    }

    /**
     * Get all added exportrunners
     * @return
     */
    public List<ExportRunnerHelper> getExportRunners() {
        return new ArrayList<ExportRunnerHelper>(mExportRunners.values());
    }
}
