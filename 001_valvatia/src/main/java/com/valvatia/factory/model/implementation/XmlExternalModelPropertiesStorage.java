/*
 * Keeps model property quadruples (model ID, processor name, property name and value) and a map of
 * model version keys in memory, and stores them as one UTF-8 XML file. Each quadruple sits in a
 * master list and is indexed in two maps of lists, one keyed by model ID and one by processor
 * name; add and the two delete methods update all three together. The constructor loads the file
 * named by a config property, or models/ExternalModelProperties.xml under the home directory.
 * saveData rewrites the whole file from what is currently in memory.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.BSConfig;
import com.valvatia.factory.model.ExternalModelPropertiesStorage;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XmlExternalModelPropertiesStorage implements ExternalModelPropertiesStorage {
    
    /**
     * Returns the index list itself, not a copy, so a caller that changes it changes the index. An
     * unknown ID also gets a new empty list stored in the map.
     */
    public Collection findByModelID(String modelID) {
        return getModelList(modelID);
    }

    /**
     * Scans the processor's list rather than the model's and keeps the entries whose model ID
     * equals modelID. If either argument is null, the result is an empty new list.
     */
    public Collection findByModelIDAndProcessor(String modelID,
        String processorName) {
        Collection result = new ArrayList();
        if ((modelID != null) && (processorName != null)) {
            Iterator iter = getProcessorList(processorName).iterator();
       
            while (iter.hasNext()) {
                Quadruple quadruple = (Quadruple) iter.next();
                if (modelID.equals(quadruple.getModelID())) {
                    result.add(quadruple);
                }
            }
        }
        return result;
    }

    /**
     * Like findByModelID, this returns the live index list and creates an empty one for an unknown
     * name.
     */
    public Collection findByProcessor(String processorName) {
        return getProcessorList(processorName);
    }

    /**
     * Filters the processor's list by property name into a new list, so removing items from the
     * result leaves storage unchanged.
     */
    public Collection findByProcessorAndProperty(String processorName,
        String propertyName) {
        Collection result = new ArrayList();
        if ((propertyName != null) && (processorName != null)) {
            Iterator iter = getProcessorList(processorName).iterator();
        
            while (iter.hasNext()) {
                Quadruple quadruple = (Quadruple) iter.next();
                if (propertyName.equals(quadruple.getPropertyName())) {
                    result.add(quadruple);
                }
            }
        }
        return result;
    }

    /**
     * Each of the model's quadruples is removed from the master list and from its processor's
     * list, and then the model's own list is dropped. Processor lists emptied this way stay in
     * listsByProcessor.
     */
    public void deleteByModelID(String modelID) {
        Iterator iter = getModelList(modelID).iterator();
    
        while (iter.hasNext()) {
            Quadruple quadruple = (Quadruple) iter.next();
            allQuadruples.remove(quadruple);
            String processorName = quadruple.getProcessorName();
            getProcessorList(processorName).remove(quadruple);
        }

        listsByModelID.remove(modelID);
    }

    /**
     * Mirrors deleteByModelID but is keyed by processor. Model lists emptied this way stay in
     * listsByModelID.
     */
    public void deleteByProcessor(String processorName) {
        Iterator iter = getProcessorList(processorName).iterator();
    
        while (iter.hasNext()) {
            Quadruple quadruple = (Quadruple) iter.next();
            allQuadruples.remove(quadruple);
            String modelID = quadruple.getModelID();
            getModelList(modelID).remove(quadruple);
        }

        listsByProcessor.remove(processorName);
    }

    /**
     * The same quadruple object goes into all three collections. Adding it twice stores it twice
     * in each of them.
     */
    public void add(Quadruple quadruple) {
        allQuadruples.add(quadruple);
        String modelID = quadruple.getModelID();
        getModelList(modelID).add(quadruple);
        String processorName = quadruple.getProcessorName();
        getProcessorList(processorName).add(quadruple);
    }

    public void addAll(Collection quadruples) {
        Iterator iter = quadruples.iterator();
    
        while (iter.hasNext()) {
            Quadruple quadruple = (Quadruple) iter.next();
            add(quadruple);
        }
    }

    /**
     * Keeps the caller's map object itself; toXml later writes each of its values through
     * toString.
     */
    public void setModelVersionKeys(Map map) {
        modelVersionKeys = map;
    }
    
    public Map getModelVersionKeys() {
        return modelVersionKeys;
    }

    /**
     * Replaces every collection with a new empty one. The file on disk keeps its old contents
     * until saveData runs.
     */
    public void clear() {
        allQuadruples = new ArrayList();
        listsByModelID = new HashMap();
        listsByProcessor = new HashMap();
        modelVersionKeys = new HashMap();
    }
    
    /**
     * Overwrites the whole file with the current contents. Any exception, including a failure to
     * open the file, is caught and printed here and is not rethrown.
     */
    public void saveData() {
        IXml data = toXml();
        
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                Writer writer = new OutputStreamWriter(fos, ENCODING);
                data.writeXml(writer);
                writer.flush();
                writer.close();
            } finally {
                fos.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Builds AllData with a MapData section of ModelVersion entries, then a PropertiesData section
     * holding every quadruple in master-list order. Entries with a null key are skipped, and a
     * null version is written as "0".
     */
    private IXml toXml() {
        IXml result = XmlUtil.create(ALLDATA);
        
        IXml mapTop = result.addChildElement(MAPDATA);
        Iterator iter = modelVersionKeys.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (entry.getKey() == null) {
                continue;
            }
            Object value = entry.getValue();
            if (value == null) {
                value = "0"; //$NON-NLS-1$
            }
            IXml node = mapTop.addChildElement(MODELVERSION);
            node.addChildWithText(MODELID, entry.getKey().toString());
            node.addChildWithText(VERSIONKEY, value.toString());
        }
        
        IXml propTop = result.addChildElement(PROPDATA);
        iter = allQuadruples.iterator();
        while (iter.hasNext()) {
            Quadruple quadruple = (Quadruple) iter.next();
            propTop.addChildElement(toXml(quadruple));
        }
		
        return result;
	}
    
    private List getModelList(String modelID) {
        return getListFromMap(modelID, listsByModelID);
    }

    private List getProcessorList(String processorName) {
        return getListFromMap(processorName, listsByProcessor);
    }
    
    /**
     * Creates and stores an empty list when the key is missing, so lookups always get a list and
     * later adds to it are kept in the map.
     */
    private List getListFromMap(String key, Map map) {
        List result = (List) map.get(key);
        if (result == null) {
            result = new ArrayList();
            map.put(key, result);
        }
        return result;
    }
    
    private static IXml toXml(Quadruple quadruple) {
        IXml result = XmlUtil.create(QUADRUPLE);
        result.addChildWithText(MODELID, quadruple.getModelID());
        result.addChildWithText(PROCESSORNAME, quadruple.getProcessorName());
        result.addChildWithText(PROPERTYNAME, quadruple.getPropertyName());
        result.addChildWithText(PROPERTYVALUE, quadruple.getPropertyValue());
        return result;
	}

    /**
     * Model ID, processor and property name must all be non-empty; otherwise this returns null and
     * the loader skips that element. The value may be missing or empty.
     */
    private static Quadruple createQuadruple(IXml xml) {
        Quadruple result = null;
        
        String modelID = xml.getText(MODELID);
        String processor = xml.getText(PROCESSORNAME);
        String propertyName = xml.getText(PROPERTYNAME);
        String value = xml.getText(PROPERTYVALUE);
        
        if ((modelID != null) && (modelID.length() != 0) &&
			(processor != null) && (processor.length() != 0) &&
			(propertyName != null) && (propertyName.length() != 0)) {
			result = new Quadruple(modelID, processor, propertyName, value);
		}
        
        return result;	
    }
    


    public XmlExternalModelPropertiesStorage() {
        //..open up the previous generated file and parse it
    	String filename = BSConfig.getProperty("valvatia.location.externalmodelproperties.savefile", null); //$NON-NLS-1$
    	// Falls back to the default path when the config property is absent or empty.
    	if ((filename == null) || (filename.length() == 0)) {
    		filename = StringUtil.strcat(BSConfig.getHomedir(), File.separator,
				"models", File.separator, //$NON-NLS-1$
				"ExternalModelProperties.xml"); //$NON-NLS-1$
    	}
    		
        file = new File(filename);
		
		// When there is no file yet, only the parent directories are created and storage starts
		// out empty.
		if (!file.exists()) {
			//...make the directory
			file.getParentFile().mkdirs();
		} else {
			try {
				FileInputStream fis = new FileInputStream(file);
				IXml top;
				try {
					Reader reader = new InputStreamReader(fis, ENCODING);
					top = XmlUtil.parseXml(reader);
					reader.close();
				} finally {
					fis.close();
				}
		    	if (top != null) {
                    // Starts at the first Quadruple under PropertiesData and walks its following
                    // sibling elements. Quadruples are loaded before version keys.
                    for (IXml node = top.findElement(FIRSTQUAD);
                         node != null; node = node.getNextSiblingElement()) {
                        Quadruple quad = createQuadruple(node);
						if (quad != null) {
							add(quad);
						}
					}
                    
                    for (IXml node = top.findElement(FIRSTMODELVERSION);
                         node != null; node = node.getNextSiblingElement()) {
                        String modelID = node.getText(MODELID);
                        String versionKey = node.getText(VERSIONKEY);
                        // Long.valueOf throws on a missing or non-numeric VersionKey. The catch
                        // below then stops loading, which keeps all quadruples and any version
                        // entries read so far.
                        Long version = Long.valueOf(versionKey);
                        modelVersionKeys.put(modelID, version);
                    }
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
    }

    public static final String ENCODING = "UTF-8"; //$NON-NLS-1$
    public static final String ALLDATA = "AllData"; //$NON-NLS-1$
    public static final String MAPDATA = "MapData"; //$NON-NLS-1$
    public static final String PROPDATA = "PropertiesData"; //$NON-NLS-1$
    public static final String QUADRUPLE = "Quadruple"; //$NON-NLS-1$
    public static final String MODELVERSION = "ModelVersion"; //$NON-NLS-1$
    public static final String MODELID = "ModelID"; //$NON-NLS-1$
    public static final String PROCESSORNAME = "ProcessorName"; //$NON-NLS-1$
    public static final String PROPERTYNAME = "PropertyName"; //$NON-NLS-1$
    public static final String PROPERTYVALUE = "PropertyValue"; //$NON-NLS-1$
    public static final String VERSIONKEY = "VersionKey"; //$NON-NLS-1$
    /**
     * Path to the first Quadruple element inside PropertiesData; FIRSTMODELVERSION does the same
     * for MapData.
     */
    public static final String FIRSTQUAD = PROPDATA + "/" + QUADRUPLE + "[0]"; //$NON-NLS-1$ //$NON-NLS-2$
    public static final String FIRSTMODELVERSION = MAPDATA + "/" + MODELVERSION + "[0]"; //$NON-NLS-1$ //$NON-NLS-2$
    
    private File file;
    /**
     * Master list in insertion order; saveData writes quadruples in this order.
     */
    private List allQuadruples = new ArrayList();
    /**
     * Maps a model ID to the list of that model's quadruples, sharing the same objects with
     * allQuadruples.
     */
    private Map listsByModelID = new HashMap();
    private Map listsByProcessor = new HashMap();
    /**
     * Maps a model ID to its version key. Values loaded from the file are Long.
     */
    private Map modelVersionKeys = new HashMap();
}
