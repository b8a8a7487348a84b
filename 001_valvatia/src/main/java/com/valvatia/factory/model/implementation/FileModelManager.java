/*
 * Maps model IDs such as "a/b" to ".model" files below one root directory or several ';'-separated
 * ones, taken from configuration. fileMap holds one FileModelContainer per known ID. It is filled
 * lazily by loads and saves, or eagerly by scanModels, which walks every root. Loads and saves go
 * through the container, which caches the parsed model and reloads it when the file changes.
 * translateModelIDToFilename and translateFilenameToModelID convert between the two forms, and the
 * back-door methods accept raw paths, including paths outside every root.
 */
package com.valvatia.factory.model.implementation;

import com.valvatia.BSConfig;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class FileModelManager extends SourceModelManager {
    /**
     * Either one directory or a ';'-separated list. The constructor appends a separator to the end
     * of the whole string.
     */
    private String rootDirName = null;

    /**
     * Static, so the value read by the most recently constructed manager applies to all of them.
     * Above 0 it prints problems and stack traces, above 1 scan progress, at 3 or more each load,
     * and at 4 or more the loaded XML.
     */
    static private int dumpInfoLevel;
    
    public static final String MODELEXTENSION = ".model";
    /**
     * Accepted only when turning a file name into an ID; scanning and ID-to-file translation use
     * MODELEXTENSION alone.
     */
    public static final String OLDMODELEXTENSION = ".bowmodel";
    public static final int EXT_LENGTH = MODELEXTENSION.length();
    public static final int OLDEXT_LENGTH = OLDMODELEXTENSION.length();


    /**
     * Returns the live set. Nothing in this class adds to it; StandardModelProcessor checks model
     * IDs against it.
     */
    public Collection getDerivableStartingTemplates() {
        return derivableStartingTemplates;
    }
    
    public FileModelManager() {
        // see if we want to dump info messages as we load models
        dumpInfoLevel = BSConfig.getPropertyInt("valvatia.location.models.dumpInfoLevel",1);
        
        // Setup root path based on HOME
        rootDirName = getCurrentRootDirectory();
        // Be sure root is terminated with a slash
        if (!rootDirName.endsWith(File.separator)) { 
            // For a single root "/x/models" the result is "/x/models/", so that
            // translateModelIDToFilename can concatenate the ID directly. With a list "a;b" only
            // the last entry gains the separator.
            rootDirName = rootDirName + File.separator;
        }
        // Slash translation is switched off only when File.pathSeparatorChar is '/'.
        if (File.pathSeparatorChar == '/') {
            mustTranslateSlashes = false;
        }
    }

    /**
     * Re-reads configuration on each call and returns only the first root; "a;b" gives "a".
     */
    public static String getRootModelDirName() {
        return getFirstPathElement(getCurrentRootDirectory());
    }
    
    /**
     * A known ID is loaded while holding the container's lock. An unknown ID is first resolved to
     * an existing file, and a missing file returns null rather than an empty model.
     */
    public SourceModel loadInternal(String modelID) {
        if (dumpInfoLevel >= 3) {
            System.out.println("Loading Model " + modelID);
        }
        SourceModel result = null;
        FileModelContainer container = (FileModelContainer)fileMap.get(modelID);
        if (container != null) {
            synchronized(container) {
                result = container.getSourceModel();
            }
        }
        else {
            // Does the file exist?
            String filename = translateModelIDToFilename(modelID, true);
            if (filename != null) {
                // loadFromFile registers the container, so later loads of this ID take the first
                // branch.
                result = loadFromFile(modelID, filename);
            }
        }
        if (dumpInfoLevel >= 4) {
            if (result == null) {
                System.out.println("Model not found!");
            }
            else {
                System.out.println("Model contents");
                System.out.println(result.getXml().toString());
            }
        }
            
        return result;
    }

    /**
     * Synchronized on the manager. It checks the map again because another thread may have
     * registered the ID after loadInternal's unlocked lookup. The new container is added only
     * after its first load succeeds, so a load that throws leaves no entry.
     */
    public synchronized SourceModel loadFromFile(String modelID, String filename) {
        SourceModel result = null;
        FileModelContainer container = (FileModelContainer)fileMap.get(modelID);
        if (container != null) {
            result = container.getSourceModel();
        }
        else {
            container = new FileModelContainer(filename, modelID);
            result = container.getSourceModel();
            addContainer(modelID, container);
        }
        return result;
    }

        /**
         * A path below a root is loaded by its derived ID and cached like any other load. Any
         * other path is read through a throwaway container with no ID that is never registered.
         */
        public SourceModel backDoorLoad(String filename) {
            SourceModel result = null;
            String modelID = translateFilenameToModelID(filename, false);
            if (modelID != null) {
                result = loadInternal(modelID);
            }
            else { 
                FileModelContainer container = new FileModelContainer(filename, null);
                result = container.getSourceModel();
            }
            return result;
        }

     /**
      * For a path below a root, the model is saved under its own getModelID, not the ID derived
      * from the filename. Otherwise it is written straight to the given file without registering a
      * container.
      */
     public SourceModel backDoorSave(String filename, SourceModel model) throws IOException {
         String modelID = translateFilenameToModelID(filename, false);
         if (modelID != null) {
             saveInternal(model);
         }
         else { 
             FileModelContainer container = new FileModelContainer(filename, model.getModelID(), model);
             container.saveInternal();
         }
         return model;
     }

    /**
     * For a path below a root, a copy is saved under the ID derived from the filename and
     * newModelID is not used. Otherwise the model is written to the file with the cleaned
     * newModelID kept only in the unregistered container. Either way the method returns the model
     * that was passed in.
     */
    public SourceModel backDoorSaveAs(String filename, SourceModel model, String newModelID) throws IOException {
        String modelID = translateFilenameToModelID(filename, false);
        newModelID = cleanUpModelID(newModelID);
        if (modelID != null) {
            saveAsInternal(model, modelID);
        }
        else {
            FileModelContainer container = new FileModelContainer(filename, newModelID, model);
            container.saveInternal();
        }
        return model;
    }

    private synchronized void addContainer(String modelID, FileModelContainer container) {
        fileMap.put(modelID, container);
    }

    /**
     * With root "/m/" and ID "a/b" it returns "/m/a/b.model". With several roots it picks the
     * first root that holds the file, or the first root when none does. With shouldExist true, a
     * missing file gives null and an existing one gives its canonical path.
     */
    public String translateModelIDToFilename(String modelID, boolean shouldExist) {
        // Clean up the model name to remove any mischief at the beginning or end of the model name
        modelID = cleanUpModelID(modelID);
        String result = null;
        File file = null;
        if (rootDirName.indexOf(';') >= 0) {
            // Several root directories: take the first one holding the model, else the first one
            String modelPath = StringUtil.strcat(modelID, MODELEXTENSION);
            StringTokenizer st = new StringTokenizer(rootDirName, ";", false);
            while (st.hasMoreTokens()) {
                String baseDirectoryName = st.nextToken();
                File baseDirectory = new File(baseDirectoryName);
                File modelFile = new File(baseDirectory, modelPath);
                // The first root's candidate is kept as the fallback when no root contains the
                // file.
                if (file == null) {
                    file = modelFile;
                }
                if (modelFile.exists()) {
                    file = modelFile;
                    break;
                }
            }
            // The File constructor has already joined root and relative path with the platform
            // separator.
            result = file.getPath();
        }
        else {
            result = StringUtil.strcat(rootDirName, modelID, MODELEXTENSION);
        }            
        // IDs always use '/'; the replacement turns them into platform separators.
        if (mustTranslateSlashes && result != null) {
            // This lets us migrate across Unix/NT
            result = result.replace('/', File.separatorChar);
        }
        if (shouldExist) {
            if (file == null) {
                file = new File(result);
            }
            try {
                // If canonicalization fails, result stays the uncanonical path and the stack trace
                // is printed only when dumpInfoLevel is above 0.
                result = file.getCanonicalPath();
            }
            catch (Exception ex) {
                if (dumpInfoLevel > 0) {
                    ex.printStackTrace();
                }
            }
            
            if (!file.exists()) {
                result = null;
            }
            else {
                try {
                    String filename = file.getCanonicalPath();
                    // Any mismatch between result and the file's canonical path is treated as not
                    // found.
                    if (!filename.equals(result)) {
                        result = null;
                    }
                }
                catch (IOException ex) {
                    throw new WrappedException(ex);
                }
            }
        }
        return result;
    }

/**
 * Translates a file path below one of the model root directories into a model ID, by removing the
 * root directory and the model extension and using forward slashes as separators.
 */
    public String translateFilenameToModelID(String filename, boolean shouldExist) {
        // Roots are tried in order and the first match wins, because result must still be null. A
        // name ending in neither extension gives null. With shouldExist true, a missing file gives
        // null as well. Example: root "/m" and file "/m/a/b.model" give prefix "/m/" and ID "a/b".
        File file = new File(filename);
        
        try {
            // Canonical Path be assured for checking starting path
            filename = file.getCanonicalPath();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
        String result = null;
        String[] rootDirs = StringUtil.tokenize(rootDirName, ";", false);
        for (int i = 0; i < rootDirs.length; i++) {
            String rootDir = rootDirs[i];
            String rootPrefix = null;
            // Canonical root path for checking starting path
            try {
                rootDir = new File(rootDir).getCanonicalPath();
            }
            catch (Exception e){
                if (dumpInfoLevel > 0) {
                    e.printStackTrace();
                }
            }
            // The trailing separator stops root "/m" from matching a file under "/m2".
            rootPrefix = rootDir.endsWith(File.separator) ? rootDir : rootDir + File.separator;
           if (result == null && (!shouldExist || file.exists()) && filename.startsWith(rootPrefix)) {
                int rootLength = rootPrefix.length();
                int len = 0;
                
                if (filename.endsWith(MODELEXTENSION)) {
                    len = EXT_LENGTH;
                }
                else if (filename.endsWith(OLDMODELEXTENSION)) {
                    len = OLDEXT_LENGTH;
                }
                
                if (len != 0) {
                    // The prefix and the extension are cut off, leaving the path relative to the
                    // root.
                    result = filename.substring(rootLength, filename.length() - len);
                    if (mustTranslateSlashes) {
                        result = result.replace(File.separatorChar, '/');
                    }
                }
            }
        }
        return result;
    }    
    
        public boolean deleteInternal(String modelID) throws SecurityException, IOException {
            // Model
            return deleteSourceModelFromModelID(modelID);
        }

    public void saveInternal(SourceModel src) throws IOException {
        String modelID = src.getModelID();
        saveSourceModelToModelID(src, modelID);
    }

    /**
     * Returns the copy, which is now cached under modelID, rather than src.
     */
    public SourceModel saveAsInternal(SourceModel src, String modelID) throws IOException {
        // !!!WARNING -- clean up model ID before this
        SourceModel result = new XmlSourceModel(src, modelID);
        saveSourceModelToModelID(result, modelID);
        return result;
    }

       /**
        * The container is removed from the map before anything else, so an ID that is not in
        * fileMap throws IOException even if its file exists. The ID stays removed even when the
        * file is not deleted. The path is resolved with shouldExist true, so a missing file passes
        * null and the result is false.
        */
       private boolean deleteSourceModelFromModelID(String modelID) throws SecurityException, IOException {
           boolean isDeleted = false;

               FileModelContainer container;
               synchronized (this) {
                   container = (FileModelContainer)fileMap.remove(modelID);
               }
                if (container == null) {
                    throw new IOException("No model with ID " + modelID + " found on disk.");
                }
                String fileName = translateModelIDToFilename(modelID, true);
                isDeleted = container.deleteSourceModel(fileName);

           return isDeleted;
       }

    /**
     * A new ID gets a path built without an existence check, and a container holding src is
     * registered. A known ID has its cached model replaced, which keeps a file change from
     * reloading over src before the write.
     */
    private void saveSourceModelToModelID(SourceModel src, String modelID) throws IOException {
        FileModelContainer container = (FileModelContainer)fileMap.get(modelID);
        if (container == null) {
            String filename = translateModelIDToFilename(modelID, false);
            container = new FileModelContainer(filename, modelID, src);
            addContainer(modelID, container);
        }
        else {
            container.setSourceModel(src);
        }
        container.saveInternal();
    }

    /**
     * Checks only the disk, not fileMap.
     */
    protected boolean modelExistsInternal(String modelID) {
        String filename = translateModelIDToFilename(modelID, true);
        return (filename != null);
    }

    /**
     * The key is the file time in milliseconds, or null when the file does not exist.
     */
    protected Long getVersionKeyInternal(String modelID) {
        Long result = null;
        String filename = translateModelIDToFilename(modelID, true);
        if (filename != null) {
            File file = new File(filename);
            long l = file.lastModified();
            result = new Long(l);
        }
        return result;
    }

    /**
     * When true, '/' in IDs becomes the platform separator and back again.
     */
    protected boolean mustTranslateSlashes = true;
    
    /**
     * Raw map from model ID to FileModelContainer. Entries are added through synchronized(this)
     * blocks or synchronized methods; scanning only adds, and only deleteInternal removes.
     */
    protected HashMap fileMap = new HashMap();
    
    protected Set derivableStartingTemplates = new HashSet();
    
    public SourceModel createEmptyModel() {
        return new XmlSourceModel(null); 
    }
    
    /**
     * Rescans every root on each call, registering new files, then copies the keys into a sorted
     * set under the manager lock. IDs whose files have vanished stay listed, because scanning
     * never removes entries.
     */
    public SortedSet getAllModelIDs() {
        scanModels();
        SortedSet result = new TreeSet();
        synchronized (this) {
            result.addAll(fileMap.keySet());
        }

        return result;
    }
    
    /**
     * An exception from one root, such as a directory that cannot be listed, ends the scan of the
     * remaining roots. It is reported only when dumpInfoLevel is above 0.
     */
    protected void scanModels() {
        try {
            String[] rootDirs = StringUtil.tokenize(rootDirName, ";", false);
            for (int i = 0; i < rootDirs.length; i++) {
                scanModels(new File(rootDirs[i]), "");
            }
        }
        catch (Exception ex) {
            if (dumpInfoLevel > 0) {
                System.out.println("Model Path Directory unavailable "+rootDirName);
            }
        }
    }

    /**
     * path accumulates '/'-joined names relative to the root, so the IDs match
     * translateFilenameToModelID's output. A file "b.model" in subdirectory "a" becomes "a/b".
     * Only ".model" files are picked up.
     */
    private void scanModels(File dir, String path) {
        if (dumpInfoLevel > 1) {
            System.out.println("---- Searching for Models in " + path);
        }
        File[] children = dir.listFiles();
        for (int i = 0; i < children.length; i++) {
            File child = children[i];
            String name;
            if (path.length() == 0) {
                name = child.getName();
            }
            else {
                name = StringUtil.strcat(path, "/", child.getName());
            }
            if (child.isDirectory()) {
                scanModels(child, name);
            }
            else if (name.endsWith(MODELEXTENSION)) {
                name = name.substring(0,name.length() - EXT_LENGTH);
                addModel(child, name);
            }
        }
    }

    /**
     * An existing container for the ID is kept; a new one is created only when none is present.
     * processModel runs for every located file, and any exception is swallowed, printed only when
     * dumpInfoLevel is above 0.
     */
    private void addModel(File modelFile, String modelID) {
        try {
            if (dumpInfoLevel > 1) {
                System.out.println("*** Located Model: "+ modelID);
            }
            synchronized (this) {
                FileModelContainer container = (FileModelContainer)fileMap.get(modelID);
                if (container == null) {
                    container = new FileModelContainer(modelFile.getAbsolutePath(), modelID);
                    fileMap.put(modelID, container);
                }
            }
            processModel(modelID);
        } catch (Exception ex) {
            if (dumpInfoLevel > 0) {
                System.out.println("Problem with model ID " + modelID + "   File " + modelFile + " \n" + ex.getMessage());
            }
        }
    }

/**
 * Returns the configured models path, or the models folder below the home directory if none is set.
 */
    static String getCurrentRootDirectory() {
        String rootDirName = BSConfig.getProperty("valvatia.location.models.path", null);

        // An empty property is treated the same as an unset one. The returned string may still be
        // a ';'-separated list.
        if (rootDirName == null || rootDirName.length() == 0) {
            rootDirName = BSConfig.getHomedir()+ File.separator + "models";
        }
        // Correct any possible slash mixtures
        rootDirName = rootDirName.replace('\\', File.separatorChar);
        rootDirName = rootDirName.replace('/', File.separatorChar);
        return rootDirName;
    }

    /**
     * Returns the first element of a ';'-separated path list.
     * @param path
     */
        private static String getFirstPathElement(String path) {
            // A list without ';', or with ';' at position 0, is returned unchanged, so ";a" comes
            // back as ";a".
            if (path == null || path.length() == 0 || path.indexOf(';') <= 0) {
                return path;
            }
            String[] paths = StringUtil.tokenize(path, ";", false);
            return paths[0];
        }
}
