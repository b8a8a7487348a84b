/*
 * Implements ExternalModelPropertiesStorage by passing every call to an
 * XmlExternalModelPropertiesStorage chosen by the models root directory. The root is read from
 * configuration on each call through FileModelManager.getCurrentRootDirectory. Storages are
 * created on first use and kept in a static map, so each root keeps its own properties and
 * changing the configured path switches storage. A static skipSave flag turns saveData into a
 * no-op; MultiPathFileModelManager sets it while scanning a newly created manager.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.factory.model.ExternalModelPropertiesStorage;
import com.valvatia.factory.model.Quadruple;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MultiPathExternalModelPropertiesStorage implements
        ExternalModelPropertiesStorage {
    
    /**
       Holds a properties storage for each model directory
     */
    private static HashMap managers = new HashMap();
    
    private static boolean skipSave=false;
        
    private static ExternalModelPropertiesStorage getCurrentManager() {
        return getManager(FileModelManager.getCurrentRootDirectory());
    }

    /**
     * Creates and stores a new storage on a miss, so any string, even an unused path, gets one.
     */
    private static ExternalModelPropertiesStorage getManager(String currentRoot) {
        ExternalModelPropertiesStorage manager = (ExternalModelPropertiesStorage)managers.get(currentRoot);
        if (manager == null) {
            manager = new XmlExternalModelPropertiesStorage(); 
            managers.put(currentRoot, manager);
        } 
        return manager;
    }
    
    /**
     * The storage of the given models directory (the models root as FileModelManager names it),
     * created the way getCurrentManager creates it when that directory has none yet.
     */
    public ExternalModelPropertiesStorage getManagerForPath(String modelsPath) {
        // Normalizes both slash kinds the same way getCurrentRootDirectory does, so "C:/m" and
        // "C:\m" find the same entry. No trailing separator is added, so the string must otherwise
        // match the configured one.
        return getManager(modelsPath.replace('\\', File.separatorChar).replace('/', File.separatorChar));
    }

    public void clear() {
        getCurrentManager().clear();
    }

    public void deleteByModelID(String modelID) {
        getCurrentManager().deleteByModelID(modelID);
    }

    public void deleteByProcessor(String processorName) {
        getCurrentManager().deleteByProcessor(processorName);
    }

    public void add(Quadruple quadruple) {
        getCurrentManager().add(quadruple);
    }


    public void addAll(Collection quadruples) {
        getCurrentManager().addAll(quadruples);
    }

    public void setModelVersionKeys(Map map) {
        getCurrentManager().setModelVersionKeys(map);
    }

    public Map getModelVersionKeys() {
        return getCurrentManager().getModelVersionKeys();
    }

    public void saveData() {
        // Only saving is suppressed; adds and deletes still reach the current storage while the
        // flag is set.
        if (!skipSave){
            getCurrentManager().saveData();
        }
    }

    public Collection findByModelID(String modelID) {
        return getCurrentManager().findByModelID(modelID);
    }

    public Collection findByModelIDAndProcessor(String modelID,
            String processorName) {
        return getCurrentManager().findByModelIDAndProcessor(modelID, processorName);
    }

    public Collection findByProcessor(String processorName) {
        return getCurrentManager().findByProcessor(processorName);
    }

    public Collection findByProcessorAndProperty(String processorName,
            String propertyName) {
        return getCurrentManager().findByProcessorAndProperty(processorName, propertyName);
    }

    public static boolean isSkipSave() {
        return skipSave;
    }

    /**
     * Static, so it affects every instance and every root.
     */
    public static void setSkipSave(boolean skipSave) {
        MultiPathExternalModelPropertiesStorage.skipSave = skipSave;
    }

}
