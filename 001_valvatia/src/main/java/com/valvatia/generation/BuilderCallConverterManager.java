package com.valvatia.generation;

import com.valvatia.BSConfig;
import com.valvatia.generation.implementation.BuilderCallInternal;
import com.valvatia.generation.implementation.DefaultBuilderCallConverter;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Picks the converter that turns a builder call into another builder def, using the mapping files
 * under the home directory. The files are re-read on every lookup, so edits apply to the next
 * conversion.
 */
public class BuilderCallConverterManager
{
    /**
     * Element and attribute names read from the converter mapping files. A from or to attribute
     * that is missing or empty counts the same as the wildcard.
     */
    public interface Names 
    {
        /**
         * Name of the xml element to use for a mapping element.
         */
        public String MAPPING_ELEMENT   = "mapping";
        
        /**
         * Name of the from attribute to use for a mapping element.
         */
        public String FROM_ATTRIBUTE    = "from";
    
        /**
         * Name of the to attribute to use for a mapping element.
         */
        public String TO_ATTRIBUTE          = "to";
    
        /**
         * Name of the class attribute to use for a mapping element.
         */
        public String CLASS_ATTRIBUTE       = "class";
    
        /**
         * Name of the copy element to use for a mapping element.
         */
        public String COPY_ELEMENT          = "copy";
    
        /**
         * Name of the source attribute to use for a copy element.
         */
        public String SOURCE_ATTRIBUTE      = "source";
    
        /**
         * Name of the destination attribute to use for a copy element.
         */
        public String DEST_ATTRIBUTE        = "destination";
    
        /**
         * Use to specify a wildcard match on an attribute.
         */
        public String WILDCARD              = "*";
        
        /**
         * Directory for converters
         */
        public String CONVERTERS_DIR = "config" + File.separator + 
            "buildercall_converters";

    }
    

	/**
	 * Managers keyed by the canonical home directory. Hashtable gives synchronized access to
	 * readers outside createManager.
	 */
	protected static Map managers = new Hashtable();
    protected String rootDir;
    

    protected BuilderCallConverterManager( String rootDir)
    {
        this.rootDir = rootDir;
    }
    
    
    /**
     * Answer a builder call converter manager for the current generation home.
     * @return
     */
    public static BuilderCallConverterManager getManager()
    {
        // The canonical path is the key, so two spellings of the same home directory look up the
        // same entry.
        String rootDir = BSConfig.getHomedirCanonical();
        BuilderCallConverterManager mgr = 
            (BuilderCallConverterManager) managers.get( rootDir);
        if (null == mgr)
        {
            mgr = createManager( rootDir);
        }
        return mgr;
    }
    
    /**
     * Convert a builder call if necessary
     * @param call
     * @param builderID
     */
    public void convert(BuilderCall call, String builderID) {
        // A converter is always returned, because the wildcard default mapping is always loaded.
        BuilderCallConverter converter = getBuilderCallConverter(call, builderID);
        converter.convert(call, builderID);
    }


    /**
     * This will look for the most exact match for the converter
     * 
     * @param call
     * @param builderDefID
     * @return
     */
    public BuilderCallConverter getBuilderCallConverter(BuilderCall call, String builderDefID) {
        // A fresh list on each call, so the sort below never disturbs another caller's list.
        List converterMappings = loadConverterMappings();
        if (converterMappings == null || converterMappings.size() == 0) {
            return new DefaultBuilderCallConverter();
        }
        
        // Precondition: the call must be a BuilderCallInternal, or this cast throws
        // ClassCastException.
        final String fromID = ((BuilderCallInternal) call).getBuilderDefID();
        final String toID = builderDefID;
        
        Comparator c = new Comparator() {
            public int compare(Object o1, Object o2) {
                int match1 = ((ConverterMapping) o1).getMatchLevel(fromID, toID);
                int match2 = ((ConverterMapping) o2).getMatchLevel(fromID, toID);
                if (match1 == match2) return 0;
                // A higher match level sorts first, so the best match ends at index 0.
                if (match1 > match2) return -1;
                return 1;
            }
        };

        // Collections.sort is stable, so among equal levels the earlier mapping wins. The built-in
        // default is added first and so beats any wildcard-to-wildcard mapping from a file.
        // NO_MATCH (-1) sorts below the default's DEFAULT_MATCH (0), so index 0 never holds a
        // mapping that does not apply.
        Collections.sort(converterMappings, c);
        return ((ConverterMapping) converterMappings.get(0)).getConverter();
    }


    /**
     * Answer a builder call converter manager for the given root directory.
     * @return
     */
    protected synchronized static BuilderCallConverterManager createManager(
        String rootDir)
    {
        // Checked again under the class lock in case another thread got here first.
        BuilderCallConverterManager mgr = 
            (BuilderCallConverterManager) managers.get( rootDir);
        if (null != mgr)
        {
            return mgr;
        }
        
        // Create a new one, kept for the next lookup.
        mgr = new BuilderCallConverterManager( rootDir);
        managers.put( rootDir, mgr);
        return mgr;
    }
    
    
    /**
     * Loads the converters for this model from the config directory
     * The default converter is always loaded first.
     * 
     * @return
     */
    protected List loadConverterMappings() {
        List converterMappings = new LinkedList();
        // Added first so that, with the stable sort, it wins ties against file mappings of the
        // same level.
        converterMappings.add(
            new ConverterMapping(
                Names.WILDCARD,
                Names.WILDCARD,
                new DefaultBuilderCallConverter()));
        File dir = new File(rootDir);
        dir = new File(dir, Names.CONVERTERS_DIR);
        // With no converter directory, only the default mapping is used.
        if (!dir.exists()) return converterMappings;
        
        try {
            // If the path exists but is not a listable directory, listFiles answers null and the
            // outer catch returns only the default mapping. Every file in the directory is parsed,
            // whatever its name.
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                try {
                    // parse the converter file
                    FileReader fr = new FileReader(files[i]);
                    IXml mappings;
                    try {
                        BufferedReader br = new BufferedReader(fr);
                        mappings = XmlUtil.parseXml(br);
                    } finally {
                        fr.close();
                    }
                    // handle the zero or more mapping elements
                    for (   IXml mapping = mappings.getFirstChildElement(); 
                            mapping != null;
                            mapping = mapping.getNextSiblingElement()) {
                        if (mapping.getName().equals( Names.MAPPING_ELEMENT)) {
                            String cvtClass = mapping.getAttribute(Names.CLASS_ATTRIBUTE);
                            // A mapping with no class attribute uses DefaultBuilderCallConverter,
                            // still configured with this mapping element.
                            if (cvtClass == null || cvtClass.length() == 0)
                            {
                                // Resolved once and kept in the static field. A
                                // ClassNotFoundException arrives as NoClassDefFoundError, an Error
                                // that the catch blocks here do not trap.
                                if ( null == defaultConverterClass)
                                {
                                    defaultConverterClass = 
                                        classForName( "com.valvatia.generation.implementation." + 
                                            "DefaultBuilderCallConverter");
                                }
                                cvtClass = defaultConverterClass.getName();
                            }
                            // A null instance skips this mapping. An instance of the wrong type
                            // throws ClassCastException, and the per-file catch then ends this
                            // file.
                            BuilderCallConverter converter =
                                (BuilderCallConverter) DynamicClassLoader
                                    .getClassInstance(cvtClass);
                            if (converter != null) {
                                // configure runs before the mapping is added, so a throwing
                                // configure drops this mapping and the rest of the file.
                                converter.configure(mapping);
                                converterMappings.add(new ConverterMapping(
                                    mapping.getAttribute(Names.FROM_ATTRIBUTE),
                                    mapping.getAttribute(Names.TO_ATTRIBUTE),
                                    converter));
                            } 
                        }
                    }
                } catch (Exception e) {
                    // A failing file is abandoned from the failing point on. Mappings it already
                    // added stay, and later files are still read.
                    ;
                }
            }
        } catch (Exception e) {
            ;
        }
        return converterMappings;
    }
    
    //
    // Keep a static reference to the default implementation class.
    static Class defaultConverterClass;
    
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so callers need no checked exception
     * handling.
     */
    static Class classForName( String className)
    {
        try
        {
           return Class.forName(className);

        }
        catch (ClassNotFoundException e)
        {
           throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    // Keeps track of the converter associated with various
    // from/to mappings.
    static class ConverterMapping {

        /**
         * Higher is more specific. For a call from A to B: mapping A to B gives 3, * to B gives 2,
         * A to * gives 1, * to * gives 0, and A to C or C to * gives -1.
         */
        static final int NO_MATCH = -1;
        static final int DEFAULT_MATCH = 0;
        static final int FROM_MATCH = 1;
        static final int TO_MATCH = 2;
        static final int EXACT_MATCH = 3;

        private String fromID, toID;
        private BuilderCallConverter converter;

        ConverterMapping(String fromID, String toID, BuilderCallConverter converter) {
            this.fromID = fromID;
            this.toID = toID;
            this.converter = converter;
        }
        
        public BuilderCallConverter getConverter() {
            return converter;
        }

        /**
         * Return a match level:
         * 
         * NO_MATCH if the converter does not apply to these IDs.
         * DEFAULT_MATCH if the converter can apply to everything
         * TO_MATCH if the converter can apply to a from of any builder to the current.
         * FROM_MATCH if the converter can go from this builder to anything.
         * EXACT_MATCH if the converter goes from this builder to the current builder.
         *  
         * @param fromID the from builderID
         * @param toID the to builderID
         * @return  a match level
         */
        int getMatchLevel(String fromID, String toID) {
            // A specific from must equal the call's builder def ID. When it does, a specific to
            // must also match, or the mapping does not apply at all.
            if (!isWildCard(this.fromID)) {
                if (this.fromID.equals(fromID)) {
                    if (!isWildCard(this.toID)) {
                        if (this.toID.equals(toID)) {
                            return EXACT_MATCH;
                        } 
                        return NO_MATCH;
                    }
                    return FROM_MATCH;
                }
                return NO_MATCH;
            }
            // From is a wildcard here, so only the to side decides.
            if (!isWildCard(this.toID)) {
                if (this.toID.equals(toID)) {
                    return TO_MATCH;
                }
                return NO_MATCH;
            }
            return DEFAULT_MATCH;
        }
        
        private boolean isWildCard(String id) {
            // Null, empty and "*" all count as a wildcard.
            if (id == null || id.length() == 0 || id.equals(Names.WILDCARD)) {
                return true;
            }
            return false;
        }
    }
}
