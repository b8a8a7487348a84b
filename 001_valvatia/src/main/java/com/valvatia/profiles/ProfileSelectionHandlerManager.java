package com.valvatia.profiles;

import com.valvatia.BSConfig;
import com.valvatia.util.ExtensionFilenameFilter;
import com.valvatia.util.GenericClassFactory;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parsed handler descriptions are cached statically, so a single handler directory is assumed for the entire JVM. 
 */
public class ProfileSelectionHandlerManager
{
    
    
    // configuration property naming the handler directory
    public static final String HANDLER_DIRECTORY_PROPERTY = "valvatia.profileSelectionHandlers.directory";
    
    // default handler directory name
    private static final String HANDLER_DIRECTORY_DEFAULT = "selection_handlers";
    
    // XML elements and attributes used in handler descriptor files
    private static final String SELECTION = "Selection";
    /**
     * A descriptor's root holds the name attribute. Selection and SegmentList children hold class
     * and an optional Properties child, whose child elements give name attributes and text values.
     */
    private static final String SEGMENT_LIST = "SegmentList";
    private static final String PROPERTIES = "Properties";    
    private static final String NAME = "name";
    
    private static final String CLASS = "class";
    
    // cache the parsed handlers for quick access
    private static Map handlerCache = new Hashtable();
    
    // directory where handler descriptions live
    private File handlerDirectory;

    // pre-initialized empty map
    private static final Map emptyMap = new HashMap();
    
    
    
    /**
     * File extension (without leading dot) for handler description files.
     */
    private static final String FILE_EXTENSION = "xml";
    
    // flag so we only need to check if the directory exists once
    private static boolean directoryExistChecked = false;

    
    public ProfileSelectionHandlerManager()
    {
        // determine what directory to use for storing handlers
        String directoryName = BSConfig.getProperty(HANDLER_DIRECTORY_PROPERTY);
        // An unset or empty property falls back to <homedir>/config/selection_handlers.
        if (directoryName == null || directoryName.length() == 0)
        {
            directoryName = BSConfig.getHomedir() + File.separatorChar + "config" + File.separatorChar + HANDLER_DIRECTORY_DEFAULT;
        }
                
        handlerDirectory = new File(directoryName);
        
        // create handler directory if necessary
        if ( !directoryExistChecked && !handlerDirectory.exists() )
        {
            handlerDirectory.mkdirs();            
            // The flag is static and only set after a missing directory was created. While the
            // directory exists it stays false and each new instance tests exists() again.
            directoryExistChecked = true;
        }
   }
    
    
    /**
     * Iterator over the name of all handlers contained in the directory
     */
    public Iterator getHandlers()
    {
        // Collects names from files ending in xml. A file with no name, or an empty one, is
        // skipped. Any read or parse failure aborts the whole listing with a WrappedException.
        List handlers = new ArrayList();
        File[] handlerFiles = handlerDirectory.listFiles( new ExtensionFilenameFilter( FILE_EXTENSION ) );

        for (int f = 0; f < handlerFiles.length; f++)
        {
            Reader reader = null;
            try
            {
                    File handlerFile = handlerFiles[f];
                    reader = new BufferedReader( new FileReader(handlerFile) );
                    IXml doc = XmlUtil.parseXml( reader );
                    if (doc != null) {
                        String handlerName = doc.getAttribute(NAME);
                        if (handlerName != null && handlerName.length() > 0)
                        {
                            handlers.add(handlerName);
                        }
                    }
                }
                catch (Exception e)
                {
                    throw new WrappedException(e);
                }
                finally
                {
                    if (reader != null)
                    {
                        try
                        {
                            reader.close();
                        }
                        catch (Exception e)
                        {
                            // a failed close does not affect the collected names
                        }
                    }
                }
            }
        
        return handlers.iterator();
    }
    
    /**
     * Creates an instance of the named ProfileSelection class with the default properties for that handler
     */
    public ProfileSelection loadSelectionHandler( String handlerName )
    {

        // Unlike loadSegmentListHandler, an unknown handler or one without a class throws
        // WebAppRuntimeException instead of returning null.
        String className = null;
        IXml handler = getHandler( handlerName );
        ProfileSelection selection = null;
        
        if ( handler != null)
        {
            IXml selectionElement = handler.findElement(SELECTION);
            if (selectionElement != null)
            {
                className = selectionElement.getAttribute(CLASS);
            }
            
            if ( className != null && className.length() > 0)
            {
                // A class that does not implement ProfileSelection fails here with
                // ClassCastException.
                selection = (ProfileSelection) GenericClassFactory.loadDynamicClass( className );
                // SelectionElement is non-null here, because className can only be set from it.
                IXml propertiesElement = selectionElement.findElement(PROPERTIES);
                Map propertyMap = getProperties(propertiesElement);
                selection.init(propertyMap);
            }
            else
            {
                throw new WebAppRuntimeException( StringUtil.printf(ProfileRes.getString("ProfileSelectionHandlerManager.0"), handlerName) );
            }
        }
        else
        {
            throw new WebAppRuntimeException( StringUtil.printf(ProfileRes.getString("ProfileSelectionHandlerManager.1"),handlerName) );
        }
        
        return selection;
        
    }
    
    
    /**
     * Creates an instance of the named SegmentList class with the default properties for that handler
     */
    public SegmentList loadSegmentListHandler( String handlerName )
    {
        // Returns null when the handler is unknown or has no SegmentList class, so callers must
        // allow for it.
        String className = null;
        IXml handler = getHandler( handlerName );
        SegmentList segmentList = null;
        
        if ( handler != null)
        {
            IXml segmentListElement = handler.findElement(SEGMENT_LIST);
            if (segmentListElement != null)
            {
                className = segmentListElement.getAttribute(CLASS);
            }
            
            if ( className != null && className.length() > 0)
            {
                segmentList = (SegmentList) GenericClassFactory.loadDynamicClass( className );
                // SegmentListElement is non-null here for the same reason as in
                // loadSelectionHandler.
                IXml propertiesElement = segmentListElement.findElement(PROPERTIES);
                Map propertyMap = getProperties(propertiesElement);
                segmentList.init(propertyMap);
            }
        }
        
        return segmentList;
 
    }
    
    /**
     * Gets the handler definition (raw XML) for the named handler
     */
    public IXml getHandler( String handlerName )
    {
        
        // Hits skip the directory scan. Misses are not cached, so each unknown name rescans and
        // parses every file. The cache is static, so a changed file is not seen again once its
        // handler is cached.
        IXml doc = (IXml) handlerCache.get( handlerName );
        if ( doc != null )
            return doc;

        File[] handlerFiles = handlerDirectory.listFiles( new ExtensionFilenameFilter( FILE_EXTENSION ) );
        for (int f = 0; f < handlerFiles.length; f++)
        {
            Reader reader = null;
            try
            {
                File handlerFile = handlerFiles[f];
                reader = new BufferedReader( new FileReader(handlerFile) );
                doc = XmlUtil.parseXml( reader );
                if (doc != null) {
                    String name = doc.getAttribute(NAME);
                    // The first file whose name matches wins. Later files with the same name are
                    // never read for it.
                    if (name != null && name.equals(handlerName))
                    {
                        handlerCache.put(handlerName, doc);
                        return doc;
                    }
                }
            }
            catch (Exception e)
            {
                throw new WrappedException(e);
            }
            finally
            {
                try
                {
                    if (reader != null) reader.close();
                }
                catch (Exception e)
                {
                    throw new WrappedException(e);
                }
            }
        }

        return null;
    }

    
    // returns a map of properties, or an empty Map if no properties can be found.
    // This allows the properties Map to still be passed to the init method, even
    // if no properties are configured.
    private Map getProperties(IXml propertiesElement)
    {
        // Both no Properties element and one with no child element return the shared emptyMap.
        if (propertiesElement == null)
        {
            return emptyMap;
        }
        
        IXml prop = propertiesElement.getFirstChildElement();
        
        if (prop == null)
        {
            return emptyMap;
        }
        
        Map properties = new HashMap();
        
        while (prop != null)
        {   
            // Every child element counts as a property whatever its tag. Children without a
            // non-empty name are skipped, and a repeated name keeps its last value, e.g. a=1 then
            // a=2 gives a=2.
            String name = prop.getAttribute(NAME);
            if (name != null && name.length() > 0)
            {
                String value = prop.getText();
                properties.put(name, value);
            }
            prop = prop.getNextSiblingElement();
        }
        
        return properties;     
    }
    
}
