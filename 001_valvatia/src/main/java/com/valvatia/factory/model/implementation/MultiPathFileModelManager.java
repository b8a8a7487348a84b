/*
 * A FileModelManager that passes each operation to a separate FileModelManager for the models root
 * currently in configuration. The root is looked up on every call, so changing the configured path
 * at runtime switches to a manager with its own container cache. Each new manager scans its models
 * once, on creation, while MultiPathExternalModelPropertiesStorage skips saveData.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.factory.model.SourceModel;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.SortedSet;

public class MultiPathFileModelManager extends FileModelManager {
    
    /**
       Holds a FileModelManager for each model root directory
     */
    private static HashMap managers = new HashMap();
    
    /**
       Gets a FileModelManager based on the current model root directory
     */
    private static synchronized FileModelManager getCurrentManager() {
        String currentRoot = FileModelManager.getCurrentRootDirectory();
        FileModelManager manager = (FileModelManager)managers.get(currentRoot);
        if (manager == null) {
            manager = new FileModelManager(); 
            managers.put(currentRoot, manager);
            
            // Scan models of the new manager without saving external properties meanwhile
            try {
                // Any saveData call on the properties storage made during this scan is skipped.
                // The finally block clears the flag even if the scan throws.
                MultiPathExternalModelPropertiesStorage.setSkipSave(true);
                manager.scanModels();
            } finally {
                MultiPathExternalModelPropertiesStorage.setSkipSave(false);
            }
            
        } 
        return manager;
    }
    
   
    protected void scanModels() {
        // The per-root manager is a plain FileModelManager, so this calls its own scan and does
        // not recurse.
        getCurrentManager().scanModels();
    }

    public SourceModel loadInternal(String modelID) {
        return getCurrentManager().loadInternal(modelID);
    }

    public void saveInternal(SourceModel src) throws IOException {
        getCurrentManager().saveInternal(src);
    }

    public SourceModel saveAsInternal(SourceModel src, String modelID)
            throws IOException {
        return getCurrentManager().saveAsInternal(src, modelID);
    }

    public boolean deleteInternal(String modelID) throws SecurityException, IOException {
        return getCurrentManager().deleteInternal(modelID);
    }

    protected Long getVersionKeyInternal(String modelID) {
        return getCurrentManager().getVersionKeyInternal(modelID);
    }

    protected boolean modelExistsInternal(String modelID) {
        return getCurrentManager().modelExistsInternal(modelID);
    }

    public SourceModel createEmptyModel() {
        return getCurrentManager().createEmptyModel();
    }

    public SortedSet getAllModelIDs() {
        // The per-root manager rescans its roots before listing.
        return getCurrentManager().getAllModelIDs();
    }

    public String translateFilenameToModelID(String filename,
            boolean shouldExist) {
        return getCurrentManager().translateFilenameToModelID(filename, shouldExist);
    }

    public String translateModelIDToFilename(String modelID, boolean shouldExist) {
        return getCurrentManager().translateModelIDToFilename(modelID, shouldExist);
    }

    public Collection getDerivableStartingTemplates() {
        return getCurrentManager().getDerivableStartingTemplates();
    }

}
