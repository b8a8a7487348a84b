package com.valvatia.services.pageprocessor;

import com.valvatia.BSConfig;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.engine.pageprocessor.PageProcessorException;
import com.valvatia.webapp.engine.pageprocessor.PageProcessorInitializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * <code>PageProcessorManager</code> is responsible for creating pageprocessor objects.
 * 1.Reading the PageProcessor entry from pageprocessors.properties
 * 2.For the named PageProcessor, find the corresponding code properties.
 * 3.Initialize the PageProcessor with the code properties.
 */
public class PageProcessorManager {

	// Constants for reading properties from the properties file
	private static final String PROPERTY_FILE = "pageprocessors.properties";
	private static final String PROPERTY_PREFIX = "pageprocessor";
	private static final String SEPARATOR = ".";
	private static final String CODE_PROPERTY = "code";
	public static final String BASE_FILE_PATH_PROPERTY = "BaseFilePath";
	public static final String URL_PROPERTY = "url";
	public static final String EXTENSION_PROPERTY = "extension";
	private static final String CONFIG_DIR = "config";

	// Static variables
	private static PageProcessorManager pageProcessorManager = null;
	
	// Instance variables
	private Map pageProcessorCache = null;
	private boolean dynamicallyLoadPageProcessors = false;

	/**
	 * Private constructor to avoid instantiating the manager.
	 */
	private PageProcessorManager() {
		// Hashtable methods are synchronized. It maps a processor name to its initialized
		// instance.
		pageProcessorCache = new Hashtable();
		// Only the exact string "true" turns dynamic loading on. Any other value, including
		// "TRUE", keeps caching. This setting is read once, when the singleton is built.
		String dynLoad = BSConfig.getProperty("valvatia.settings.pageprocessor.dynamicLoad","false");
		if (dynLoad.equals("true"))
		  dynamicallyLoadPageProcessors = true;
	}

	/**
	 * Gets the PageProcessorManager.  If it is not created, then create
	 * a singleton PageProcessorManager
	 */	
	public static synchronized PageProcessorManager getPageProcessorManager() {
		// The singleton is created lazily under the class lock, so concurrent first calls get the
		// same instance.
		if (pageProcessorManager == null) {
			pageProcessorManager = new PageProcessorManager();
		}
		return pageProcessorManager;
	}
	
	/**
	 * Gets a named PageProcessor
	 * 1.Reading the PageProcessor entry from pageprocessors.properties
	 * 2.For the named PageProcessor, find the corresponding code properties.
	 * 3.Initialize the PageProcessor with the code properties.
	 */
	public Object getPageProcessor(String strName) throws PageProcessorException {
		PageProcessorInitializer pageProcessor = null;
		// A cached instance is returned without rereading the properties file. With dynamic
		// loading on, nothing is cached, so every call rereads the file and builds and initializes
		// a new instance.
		pageProcessor = (PageProcessorInitializer)pageProcessorCache.get(strName);
		if (pageProcessor == null) {  ////We have not created this PPI
			
			Properties properties = getProcessorProperties();
			Map propertyMap = new HashMap();  //Map for the new PP
						
			// Iterate thru the properties and find things that start with the PageProcessor Name, then remove prefix.
			Enumeration enumerator = properties.keys();
			while (enumerator.hasMoreElements()) {
				String keyName = (String) enumerator.nextElement();
  		    	// The trailing separator keeps name "weather" from also picking up keys of a
  		    	// processor named "weatherx".
  		    	String strPrefix = PROPERTY_PREFIX + SEPARATOR + strName + SEPARATOR; //pageprocessor.weather.
				
		    	if (keyName.startsWith(strPrefix)) { //pageprocessor.weather.code
					// For example, "pageprocessor.weather." is 22 characters, so key
					// "pageprocessor.weather.code" is stored as "code".
					int begin = strPrefix.length(); //holds the length. code to start from.
					String strNewKey = keyName.substring(begin);
					String strValue = properties.getProperty(keyName);
					propertyMap.put(strNewKey, strValue);
		    	}
		    }

			// Get the class name of the PageProcessor from the CODE_PROPERTY entry of the map.
			String strClassName = (String)propertyMap.get(CODE_PROPERTY);
			// An unknown name fails here too, since it yields no keys. Nothing is cached for it.
			if (strClassName == null) {
				String msg = StringUtil.printf(Messages.getString("PageProcessorManager.11"), strName);
				throw new PageProcessorException(null, msg);			
			} else {
				// Load a class instance for the class with name strClassName
				pageProcessor = (PageProcessorInitializer)loadPageProcessor(strClassName);
				// Initialize page processor with property list
				pageProcessor.init(propertyMap);
				
				//put the pp in the cache unless page processors are loaded dynamically.
				if (!dynamicallyLoadPageProcessors) { 
				  // The instance is cached only after init returns normally, so a failed init is
				  // retried on the next call.
				  pageProcessorCache.put(strName, pageProcessor);
				}
			}
		}
		return pageProcessor;
	}

	/**
	 * Gets the list of registered PageProcessors
	 */
	public List getPageProcessorNames() throws PageProcessorException {
		List pageProcessorList = new Vector();
		
		Properties properties = getProcessorProperties();
		
		// Iterate thru the properties and collect the PageProcessor names
		Enumeration enumerator = properties.keys();
		while (enumerator.hasMoreElements()) {
			String keyName = (String) enumerator.nextElement();

			// indexOf matches the prefix anywhere in the key. The name runs up to the next
			// separator, so a key "pageprocessor.weather" with no further dot is skipped.
			int begin = keyName.indexOf(PROPERTY_PREFIX + SEPARATOR);
			if (begin != -1) {
				begin += PROPERTY_PREFIX.length() + SEPARATOR.length();
				int end = keyName.indexOf(SEPARATOR, begin);
				if (end != -1) {
					String strName = keyName.substring(begin, end);
					// Each name is kept once, in the file's hash enumeration order rather than its
					// line order.
					if (!pageProcessorList.contains(strName)) {
						pageProcessorList.add(strName);
					}
				}
			}
		}
		
		return pageProcessorList;
	}

	/**
	 * Returns the property list from the PageProcessor property files
	 */
	private Properties getProcessorProperties() throws PageProcessorException {

		Properties properties = new Properties();
			
		String hd = BSConfig.getHomedir();		
	    // The path is <homedir>/config/pageprocessors.properties. It is read again on every call.
	    String fileName = hd + File.separator + CONFIG_DIR + File.separator + PROPERTY_FILE;
	    FileInputStream in = null;
	    try {
	    	in = new FileInputStream(fileName);
	    	properties.load(in);
	    }
		catch (IOException ex) {
			// A missing or unreadable file surfaces as PageProcessorException carrying the file
			// name and the cause.
			String msg = StringUtil.printf(Messages.getString("PageProcessorManager.12"), fileName, ex.getMessage());
			throw new PageProcessorException(ex, msg);
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException ignored) {
				}
			}
		}

		return properties;
	}

	/**
	 * Loads a pageprocessor class
	 * Returns a class instance
	 */
	private Object loadPageProcessor(String strClassName) throws PageProcessorException {
		try {
			// Any exception from instantiation, checked or runtime, is reported as a
			// PageProcessorException naming the class.
			return ExemplarManager.getClassInstance(strClassName);
		}
		catch (Exception ex) {
			String msg = StringUtil.printf(Messages.getString("PageProcessorManager.13"), strClassName);
			throw new PageProcessorException(ex, msg);
		}
	}

}
