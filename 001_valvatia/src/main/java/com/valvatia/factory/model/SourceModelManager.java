package com.valvatia.factory.model;

import com.valvatia.BSConfig;
import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;

/**
 * SourceModelManager is a factory that returns Source Model objects, <b>either
 * the default implementation or optionally, a custom implementation loaded by
 * reflection (based upon the "sourcemodelmanager.implementationclass" factory
 * init parameter)</b>.
 * <p/>
 * Most applications will make use of the default (file system based)
 * implementation.
 * <p/>
 * <i> This class is intended to support only a single, application-wide,
 * instance. Thus, is is implemented as a "service". </i>
 * 
 * @see SourceModel
 */

public abstract class SourceModelManager
{
    /**
     * A protected constructor, as required for all service objects
     */
    protected SourceModelManager()
    {
    }

    /**
     * Scans the available models. Implementations call processModel for each
     * model found.
     */
    protected abstract void scanModels();

    /**
     * Receives an ID already cleaned by the public wrappers. It may return null, and
     * doProcessModel skips such models.
     */
    protected abstract SourceModel loadInternal(String modelID);

    protected abstract void saveInternal(SourceModel src) throws IOException;

    protected abstract SourceModel saveAsInternal(SourceModel src, String modelID) throws IOException;

    protected abstract boolean deleteInternal(String modelID) throws SecurityException, IOException;

    /**
     * Compared with equals in processModel, so any change to the key causes the model to be
     * re-evaluated.
     */
    protected abstract Long getVersionKeyInternal(String modelID);

    protected abstract boolean modelExistsInternal(String modelID);

    public abstract SourceModel createEmptyModel();

    public abstract SortedSet getAllModelIDs();

    /**
     * Given a physical filename, translate to a model ID.
     * 
     * @param filename
     *            the physical filename
     * @param isDir
     *            whether the item is a directory or not
     * @return the model ID for the filename
     */
    abstract public String translateFilenameToModelID(String filename, boolean isDir);

    /**
     * Given a model ID, translate it to a physical filename.
     * 
     * @param modelID
     *            the model ID
     * @param isDir
     *            whether this model ID is for a directory or not
     * @return the physical filename for the model ID
     */
    abstract public String translateModelIDToFilename(String modelID, boolean isDir);

    /**
     * Get a collection of any domain objects that can be used as a starting
     * template for derivation.
     * 
     * @return a Collection of starting templates, or an empty list if none
     */
    public Collection getDerivableStartingTemplates()
    {
        return Collections.EMPTY_LIST;
    }

    /**
     * IDs are cleaned before delegating, so "\\dir\\m" and "/dir/m" both reach the implementation
     * as "dir/m".
     */
    public SourceModel load(String modelID)
    {
        modelID = cleanUpModelID(modelID);
        return loadInternal(modelID);

    }

    public boolean delete(String modelID) throws SecurityException, IOException
    {
        boolean isDeleted = false;
        modelID = cleanUpModelID(modelID);
        isDeleted = deleteInternal(modelID);
        if (isDeleted && store != null)
        {
            // Stored properties are dropped only when the implementation reports that the model
            // was actually deleted.
            store.deleteByModelID(modelID);
        }
        return isDeleted;
    }

    public void save(SourceModel src) throws IOException
    {
        saveInternal(src);
    }

    public SourceModel saveAs(SourceModel src, String modelID) throws IOException
    {
        modelID = cleanUpModelID(modelID);
        return saveAsInternal(src, modelID);
    }

    public boolean modelExists(String modelID)
    {
        modelID = cleanUpModelID(modelID);
        return modelExistsInternal(modelID);
    }

    /**
     * Resolves relative IDs against the source model's folder; anything else is returned as given.
     * For source "x/y/a", "./b" gives "x/y/b" and "../c" gives "x/c". Extra "../" steps stop at
     * the root and yield "".
     */
    public String resolveRelativeModelID(SourceModel src, String relativeID)
    {
        if (relativeID.startsWith("./"))
        {
            String srcID = src.getModelID();
            // Simple append after removing "./"
            relativeID = relativeID.substring(2);
            int pos = srcID.lastIndexOf('/');
            srcID = srcID.substring(0, pos + 1);
            relativeID = StringUtil.strcat(srcID, relativeID);
        }
        else if (relativeID.startsWith("../"))
        {
            String srcID = src.getModelID();

            int pos = srcID.lastIndexOf('/'); // get rid of model ID...
            srcID = srcID.substring(0, pos + 1);
            while (relativeID.startsWith("../"))
            {
                // Searching from length()-2 skips the trailing '/' already in srcID, so one folder
                // level is removed per step.
                pos = srcID.lastIndexOf('/', srcID.length() - 2);
                srcID = srcID.substring(0, pos + 1);
                relativeID = relativeID.substring(3);
            }
            relativeID = StringUtil.strcat(srcID, relativeID);
        }
        return relativeID;
    }

    /**
     * Builds an ID that resolveRelativeModelID turns back into absoluteID. For source "a/b/m" and
     * target "a/c/n", this gives "../c/n". For source "a/m" and target "a/n", it gives "./n".
     */
    public String createRelativeModelID(SourceModel src, String absoluteID)
    {
        // OK, compute a natural resolution here...
        String srcID = src.getModelID();
        StringTokenizer sTok = new StringTokenizer(srcID, "/", false);
        StringTokenizer aTok = new StringTokenizer(absoluteID, "/", false);
        String lastATok = "";

        while (sTok.hasMoreTokens() && aTok.hasMoreTokens())
        {
            String lastSTok = sTok.nextToken();
            lastATok = aTok.nextToken();
            if (!lastSTok.equals(lastATok))
            {
                // Start of divergent paths...
                break;
            }
        }
        // Now modify to get a relative path
        String relativeID = "";
        while (sTok.hasMoreTokens())
        {
            // One "../" is added for each source token left after the point where the paths
            // diverge, including the model's own name.
            relativeID += "../"; // For shortage of path components in source
            sTok.nextToken();
        }
        if (relativeID.length() == 0)
        {
            relativeID = "./"; // model ID overlap...
        }
        relativeID += lastATok; // strcat for first "../" or "./" + first token
        while (aTok.hasMoreTokens())
        {
            lastATok = aTok.nextToken();
            relativeID = StringUtil.strcat(relativeID, "/", lastATok);
        }
        return relativeID;
    }

    // -------------------------------------------------------------------------
    /**
     * Converts backslashes in a modelID to '/' and strips any leading '/'.
     */
    public static String cleanUpModelID(String modelID)
    {
        // For example, "\\\\a\\b" becomes "a/b". A null ID throws a NullPointerException.
        modelID = modelID.replace('\\', '/');
        while (modelID.startsWith("/"))
        {
            modelID = modelID.substring(1);
        }
        return modelID;
    }

    /**
     * processingModels is true only when a store and at least one model processor were loaded. All
     * processing paths depend on that.
     */
    private static ExternalModelPropertiesStorage store = null;
    private static boolean processingModels = false;
    private static Map modelVersionKeyMap = null;  // NOTE: synchronized externally by manager
    private static Set unfoundModels = null; 
    private static ModelProcessor[] modelProcessors = null;
    
    /**
     * Also triggers a full rescan at most once per processingInterval when processing is on.
     */
    public static ExternalModelProperties getExternalModelProperties()
    {
        if (processingModels)
        {
            // Because model processing occurs externally to other SourceModel
            // lifecycle activities, we periodically check models here.
            processAllModels(manager);
        }
        return store;
    }
    
    /**
     * Called by scanModels for each model found. A new key is evaluated. A changed key has its old
     * entries deleted and is re-evaluated. An unchanged key is skipped. The ID is removed from
     * unfoundModels so that only vanished models remain at the end of a scan.
     */
    protected void processModel(final String modelID)
    {
        if (processingModels)
        {
            if (unfoundModels != null) unfoundModels.remove(modelID);
            final Long key = getVersionKeyInternal(modelID);
            final Long oldKey = (Long)modelVersionKeyMap.put(modelID, key);
            if (oldKey == null)
            {
                doProcessModel(modelID);
            }
            else if (!oldKey.equals(key))  // Version key changed
            {
                // Delete all Quadruples for the modelID and reevaluate
                store.deleteByModelID(modelID);
                doProcessModel(modelID);
            }
        }
    }
    
    private void doProcessModel(final String modelID)
    {
        // If the model does not load, its version key is still recorded, so it is not retried
        // until the key changes.
        final SourceModel model = loadInternal(modelID);
        if (model != null)
        {
            for (int i = 0; i < modelProcessors.length; i++)
            {
                // A fresh list per processor makes each entry carry that processor's class name.
                final List list = new ArrayList();
                final String processorName = modelProcessors[i].getClass()
                        .getName();
                final ModelProcessor.QuadrupleGenerator generator = new ModelProcessor.QuadrupleGenerator(
                        modelID, processorName, list);
                modelProcessors[i].evaluateModel(model, generator, this);
                store.addAll(list);
            }
            // During a full scan unfoundModels is non-null, so saving is left to the end of the
            // pass. Outside a scan the store is saved at once.
            if (unfoundModels == null) 
            {
                store.saveData();
            }
        }
    }
    
    /**
     * The value is in milliseconds, defaulting to 60000 and raised to at least 5000.
     */
    private static long processingInterval = 60000L;
    private static long lastProcessed = 0;
    
    /**
     * Runs only once, while modelProcessors is null, so the second call during initialize does
     * nothing. Class names may be separated by ',', ';' or spaces. Classes that fail to load are
     * skipped.
     */
    private static synchronized void initializeModelProcessors()
    {
        if (modelProcessors == null) 
        {
            processingInterval = BSConfig.getPropertyLong("valvatia.settings.sourcemodelmanager.modelprocessinginterval", 60000);
            if (processingInterval < 5000) processingInterval = 5000;
            final List list = new ArrayList();
            final String classes = BSConfig.getProperty(
                    "valvatia.settings.sourcemodelmanager.modelprocessors", ""); //$NON-NLS-1$
            final StringTokenizer tok = new StringTokenizer(classes, ",; ", false); //$NON-NLS-1$
            while (tok.hasMoreTokens())
            {
                final String className = tok.nextToken();
                final ModelProcessor processor = (ModelProcessor)loadClass(
                        className, "ModelProcessor", false); //$NON-NLS-1$
                if (processor != null)
                {
                    list.add(processor);
                }
            }
            modelProcessors = new ModelProcessor[list.size()];
            final Iterator iter = list.iterator();
            int i = 0;
            while (iter.hasNext())
            {
                modelProcessors[i] = (ModelProcessor)iter.next();
                i++;
            }
        }
    }
    
    /**
     * If the store class does not load, store stays null and model processing stays off.
     */
    private static void initializeExternalModelProperties()
    {
        final String className = BSConfig
                .getProperty(
                        "valvatia.settings.sourcemodelmanager.externalmodelpropertiesclass", //$NON-NLS-1$
                        "com.valvatia.factory.model.implementation.XmlExternalModelPropertiesStorage"); //$NON-NLS-1$
        store = (ExternalModelPropertiesStorage)loadClass(className,
                "ExternalModelPropertiesStorage", false); //$NON-NLS-1$
        
        initializeModelProcessors();
        
        if (store != null && modelProcessors != null && modelProcessors.length > 0)
        {
            processingModels = true;
            // Starts from the keys held by the store, so models whose key matches a stored entry
            // are not re-evaluated.
            modelVersionKeyMap = store.getModelVersionKeys();
        }
    }

    private static volatile SourceModelManager manager = null;

    /**
     * Obtain an instance of the appropriate SourceModelManager
     * 
     * @return a default or custom implementation of a SourceModelManager
     *         object, or NULL if it could not be created.
     */
    public static SourceModelManager getManager()
    {
        // This check is unsynchronized. initialize repeats it under the class lock, so only one
        // manager is created.
        if (manager == null)
        {
            initialize();
        }
        return manager;
    }

    private synchronized static void initialize()
    {
        if (manager != null)
            return;

        // Processors must be known before the store is set up, because processingModels depends on
        // both.
        initializeModelProcessors();
        initializeExternalModelProperties();
        
        final String className = BSConfig
                .getProperty(
                        "valvatia.settings.sourcemodelmanager.implementationclass", //$NON-NLS-1$
                        "com.valvatia.factory.model.implementation.FileModelManager"); //$NON-NLS-1$

        // Passing true makes a failure to load the manager class end the process.
        SourceModelManager tmanager = (SourceModelManager)loadClass(className,
                "SourceModelManager", true); //$NON-NLS-1$

        if (tmanager != null)
        {
            // Do any initialization work required before we return. If this
            // results in an exception, then we will not be instantiated.
            if (processingModels)
            {
                processAllModels(tmanager);
            }
            else 
            {
                tmanager.scanModels();
            }
            manager = tmanager;
        }
    }
    
    /**
     * The unsynchronized time test keeps the common call cheap. It is repeated under the lock so
     * concurrent callers run only one scan. Because lastProcessed starts at 0, the first call
     * always scans.
     */
    private static void processAllModels(final SourceModelManager mgr)
    {
        final long time = System.currentTimeMillis();
        if (time > lastProcessed + processingInterval)
        {
            processAllModelsSynchronized(mgr);            
        }        
    }
    
    private static synchronized void processAllModelsSynchronized(final SourceModelManager mgr)
    {
        final long time = System.currentTimeMillis();
        if (time > lastProcessed + processingInterval)
        {
            // The following removes elements from the Set as it processes models, and
            // at the end the Set will contain only those unfound models which had
            // entries in the quadruple store.
            unfoundModels = new HashSet(modelVersionKeyMap.keySet());
            mgr.scanModels();
            final Iterator iter = unfoundModels.iterator();
            while (iter.hasNext())
            {
                final String modelID = (String)iter.next();
                store.deleteByModelID(modelID);
                modelVersionKeyMap.remove(modelID);
                for (int i = 0; i < modelProcessors.length; i++)
                {
                    modelProcessors[i].modelDeleted(modelID);
                }
            }
            unfoundModels = null;
            store.saveData(); 
            // The time is taken after the scan, so the interval counts from the end of the pass.
            lastProcessed = System.currentTimeMillis();
        }        
    }
    
    /**
     * Tries Class.forName first, then ServiceClassLoader. The class needs a public no-argument
     * constructor. On failure it prints a message and returns null, or ends the process when
     * isFatal is true. A null elementName suppresses both.
     */
    private static Object loadClass(final String className,
            final String elementName, final boolean isFatal)
    {
        Object result = null;
        try
        {
            final Class theClass = Class.forName(className);
            result = theClass.newInstance();
        }
        catch (ClassNotFoundException e)
        {
            try
            {
                ClassLoader cl = new ServiceClassLoader();
                Class c = cl.loadClass(className);
                result = c.newInstance();
            }
            catch (Exception ex)
            {
                if (elementName != null)
                {
                    String extStrPattern = Messages.getString("SourceModelManager.0"); //$NON-NLS-1$
                    String extStrMessage = StringUtil.printf(extStrPattern,
                            className, ex.getLocalizedMessage());
                    System.out.println(extStrMessage);
                    if (isFatal)
                    {
                        System.exit(1);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            if (elementName != null)
            {
                String extStrPattern = Messages.getString("SourceModelManager.0"); //$NON-NLS-1$
                String extStrMessage = StringUtil.printf(extStrPattern,
                        className, ex.getLocalizedMessage());
                System.out.println(extStrMessage);
                if (isFatal)
                {
                    System.exit(1);
                }
            }
        } // catch
        return result;
    } // loadClass
}
