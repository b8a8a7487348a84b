package com.valvatia.builderutilities;

import com.valvatia.builders.webapp.methods.BeanCollectionDataRetriever;
import com.valvatia.builders.webapp.methods.BeanComparator;
import com.valvatia.builders.webapp.methods.XmlComparator;
import com.valvatia.builders.webapp.pageautomation.content.ColumnCalculator;
import com.valvatia.methods.IInputFieldFormatter;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.IXml;
import com.valvatia.util.MultipleComparator;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataConverter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class is intended for use at runtime.
 * It contains utility functions that are frequently used in methods and form groups.
 *
 */
public class PageAutomationRuntime {
	public static final String REQUIRED_MESSAGE = Messages.getString("PageAutomationRuntime.This_field_is_required._1"); //$NON-NLS-1$
	WebAppAccess waa;
	Variables variables;

	/**
	 * This class is intended to be instantiated by the developer.
	 * The constructor takes a single argument, a WebAppAccess.
	 * Create an instance of PageAutomationRuntime by wrapping
	 * a WebAppAccess in this way.
	 * @param waa
	 */
	public PageAutomationRuntime(WebAppAccess waa) {
		this.waa = waa;
		variables = waa.getVariables();
	}
	
	/**
	 * Sets a scalar binding variable without
	 * generating an exception if the variable's
	 * prescribed type can't accept the value.
	 * If the type is set to something other than
	 * string, setValue is called with the data
	 * converted to the prescribed type.  If this
	 * fails, a string value is transferred.
	 * The value must be transferred as a string.
	 * Whitespace is trimmed.  Zero-length strings
	 * are converted to null values.
	 * @param variableName
	 * @param value 
	 */
	public void setValueFromString(String variableName, String value) {
		// Blank or all-whitespace input becomes null, which clears the variable rather than
		// storing an empty string.
		value = cleanUpValue(value);
		Variable var = getVariable(variableName);
		try {
			if (value == null) {
				var.setValue(null);
			} else {
				var.setValueFromString(value);
			}
		} catch (Exception ex) {
			// If we can't set the value as the prescribed data type, just set it as a string.
			try {
				// This is the fallback chain: typed conversion first, then the raw string, then
				// null. No exception reaches the caller from the setValue calls inside this try.
				var.setValue(value);
			} catch (Exception ex2) {
				var.setValue(null);
			}
		}
	}
	
	/**
	 * Sets a variable in an XML binding variable.
	 * The variable must be an XML variable.
	 * If the XML data does not exist, it will be
	 * created.  The topNodeName parameter only matters
	 * if the XML data is created.
	 * @param variableName
	 * @param topNodeName
	 * @param xpath
	 * @param value
	 */
	public void setXmlVariableNode(String variableName, String topNodeName, String xpath, String value) {
		value = cleanUpValue(value);
		Variable var = getVariable(variableName);
		IXml node = (IXml) var.getValue();
		if (node == null) {
			// topNodeName is used only when the variable has no XML yet. An existing top node
			// keeps its own name.
			node = XmlUtil.create(topNodeName);
			var.setValue(node);
		}
		// A null xpath sets the text of the top node itself.
		if (xpath == null) {
			node.setText(value);
		} else {
			node.setText(xpath, value);
		}
	}

	/**
	 * Clean up the value coming from the GUI.
	 * HTML form fields don't send null, and they may have
	 * whitespace.  Trim the string.  If the value is zero
	 * length, null.
	 * @param value
	 * @return String
	 */
	protected static String cleanUpValue(String value) {
		if (value != null) {
			value = value.trim();
			if (value.length() == 0) {
				value = null;
			}
		}
		return value;
	}
	
	/* 
	 * Gets a variable.  It is not an error to reference a variable
	 * that doesn't exist yet.  The variable will be created as a String variable.
	 */
	protected Variable getVariable(String variableName) {
		Variable var = variables.getVariable(variableName);
		if (var == null) {
			// An unknown name is never an error. It silently adds a String variable, which later
			// calls then see as existing.
			var = variables.addVariable(variableName, "String"); //$NON-NLS-1$
		}
		return var;
	}
	
	/* 
	 * Gets the original user binding variable name if
	 * the variable in question is a paging collection
	 */
	public String getOriginalBeanCollectionVarname(String variableName) {
		try {
            Variable v = variables.getVariable(variableName);
            // The lookup follows a chain: this variable's paging property names a variable whose
            // PagingReference names the retriever variable. Any missing link or exception leaves
            // variableName unchanged.
            String paname = (String)v.getProperty("valvatia.IsPagingDataVariable"); //$NON-NLS-1$
            if (paname != null) {
                Variable pavar = variables.getVariable(paname);
                String retriever = (String)pavar.getProperty("valvatia.PagingReference"); //$NON-NLS-1$
                BeanCollectionDataRetriever dr = (BeanCollectionDataRetriever)variables.getVariable(retriever).getValue();
                variableName = dr.getCollectionVar().getName();
            }
		} catch (Exception e) { e.printStackTrace(); }
		return variableName;
	}


	/**
	 * Takes an XML DOM.  For each child that has the name childName,
	 * the child's text is inserted into a 
	 * comma-separated list, in the order they occur in the DOM.  It
	 * is useful, for example, to get the list of name boxes from
	 * the DOM for Page Automation properties:
	 * [{NameBoxes}, ParameterList]
	 * The DOM looks like this:
	 * <ParameterList>
	 *    <Parameter>name1</Parameter>
	 *    <Parameter>name2</Parameter>
	 *    ...
	 * </ParameterList>
	 * @param parent
	 * @param childName
	 * @return String
	 */
	public static String makeCommaSeparatedList(IXml parent, String childName) {
		StringBuffer buffer = new StringBuffer();
		IXml child = null;
		// A null parent yields an empty string. Unlike buildCommaSeparatedList, texts are neither
		// quoted nor skipped when empty, and items are joined by a bare comma.
		if (parent != null) {
			child = parent.getFirstChildElement();
		}
		while (child != null) {
			if (child.getName().equals(childName)) {
				if (buffer.length() != 0) {
					buffer.append(','); //$NON-NLS-1$
				}
				buffer.append(child.getText());
			}
			child = child.getNextSiblingElement();
		}
		return buffer.toString();		
	}
	 
		
	
	
	/**
	 * Use from the Validate or CompleteValidate method to add
	 * an error message to the validation error DOM.
	 * The function adds a child to the error root, with
	 * the element name specified by elementName.  The children's
	 * text value is set to the error message, and the 
	 * attribute "readableName" is set to a readable name corresponding
	 * to the variable name.  
	 * The form group is the source of the error information.
	 * The "append" parameter is added to the message if the 
	 * error message does not read REQUIRED_MESSAGE, which normally indicates
	 * the error is for a required field.
	 * @param errorRoot
	 * @param elementName
	 * @param readableName
	 * @param formatter
	 * @param append
	 */
	public static void addErrorMessageWithAppend(IXml errorRoot, String elementName, 
			String readableName, IInputFieldFormatter formatter, String append) {
		String errmsg = formatter.getErrorMessage();
		// When append is given, formatter.getErrorMessage() must not be null, because equals is
		// called on it. Required-field messages never get the suffix.
		if (append != null && !errmsg.equals(REQUIRED_MESSAGE)) {
			StringBuffer sb = new StringBuffer(errmsg);
			sb.append(append);
			errmsg = sb.toString();
		}
		IXml node = errorRoot.addChildWithText(elementName, errmsg);
		node.setAttribute("readableName", readableName); //$NON-NLS-1$
	}

	
	/**
	 * Use from the Validate or CompleteValidate method to add
	 * an error message to the validation error DOM.
	 * The function adds a child to the error root, with
	 * the element name specified by elementName.  The children's
	 * text value is set to the error message, and the 
	 * attribute "readableName" is set to the readable name.  
	 * The form group is the source of the error information.
	 * @param errorRoot
	 * @param elementName
	 * @param readableName
	 * @param formatter
	 */
	public static void addErrorMessage(IXml errorRoot, String elementName, 
			                           String readableName, IInputFieldFormatter formatter) {
		IXml node = errorRoot.addChildWithText(elementName, formatter.getErrorMessage());
		node.setAttribute("readableName", readableName); //$NON-NLS-1$
	}
	
	/**
	 * Use from the Validate or CompleteValidate method to add
	 * an error message with no associated field.
	 * The function inserts a child before the first child of the
	 * error root, with the element name ValidationError.  The child's
	 * text value is set to the error message, and the 
	 * attribute "readableName" is set to the localized validation error label.  
	 * @param errorRoot
	 * @param errorMessage
	 */
	public static void addTopLevelErrorMessage(IXml errorRoot, 
			                            String errorMessage) {
		if (errorMessage != null && errorMessage.length() != 0) {
			IXml node = XmlUtil.create("ValidationError"); //$NON-NLS-1$
			node.setText(errorMessage);
			node.setAttribute("readableName", Messages.getString("PageAutomationRuntime.Validation_Error_6")); //$NON-NLS-2$//$NON-NLS-1$
			// Inserting before the first child makes this message come first in
			// buildCombinedErrorString.
			errorRoot.insertBefore(node, errorRoot.getFirstChildElement());
		}
	}

	public static final String ERROR_INTRO = Messages.getString("PageAutomationRuntime.The_following_fields_have_errors__7"); //$NON-NLS-1$
	/**
	 * Build a combined error string from the validation error
	 * DOM.  The string begins with the phrase
	 * The following fields have errors:  
	 * It ends with multiple lines, each line consisting
	 * of a readable name followed by a colon followed
	 * by the error message.
	 * This general format should be OK for most uses, and
	 * there's no use having it float around all over the
	 * place.
	 * This one is simpler, not passing in XML
	 * @param webAppAccess
	 * @param variableName
	 * @return String
	 */
	public static String buildCombinedErrorString(WebAppAccess webAppAccess, 
			                               String variableName) {
		IXml xml = webAppAccess.getVariables().getXml(variableName);
		return buildCombinedErrorString(xml);
	}

	
	/**
	 * Build a combined error string from the validation error
	 * DOM.  The string begins with the phrase
	 * The following fields have errors:  
	 * It ends with multiple lines, each line consisting
	 * of a readable name followed by a colon followed
	 * by the error message.
	 * This general format should be OK for most uses, and
	 * there's no use having it float around all over the
	 * place.
	 * @param errorRoot
	 * @return String
	 */
	public static String buildCombinedErrorString(IXml errorRoot) {
		String result = null;
		if (errorRoot != null) {
			IXml node = errorRoot.getFirstChildElement();
			// An error root with no child elements yields null rather than ERROR_INTRO alone, so
			// callers can test for null to mean no errors.
			if (node != null) {
				StringBuffer buffer = new StringBuffer(ERROR_INTRO);
				while (node != null) {
					// The HTML break puts each entry on its own line: the intro, then "name:
					// message" per child.
					buffer.append("<br />\n"); //$NON-NLS-1$
					buffer.append(node.getAttribute("readableName")); //$NON-NLS-1$
					buffer.append(": "); //$NON-NLS-1$
					buffer.append(node.getText());
					node = node.getNextSiblingElement();
				}
				result = buffer.toString();
			}
		}
		return result;
	}
	
	
	/**
	 * Generate a comma-separated list from the children
	 * of the parent's DOM.  If tagName is not null, only those
	 * children that match tagName will be considered.
	 * Elements in the DOM with empty strings are
	 * excluded from the list.  Elements that contain commas
	 * are surrounded with \".
	 * @param parent
	 * @param tagName
	 * @return String
	 */
	public static String buildCommaSeparatedList(IXml parent, String tagName) {
		StringBuffer result = new StringBuffer();
		IXml node = parent.getFirstChildElement();
		while (node != null) {
			if (tagName == null || tagName.equals(node.getName())) {
				String text = node.getText();
				// Empty or null texts are dropped. Texts with commas are double-quoted so
				// parseCommaSeparatedList reads them back whole. For example, texts a, "" and b,c
				// give: a, "b,c".
				if (text != null && text.length() != 0) {
					if (result.length() != 0) {
						result.append(", ");  //$NON-NLS-1$
					}
					if (text.indexOf(',') == -1) {
						result.append(text);
					} else {
						result.append('"');
						result.append(text);
						result.append('"');
					}
				}
			}
			node = node.getNextSiblingElement();
		}
		return result.toString();
	}
	
	
	/**
	 * Parse the data string for elements separated by commas
	 * and replace the DOM children of the "parent" node with
	 * those elements.  Each individual element becomes a child
	 * of the parent node.  Any DOM children of the parent 
	 * that match tagName are removed before adding the new children
	 * so that the effect is a complete replacement of the previous
	 * children.  The new children
	 * are inserted in the place of the last one removed.
	 * Any element delimited with double-quotes or single-quotes can
	 * contain commas.  The quote character cannot be used within a quoted
	 * element.  Any whitespace outside of quotes is discarded.
	 * The new children are assigned the tag specified by tagName.
	 * Except when quoted, leading whitespace is trimmed from elements.
	 * This function can be used to turn a comma-separated list from a 
	 * simple edit box into a list of children in the DOM.
	 * @param parent
	 * @param tagName
	 * @param data
	 */
	public static void parseCommaSeparatedList(IXml parent, String tagName, String data) {
		// insertionPosition ends as the sibling that followed the last removed tagName child, so
		// the new children take its place. It stays null when no child matched.
		IXml insertionPosition = null;
		IXml node = parent.getFirstChildElement();
		while (node != null) {
			if (node.getName().equals(tagName)) {
				insertionPosition = node.getNextSiblingElement();
				parent.removeChildElement(node);
			}
			node = node.getNextSiblingElement();
		}
		if (data != null) {
			data = data.trim();
			// Each pass takes one element off the front of data and re-trims the rest. For
			// example, "a,b" , 'c' yields the children a,b and c.
			while (data.length() != 0) {
				char qChar = 0;
				char firstChar = data.charAt(0);
				if (firstChar == '"') {
					qChar = '"';
				} else if (firstChar == '\'') {
					qChar = '\'';
				}
				String str;
				if (qChar != 0) {
					// A quoted element runs to the next matching quote. If there is none, the rest
					// of the string, minus the opening quote, becomes the last element.
					int pos = data.indexOf(qChar, 1);
					if (pos == -1) {
						str = data.substring(1);
						data = ""; //$NON-NLS-1$
					} else {
						str = data.substring(1, pos);
						pos++;
						// Whitespace after the closing quote is skipped. If a comma follows, it is
						// consumed. Any other character starts the next element, so "a"b yields a
						// and b.
						while (pos < data.length() && Character.isWhitespace(data.charAt(pos))) {
							pos++;
						}
						if (pos == data.length()) {
							data = ""; //$NON-NLS-1$
						} else if (data.charAt(pos) == ',') {
							data = data.substring(pos + 1).trim();
						} else {
							data = data.substring(pos).trim();
						}
					}
				} else {
					int pos = data.indexOf(',');
					if (pos == -1) {
						str = data;
						data = ""; //$NON-NLS-1$
					} else {
						// Only the front of data was trimmed, so whitespace before the comma stays
						// in the element: "a ,b" yields "a " and "b".
						str = data.substring(0, pos);
						data = data.substring(pos + 1).trim();
					}
				}
				node = XmlUtil.create(tagName);
				node.setText(str);
				parent.insertBefore(node, insertionPosition);
			}
		}
	}
	
	/**
	 * Rearrange the nodes in the DOM according to
	 * the name of one of the children, case-insensitively.
	 * If every node would end up exactly where it was,
	 * the function sorts the nodes in descending order.
	 * @param data
	 * @param sortBy
	 */
	public static void sortXml(IXml data, String sortBy) {
        // This defaults to a case-insensitive comparison. As with every sortXml form, sorting data
        // that is already in order reverses it.
        sortXml(data, sortBy, "CaseInsensitive", null); //$NON-NLS-1$
    }
    
	/**
	 * Sort XML nodes based on the value of a child node.
     * The value being compared is the value of the child
     * a single level below each node being sorted.
     * ex:
     * 
	 *  <Projects>
	 *  	<Project>
	 * 			<name>eva</name>
	 * 			<lead>Alex Sample</lead>
	 * 		</Project>
	 * 		<Project>
	 * 			<name>evangelion</name>
	 * 			<lead>Pat Example</lead>
	 * 		</Project>
	 * 		<Project>
	 * 			<name>jackry</name>
	 * 			<lead>Sam Placeholder</lead>
	 * 		</Project>
	 *  </Projects>
	 * 
	 * data = Projects
	 * sortBy = name
	 * 
	 * orders the projects by project.name '<code>eva</code>', then '<code>evangelion</code>', then '<code>jackry</code>' 
	 * 
     * @param data the XML
     * @param sortBy the name of the node (as discussed)
     * @param dataType the type of comparison "Date", "CaseInsensitive" or "CaseSensitive"
     */
    public static void sortXml(IXml data, String sortBy, String dataType) {
        sortXml(data, sortBy, dataType, null);
    }

    public static void sortBeanCollection(Collection collection, String getter, String dataType, String dateFormat)
    {
        BeanComparator c = new BeanComparator();
        c.setGetter(getter);
        c.setCompareType(dataType);
        c.setDateFormat(dateFormat);
        
        Iterator iter = collection.iterator();
        Vector v = new Vector();
        Object first = null;
        while(iter.hasNext()) {
            Object o = iter.next();
            if(first == null) {
                first = o;
            }
            v.add(o);
        }

        Collections.sort(v, c);
        // if the first element did not move, sort in the opposite direction
        if(!v.isEmpty() && v.get(0) == first) {
            Collections.reverse(v);
        }
        collection.clear();
        collection.addAll(v);
    }
    
    /**
     * XML sorter, used to sort XML data based on 
     * the specified sort key and comparison type, 
     * using the provided date format where applicable
     */
    public static void sortXml(IXml data, String sortBy, String dataType, String dateFormat)
    {
        sortXml(data, new String[] { sortBy }, new String[] { dataType }, dateFormat);
    }
    
    /**
     * Multiple column XML sorter, used to sort XML data based
     * on the specified sort keys and comparison types, 
     * using the provided date format where applicable
     */
    public static void sortXml(IXml data, String[] sortBy, String[] dataType, String dateFormat)
    {
        // Mismatched or missing key and type arrays leave the data untouched without an error.
        // Each sortBy entry needs a dataType at the same index.
        if (data == null || 
            sortBy == null || sortBy.length == 0 ||
            dataType == null || dataType.length != sortBy.length) {
            return;
        }
        
        IXml firstElement = data.getFirstChildElement();
        if (firstElement == null) {
            return;
        }
        
        Comparator[] comparators = new Comparator[sortBy.length];
        for (int i=0; i < sortBy.length; i++) {
            XmlComparator c = new XmlComparator(sortBy[i], dataType[i]);
            if (dateFormat != null && dateFormat.length() > 0) {
                c.setDateFormat(dateFormat);
            }
            comparators[i] = c;
        }
        Vector v = new Vector();
        IXml node = data.getFirstChildElement();
        while (node != null) {
            v.add(node);
            node = node.getNextSiblingElement();
        }
        Comparator c;
        // A single key uses its XmlComparator directly. Two or more are combined into one
        // MultipleComparator.
        if (comparators.length == 1) {
            c = comparators[0];
        } else {
            c = new MultipleComparator(comparators);
        }
        Collections.sort(v, c);
        
        // check for a reverse sort...
        boolean reverseSort = true;
        Iterator iter = v.iterator();        
        node = data.getFirstChildElement();
        while (iter.hasNext()) {
            IXml item = (IXml)iter.next();
            if (item == node) {
                node = node.getNextSiblingElement();
            } else {
                reverseSort = false;
                break;
            }
        }

        // we have the order, put it in to place...
        data.removeChildren();
        iter = v.iterator();    
        IXml lastNode = null;
        while (iter.hasNext()) {
            IXml item = (IXml)iter.next();
            if (reverseSort) {
                // Each item goes in front of the one placed before it, so v is laid down
                // backwards. Sorted A, B, C becomes C, B, A.
                data.insertBefore(item, lastNode);
                lastNode = item;
            } else {
                data.addChildElement(item);
            }    
        }
    }
    
    
    
    /**
     * Adds a new node from the specified element name on the specified parent node.
     * Returns the new node
     * 
     * @param parent the parent node, if null, this function will return null.
     * @param nodeName the node to add
     * @return the newly added node
     */
    public static IXml addXmlNode(IXml parent, String nodeName)
    {
        IXml result = null;
        if (parent != null){
            IXml sib = parent.findElement(nodeName);
            // The new node goes after the run of same-named siblings that starts at the first
            // match. If there is no match, sib is null.
            while (sib != null && sib.getName().equals(nodeName)) {
                sib = sib.getNextSiblingElement();
            }
            result = XmlUtil.create(nodeName);
            parent.insertBefore(result, sib);
        }
        return result;
    }

    /**
     * 
     * @param parent
     *            Parent DOM node
     * @param nodeName
     *            DOM node name
     * @param childOrdinal
     *            If specified, must be >= 1. If this field is 2, then the second
     *            node with the child tag name is returned.
     * @return The found node, or null if not found.
     */
    public static IXml locateXmlNode(IXml parent, String nodeName, int childOrdinal)
    {
        IXml node = null;
        if(parent != null) {
            node = parent.findElement(nodeName);
            // The pre-decrement walks childOrdinal minus one siblings from the first match, so 0
            // and 1 both return the first match.
            while (node != null && (--childOrdinal) > 0) {
                node = node.getNextSiblingElement();
            }
            // Only consecutive same-named siblings are counted. With children a, a, b, ordinal 2
            // gives the second a, and ordinal 3 lands on b and returns null.
            if (node == null || !(node.getName().equals(nodeName))) {
                node = null;
            }
        }
        return node;
    }

    /**
     * Removes the specified XML node from the specified element name on the specified parent node.
     * Also takes an optional childOrdinal for requesting multiple occurrences of the same
     * element.
     * <br>
     * Example usage:<br> 
     * <pre>  
     *      PageAutomationRuntime.removeXmlNode(parentNode, child, 1) 
     * </pre> 
     * 
     * @param parent the parent node, if null, this function will do nothing.
     * @param nodeName the node to remove
     * @param childOrdinal
     *            If specified, must be >= 1. If this field is 2, then the second
     *            node with the child tag name is removed.
     */
    public static void removeXmlNode(IXml parent, String nodeName, int childOrdinal)
    {
        IXml node = locateXmlNode(parent, nodeName, childOrdinal);
        if (node != null) {
            parent.removeChildElement(node);
        }
    }

    
    
    
    /**
     * Updates XML variable data. The target parameter is a string describing
     * the XML nodes to assign value to.  Target may be just a variable name
     * in which case the entire variable is assigned.
     * The target may be the variable name followed by a slash
     * followed by a node descriptor in XML notation.  The notation turns
     * a hierarchical list of nodes into a string, with levels separated by
     * slashes.  This function just splits out the variable name from the string
     * and passes the rest of the string to the second form of the assign method.
     * <br><br>
     * Note: If the source parameter is the target node itself,
     * nothing is assigned, so nodes are never assigned to themselves.
     * @param webAppAccess
     * @param target
     * @param source
     * @param append
     */
    public static void assign(WebAppAccess webAppAccess, 
            String target, Object source, boolean append) {
        String targetOffset = null;
        // Only the first slash splits. "Var/Top/a" gives variable "Var" and offset "Top/a". "Var"
        // alone or "Var/" assigns the whole variable.
        int pos = target.indexOf('/');
        if (pos > -1) {
            targetOffset = target.substring(pos + 1);
            target = target.substring(0, pos);
        }
        assign(webAppAccess, target, targetOffset, source, append);
    }

    /**
     * Updates XML variable data.
     * <br><br>
     * Note: If the source parameter is the target node itself,
     * nothing is assigned, so nodes are never assigned to themselves.
     * <br><br>
     * Note: If the variable has no XML data yet, it is created with a top node
     * named after the first node of targetOffset, and the remaining path is
     * created as needed.
     * <br><br>
     * If the last step of targetOffset is <code>@name</code>, the attribute of that name
     * is set instead of the node content.
     * @param webAppAccess
     * @param targetVariable
     * @param targetOffset is a string describing
     *            the XML nodes to assign value to, except that the variable
     *            is passed to the targetVariable parameter.
     * @param source
     * @param append
     */
    public static void assign(WebAppAccess webAppAccess, 
            String targetVariable, String targetOffset, 
            Object source, boolean append) {
        Variables variables = webAppAccess.getVariables();
        Variable targetVar = variables.getVariable(targetVariable);
        if (targetOffset == null || targetOffset.length() == 0) {
            if (append) {
                // With no offset, the whole variable value is replaced. With append set, the new
                // value is merged through DataConverter instead.
                targetVar.setValue(DataConverter.append(targetVar.getValue(), source));
            } else {
                targetVar.setValue(source);
            }
        } else {
            // First get or create the variable node.
            String topNodeName  = null;
            int pos = targetOffset.indexOf('/');
            // When the offset holds a single name, targetOffset is cleared, so the value goes into
            // the top node itself.
            if (pos == -1) {
                topNodeName = targetOffset;
                targetOffset = null;
            } else {
                topNodeName = targetOffset.substring(0, pos);
            }
            IXml topNode = variables.getXml(targetVariable);
            if (topNode == null) {
                topNode = XmlUtil.create(topNodeName);
                targetVar.setValue(topNode);
            }
            IXml targetNode = topNode;
            // Then find the target node, creating if necessary.
            String attributeName = null;
            if (targetOffset != null) {
                pos = targetOffset.lastIndexOf('/');
                // The bound requires at least one character after the '@'. "Top/a/@id" sets
                // attribute id on "Top/a". A trailing "/@" is treated as an ordinary path.
                if (pos != -1 && pos < targetOffset.length() - 2) {
                    if (targetOffset.charAt(pos + 1) == '@') {
                        attributeName = targetOffset.substring(pos + 2);
                        targetOffset = targetOffset.substring(0, pos);
                    }
                }
                targetNode = topNode.findElement(targetOffset);
                if (targetNode == null) {
                    targetNode = topNode.createPath(targetOffset);
                }
            }
            // target node and attribute name have been set.  Now have at it.                
            if (attributeName == null) {
                // Skipping self-assignment matters here: otherwise removeChildren would empty the
                // source before it is appended to itself.
                if (!(source instanceof IXml) || 
                    targetNode != (IXml)source) { 
                    if (!append) {
                        targetNode.removeChildren();
                        targetNode.setText(null);
                    }
                    DataConverter.append(targetNode, source);
                }
            } else {
                String result = DataConverter.toString(source);
                if (append) {
                    String attr = targetNode.getAttribute(attributeName);
                    result = StringUtil.strcat(attr, result);
                }
                // An attribute whose resulting text is null or empty is removed rather than set to
                // an empty value.
                if (result == null || result.length() == 0) {
                    targetNode.removeAttribute(attributeName);
                } else {
                    targetNode.setAttribute(attributeName, result);
                }
            }
        }        
    }
    
    /**
     * This function converts a string to an integer, but returns 0
     * instead of throwing an exception.  It treats null and 
     * zero-length strings as 0.
     * @param text
     * @return int
     */
    public static int safeParseInt(String text) {
        int result = 0;
        if (text != null && text.length() != 0) {
            try {
                // Integer.parseInt accepts no surrounding whitespace, so " 5" returns 0.
                // Double.parseDouble trims whitespace, so " 5" there gives 5.0.
                result = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                result = 0;
            }
        }
        return result;
    }
    
    /**
     * This function converts a string to a double, but returns 0
     * instead of throwing an exception.  It treats null and 
     * zero-length strings as 0.
     * @param text
     * @return double
     */
    public static double safeParseDouble(String text) {
        double result = 0;
        if (text != null && text.length() != 0) {
            try {
                result = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                result = 0;
            }
        }
        return result;
    }
     /**
     * 
     * @param parent
     * @return true if the node is null or has no child elements
     */
    public static boolean isEmpty(IXml parent) {
    	if (parent == null) {
    		return true;
    	} else {
    		// Only child elements count, so a node holding just text is reported as empty.
    		return (parent.getFirstChildElement() == null);
    	}
    }
    
    /**
     * Instantiates the named ColumnCalculator class and returns its result for
     * the given column and operation, or an empty string if it cannot be computed.
     */
    public static String getColumnCalculatorResult(String calcClass, String columnName, String operation, String argument, IXml data) 
    {
    	String result = "";
    	// Missing arguments, or a class that is not a ColumnCalculator, give "" rather than null.
    	if(calcClass!=null && columnName!=null && operation!=null && data!=null)
    	{
	    	Object calcObj = ExemplarManager.getClassInstance(calcClass);
	    	if(calcObj instanceof ColumnCalculator)
	    	{
	    		ColumnCalculator calc = (ColumnCalculator)calcObj;
	    		// Empty strings are passed for the two arguments after argument.
	    		result = calc.calculateResult(columnName,operation,argument,"","",data);
	    	}
    	}
    	return result;
    }
}
