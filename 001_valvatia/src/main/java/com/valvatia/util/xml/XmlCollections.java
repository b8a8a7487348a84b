package com.valvatia.util.xml;

import com.valvatia.util.IXml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Utilities for retrieving Collection-type data from Xml
 */
public class XmlCollections {
	/**
	 * Given an Xml object looking like this:
	 * <pre>
	 * &lt;tabledata&gt;
	 *   &lt;row&gt;
	 *     &lt;col1&gt;1.1&lt;/col1&gt;
	 *     &lt;col2&gt;1.2&lt;/col2&gt;
	 *   &lt;/row&gt;
	 *   &lt;row&gt;
	 *     &lt;col1&gt;2.1&lt;/col1&gt;
	 *     &lt;col2&gt;2.2&lt;/col2&gt; 
	 *   &lt;/row&gt;
	 * &lt;/tabledata&gt;
	 * </pre>
	 * Generate a List of Maps: [{col1=1.1,col2=1.2},{col1=2.1,col2=2.2}]
	 * @param tabledata the xml representation of tabular data
	 * @return a List of Maps, one map for each row, each Map mapping column names to column entries
	 */
	public static List getListOfMaps(IXml tabledata) {
		// Returns a Vector with one map per row, in row order.
		Vector retval = new Vector();
		
		// Every child of tabledata counts as a row, whatever its name.
		List rows = tabledata.getChildren();
		for (Iterator i = rows.iterator(); i.hasNext(); ) {
			IXml row = (IXml)i.next();
			Map m = new HashMap();
			List children = row.getChildren();
			for (Iterator j = children.iterator(); j.hasNext(); ) {
				IXml child = (IXml)j.next();
				// When a row repeats a column name, the later value replaces the earlier one. A
				// row with no children gives an empty map.
				m.put(child.getName(), child.getText());
			}
			retval.add(m);
		}
		return retval;
	}
}
