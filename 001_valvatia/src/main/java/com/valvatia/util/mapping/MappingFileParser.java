package com.valvatia.util.mapping;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses XML mapping files and creates a table of rules.  Elements are
 * turned into Selector and Mapping objects using the constructors
 * registered with addTag.
 *
 * A RuleSet table is populated with MappingRule objects.  Each
 * MappingRule object contains a Selector and a Mapping.
 */
public class MappingFileParser
{	
	public static final String CONFIG_DIRECTORY = "config"; //$NON-NLS-1$
	
	/** When present in an XML mapping file body, this attribute indicates the weight of
	 * all rules above which conflicts will be resolved. */
	public static final String WEIGHT_ATTRIBUTE = "weight"; //$NON-NLS-1$
	
	/**
	 * Looks for all files in the config sub directory that end with the mapping file
	 * extension and parses them looking for mappings to put into the RuleSet. */
	public RuleSet loadRuleSet(String configSubDirectory) throws Exception
	{
		RuleSet rules = new RuleSet();
		// A null subdirectory, like a missing directory below, yields an empty RuleSet rather than
		// an error.
		if (null == configSubDirectory)
		{
			return rules;
		}
		
		// find all of the files in <home>/config/<configSubDirectory>
		String dirName = BSConfig.getHomedirCanonical();
		dirName = StringUtil.strcat(dirName, File.separator, CONFIG_DIRECTORY, File.separator, configSubDirectory);
		File dir = new File(dirName);
		if (!dir.exists())
		{
			return rules;
		}
		
		File[] files = dir.listFiles();
		String extension = getMappingFileExtension();	
		
		// listFiles gives no set order. Among rules of equal priority and weight, the first added
		// is matched first, so file order can decide ties.
		for (int i=0; i<files.length; i++)
		{
			File f = files[i];
			// Only the file name is lowercased, so the extension must be given in lowercase to
			// match.
			if (!f.isDirectory() && f.getName().toLowerCase().endsWith(extension))
			{
				parseFile(f.getCanonicalPath(), rules);
			}
		}
		
		return rules;
	}
	
	/**
	 * Registers the class used to process elements with the given tag name.
	 * The class must have a public constructor taking an IXml. */
	public void addTag(String tag, Class cls) throws Exception
	{
		// Fails here with NoSuchMethodException if the class has no public IXml constructor.
		// Registering a tag again replaces its class.
		Constructor ctor = getConstructor(cls);
		ctorForTag.put(tag, ctor);
	}
	
	/**
	 * Used to populate RuleSet with MappingRule instances extracted from 
	 *	a mapping file */
	public void parseFile(String file, RuleSet rules) throws Exception
	{
		// extract file name
		currentFileName = file.substring(file.lastIndexOf(File.separatorChar) + 1);
		
		// Set up a a list stack that will be used to build the selectors
		// stack for the given application
		activeSelectors = new ArrayList();
		
		// grab the data
		FileInputStream fis = new FileInputStream(file);
		InputStreamReader isr = new  InputStreamReader(fis, "UTF8");
		BufferedReader br = new BufferedReader(isr);
		try
		{
			IXml data = XmlUtil.parseXml(br);

			processMappingFileData(data, rules);
		}
		catch (Exception e)
		{
			// ParseException passes through unchanged. Every other failure becomes a
			// RuntimeException carrying only the file path and the original message.
			if (e instanceof ParseException)
			{
				throw e;
			}
			
			String pattern = Messages.getString( "MappingFileParser.Parse_failed_with_exception");
			String message = MessageFormat.format(pattern, new Object[] { file, e.getMessage() });
			
			RuntimeException ex = new RuntimeException(message);
			throw ex;
		}
		finally
		{
			// Closing the BufferedReader also closes the reader and stream beneath it.
			br.close();
		}
	}
	
// ----------------------------------------------------------------------
// ----------------------------------------------------------------------
// PRIVATE / PROTECTED
// ----------------------------------------------------------------------
// ----------------------------------------------------------------------
	
	protected void processMappingFileData(IXml data, RuleSet rules) throws InstantiationException, IllegalAccessException, InvocationTargetException
	{
		// Traverse the tree and process the mappings
		int weight = getRuleSetWeighting(data);
		handleMappingNode(data, weight, rules);
	}
	
	/**
	 * Parse a weight from the document node, if present.  Otherwise return 0. */
	protected int getRuleSetWeighting(IXml data)
	{
		// A missing or non-numeric weight gives 0: weight="7" gives 7, weight="x" gives 0. The
		// weight applies to every rule in the file.
		int weight = 0;
		String weightValue = data.getAttribute(WEIGHT_ATTRIBUTE);
		if (weightValue != null)
		{
			try
			{
				weight = Integer.parseInt(weightValue);
			}
			catch (Exception e)
			{
				weight = 0;
			}
		}
		
		return weight;
	}
	
	/**
	 * Examine the node to see if it's a selector or mapping. If it's a 
	 * selector, put it on the stack. If it's a mapping, process it
	 * using all of the selectors on the stack and add it to the RuleSet.
	 * Recursively processing any child nodes.
	 *
	 * NOTE: Selectors/mappings must have a constructor that takes the IXml
	 * object used to define it - there is currently no fallback if it 
	 * does not exist. */
	protected void handleMappingNode(IXml node, int weight, RuleSet rules) throws IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException
	{
		Object obj = null;
		
		// see if we have a constructor defined for the given element
		Constructor ctor = (Constructor) ctorForTag.get(node.getName());
		// Elements with no registered tag make no object, but their children are still visited.
		if (ctor != null)
		{
			obj = ctor.newInstance(node);
		}
		
		// if it is a selector, add it to the list of selectors
		// we have a depth...
		boolean isSelector = obj instanceof Selector;
		// An object that is both Selector and Mapping is pushed first, so it takes part in
		// selecting its own rule.
		if (isSelector)
		{
			activeSelectors.add(obj);
		}
		
		// if its a mapping, add it to the RuleSet
		if (obj instanceof Mapping)
		{
			// make sure that the mapping has a selector above it,
			// otherwise the tag structure is wrong
			if (activeSelectors.isEmpty())
			{
				String pattern = Messages.getString("MappingFileParser.Parse_failed_tag_structure");
				String message = MessageFormat.format(pattern, new Object[] { currentFileName, node.getName() });
				ParseException ex = new ParseException(message);
				throw ex;
			}
			
			Selector selector; 
			if (activeSelectors.size() == 1)
			{
				selector = (Selector) activeSelectors.get(0);
			}
			else
			{
				// AggregateSelector copies the list, so popping the stack later does not change
				// this rule's selector.
				selector = new AggregateSelector(activeSelectors);
			}
			
			rules.add(new MappingRule(selector, (Mapping) obj, weight));
		}
		
		// process any children
		IXml child = node.getFirstChildElement();
		while (child !=  null)
		{
			handleMappingNode(child, weight, rules);
			child = child.getNextSiblingElement();
		}
		
		// remove any selectors so they are only valid in this section
		if (isSelector)
		{
			// Pops exactly what this call pushed, keeping the stack in step with nesting depth.
			// After an exception the stack stays as is until the next parseFile resets it.
			activeSelectors.remove(activeSelectors.size() - 1);
		}
	}
	
	/**
	 * Subclasses determine what file extension RuleSets use when persisted. */
	protected String getMappingFileExtension()
	{
		return ".xml"; //$NON-NLS-1$
	}
	
	protected Constructor getConstructor(Class cls) throws SecurityException, NoSuchMethodException
	{
		// The IXml class is looked up once and kept in a static field.
		Class[] argTypes = new Class[] {
			ixmlClass == null ? (ixmlClass = classForName("com.valvatia.util.IXml")) : ixmlClass };
		
		return cls.getConstructor(argTypes);
	}
	
	// Cached class object for IXml
	static Class ixmlClass;
	
	static Class classForName(String className)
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

	// Map of tag names and classes to use to process them
	protected Map ctorForTag = new HashMap();
		
	// Stacks for the running parse (on directory load)
	private List activeSelectors;
	private String currentFileName;
	
	/**
	 *  Exception to throw when improper elements nest during parsing */
	public static class ParseException extends RuntimeException 
	{
		/**
		 * Being unchecked, it leaves handleMappingNode and parseFile without being declared.
		 */
		private static final long serialVersionUID = 181203022956847379L;

		public ParseException(String msg)
		{
			super(msg);
		}
	}
}
