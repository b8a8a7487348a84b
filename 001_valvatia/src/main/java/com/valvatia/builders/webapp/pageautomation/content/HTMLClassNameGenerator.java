package com.valvatia.builders.webapp.pageautomation.content;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * abstracts the notion of Classnames for HTML widgets, offering predefined
 * keywords and a means to use them.
 */
public class HTMLClassNameGenerator
{
	/** label on a page */
	public static final String KEY_LABEL = "label"; // NOI18N
	/** section label for a group of pages */
	public static final String KEY_SECTIONLABEL = "sectionLabel"; // NOI18N
	/** output data */
	public static final String KEY_OUTPUTDATA = "outputData"; // NOI18N
	/** entire table */
	public static final String KEY_TABLE = "entireTable"; // NOI18N
	/** heading of a table */
	public static final String KEY_TABLEHEAD = "tableHead"; // NOI18N
	/** row of a table */
	public static final String KEY_TABLEROW = "tableRow"; // NOI18N
	/** even row of a table */
	public static final String KEY_TABLEROWEVEN = "tableRowEven"; // NOI18N
	/** odd row of a table */
	public static final String KEY_TABLEROWODD = "tableRowOdd"; // NOI18N
	/** text input field */
	public static final String KEY_TEXTINPUT = "textInput"; // NOI18N
	/** select list */
	public static final String KEY_SELECT = "select"; // NOI18N
	/** required field marker */
	public static final String KEY_REQUIRED = "required"; // NOI18N
	/** error message */
	public static final String KEY_ERRORMESSAGE = "errorMessage"; // NOI18N

	/** our parent in the classsnamegenerator hierarchy */
	protected HTMLClassNameGenerator parent = null;

	/**
	 * Consulted by getClassName for keys this generator has no value for.
	 */
	public HTMLClassNameGenerator getParent()
	{
		return parent;
	}
	public void setParent(HTMLClassNameGenerator newParent)
	{
		this.parent = newParent;
	}

	private HashMap map = new HashMap();

	/**
	 * Construct a classnamegenerator with defaults in place
	 * @param startWithValues true if we should build with values set at runtaime, false to allow values
	 *                     to be loaded externally.
	 */
	public HTMLClassNameGenerator(boolean startWithValues)
	{
		// The preloaded values equal their key names. KEY_TABLEROW is not preloaded, so it
		// resolves only if set here or found in a parent.
		if (startWithValues)
		{
			map.put(KEY_LABEL, "label"); // NOI18N
			map.put(KEY_SECTIONLABEL, "sectionLabel"); // NOI18N
			map.put(KEY_OUTPUTDATA, "outputData"); // NOI18N
			map.put(KEY_TABLE, "entireTable"); // NOI18N
			map.put(KEY_TABLEHEAD, "tableHead"); // NOI18N
			map.put(KEY_TABLEROWEVEN, "tableRowEven"); // NOI18N
			map.put(KEY_TABLEROWODD, "tableRowOdd"); // NOI18N
			map.put(KEY_TEXTINPUT, "textInput"); // NOI18N
			map.put(KEY_SELECT, "select"); // NOI18N
			map.put(KEY_REQUIRED, "required"); // NOI18N
			map.put(KEY_ERRORMESSAGE, "errorMessage"); // NOI18N
		}
	}

	/** construct classnamegenerator with default values */
	public HTMLClassNameGenerator()
	{
		this(true);
	}

	/** constructor for cloning */
	private HTMLClassNameGenerator(Map values)
	{
		// Copies only the values; the copy has no parent.
		map.putAll(values);
	}

	/**
	 * will add the classname attribute for desired use to the IXml if missing
	 * 
	 * @param node to add classname to
	 * @param key classname to add
	 */
	public void addClassName(IXml node, String key)
	{
		// A non-empty class attribute already on the node is kept, and an empty one counts as
		// missing. When no name resolves, the node is left unchanged.
		String name = node.getAttribute("class"); // NOI18N
		if (name == null || name.length() == 0)
		{
			name = getClassName(key);
			if (name != null)
			{
				node.setAttribute("class", name); // NOI18N
			}
		}
	}

	/**
	 * get the class name of a certain kind we use
	 * 
	 * @param key the name of the class being desired
	 * @return the string that describes it
	 */
	public String getClassName(String key)
	{
		String result = (String) map.get(key);
		// The nearest generator in the parent chain holding a non-null value wins.
		if (result == null && parent != null)
		{
			result = parent.getClassName(key);
		}
		return result;
	}

	/**
	 * returns a string of the "oddClassName,evenClassName" for use in Netscape
	 * 4.x table / row decl
	 */
	public String getOddEvenText()
	{
		String result = null;
		String odd = getClassName(KEY_TABLEROWODD);
		String even = getClassName(KEY_TABLEROWEVEN);

		// With the defaults this gives "tableRowOdd,tableRowEven". It is null if either name is
		// missing or empty.
		if (odd != null
			&& odd.length() != 0
			&& even != null
			&& even.length() != 0)
		{
			result = StringUtil.strcat(odd, ",", even); // NOI18N
		}

		return result;
	}

	/**
	 * set one of the class name values
	 * 
	 * @param key which value to set
	 * @param value the value to set it to.
	 */
	public void setClassName(String key, String value)
	{
		// Storing null makes getClassName fall through to the parent for this key.
		map.put(key, value);
	}

	/**
	 * clone this
	 */
	public Object clone()
	{
		// The clone gets its own map with the same values but no parent, so later changes to
		// either map stay apart.
		return new HTMLClassNameGenerator(map);
	}
}
