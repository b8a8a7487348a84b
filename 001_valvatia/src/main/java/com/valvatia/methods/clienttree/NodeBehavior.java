package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.StringTokenizer;

/**
 * <p>Title: ClientTree190</p>
 * <p>Description: Client Readable XML tree structure</p>
 */

public class NodeBehavior {
	
	// handler node to which this behavior applies
    INodeHandler m_BaseHandler = null;
    
    // set of behaviors
    TaggedData m_BehaviorData = null;
    
    // flag that indicates file chooser behavior
    boolean m_fileChooser = false;

    /**
     * Creates a new NodeBehavior object with the specified node handler
     * @param baseHandler - the node handler to which this behavior applies
     */
    public NodeBehavior(INodeHandler baseHandler) {
        // The handler must be non-null and already linked to its tree. initFileChooser reads the
        // tree's style once, here, so style changes made after construction are not seen.
        m_BaseHandler = baseHandler;
		initFileChooser();
    }

    /**
     * Sets the list of behaviors applied to the associated handler
     * @param behaviors - the list of behaviors
     */
    public void setBehaviors(TaggedData behaviors) {
        m_BehaviorData = behaviors;
    }

    /**
     * Sets the appropriate behavior on the specified tree node
     * @param treeNode - the xml tree node to apply the behavior
     * @param data - the data bound to the xml tree node
     */
    public void setNodeBehavior(TaggedData treeNode, TaggedData data) {
		// The link is chosen in this order: the server Trigger, then the ClientTrigger, then the
		// data setter string. The target defaults to "_self".
		if (m_BehaviorData != null) {
			// initial implementation treats this node as if there is a single
			// behavior and that behavior is the first one in the list.
			String strClientTrigger = m_BehaviorData.getText("Behaviors/Behavior/ClientTrigger");
			String strTrigger = m_BehaviorData.getText("Behaviors/Behavior/Trigger");
			String strTarget = m_BehaviorData.getText("Behaviors/Behavior/Target");

			if (strTarget == null || strTarget.length() == 0) {
				strTarget = "_self";
			}

			if (strTrigger != null && strTrigger.length() > 0) {
			    // For example, trigger "doX" with target "_self" gives
			    // javascript:callFunctionForTreeNodeEvent('doX', '_self', 'TREE_INPUT_NAME').
			    treeNode.setAttribute("link", 
									 new StringBuffer()
									 .append("javascript:callFunctionForTreeNodeEvent('")
									 .append(strTrigger)
									 .append("', '")
									 .append(strTarget)
									 .append("', 'TREE_INPUT_NAME')")
									 .toString());
			} else if (strClientTrigger != null && strClientTrigger.length() > 0) {
	    	    treeNode.setAttribute("link", 
									 new StringBuffer()
									 .append("javascript:")
									 .append(strClientTrigger)
									 .toString());
			} else {
				treeNode.setAttribute("link", getDataSetterString(data));
			}
		} else {
			String m_DataSetter = getDataSetterString(data);
			treeNode.setAttribute("link", m_DataSetter);
			
		}
		// Selection is evaluated for every node, whichever link branch was taken.
		setNodeSelected(treeNode, data);
    }
	
	/*
	 * Determines whether or not the specified tree node should be visibly selected
	 */
	private void setNodeSelected(TaggedData treeNode, TaggedData data) {

		boolean selectionfound	= m_BaseHandler.getBaseTree().foundFirst();	
		String	selectedValue	= m_BaseHandler.getBaseTree().getSelectedValue();											
		String[] selectedValues	= getSubValues(selectedValue);

		
		// if we already selected a node and there is only
		// a single value to evaluate, then we can exit here
		if (selectionfound && selectedValues.length < 2) {
			treeNode.setAttribute("selected", "false");
			return;
		}
		
		// get the relevant path for this node
		String	sPath = getSelectedDataString(data);
		boolean	isSelected = false;
		
		// first check all of the subvalues
		for (int i = 0; i < selectedValues.length; i++) {
			if (isDataSelected(sPath, selectedValues[i])) {
				isSelected = true;
				break;
			}
		}
		
		// if we still haven't found a match, check the whole string
		if (!isSelected)
			isSelected = isDataSelected(sPath, selectedValue);
		
		// the value was set for this node so no other should be in this list
		if (isSelected) {			
			m_BaseHandler.getBaseTree().setFound(true);
			treeNode.setAttribute("selected", "true");
		} else {
			treeNode.setAttribute("selected", "false");
		}
	}
	
	/*
	 * Determines whether or not the specified data string matches the specified value
	 */
	private boolean isDataSelected(String data, String value) {

		// An empty path or an empty value never matches.
		if (data == null		|| data.length() == 0)	return false;
		if (value == null		|| value.length() == 0)	return false;
		
		// strip any cr/lf so we can compare both regardless of platform
		data = StringUtil.replace(data, "\n", "");
		value= StringUtil.replace(value, "\n", "");
		
		// does the string represent any unique selected data?
		if (isEqualXPath(data,value))
			return true;

		return false;
	}

	/**
	 * Splits the specified multi-value string into it's constituent members
	 * @param multiValue - the string to be tokenized
	 * @return the array of substrings
	 */
	private String[] getSubValues(String multiValue) {

		// for now we will delimit each value with a semicolon
		return StringUtil.tokenize(multiValue, ";", false);
	}

	/**
	 * Paths match when they are equal, or when each differing segment differs only by a "[0]"
	 * suffix. For example, "tree/item[0]" equals "tree/item", while "tree/item[1]" does not equal
	 * "tree/item". A path1 without '/' must match exactly, and a different segment count fails.
	 */
	private boolean isEqualXPath(String path1, String path2) {
		
		if (path1 == null || path2 == null) {
			return false;
		}
		if (path1.equals(path2))
			return true;
		if (path1.indexOf('/') < 0) {
			return false;
		}
		
		String[] comps1 = StringUtil.tokenize(path1, "/", false);
		String[] comps2 = StringUtil.tokenize(path2, "/", false);
		
		if (comps1 == null || comps2 == null) {
			return false;
		}
		if (comps1.length != comps2.length) {
			return false;
		}
		
		for (int i = 0; i < comps1.length; i++) {
			if (!comps1[i].equals(comps2[i])) {
				String	comp1 = comps1[i],
						comp2 = comps2[i];
				if (!comp2.equals(StringUtil.strcat(comp1,"[0]")) && !comp1.equals(StringUtil.strcat(comp2,"[0]")))
					return false;
			}
		}
		return true;
	}
	
	/**
	 * this function assumes that each token is separated by a slash '/'
	 * this function returns the path in xpath notation
	 * 1. turn on or off the '[0]' notation for the root (including the '['']')
	 * 2. every token other than the root gets '[0]' appended unless it
	 *    already ends with a ']'
	 */
    public String adjustXPathNotation(String path, boolean rootArraySyntaxOn) {
		// For example, "tree/item/leaf[2]" becomes "tree[0]/item[0]/leaf[2]" with the root syntax
		// on, or "tree/item[0]/leaf[2]" with it off. Off removes the last three characters of a
		// root ending in ']'. StringTokenizer skips empty tokens, so a leading '/' is dropped and
		// an empty path returns "".
		String delimiter = "/";
		StringTokenizer stokenizer = new StringTokenizer(path, delimiter);
		boolean firstTime = true;
		String retVal = "";
		while(stokenizer.hasMoreTokens()) {
			String token = stokenizer.nextToken();
			if(firstTime) {
				if(rootArraySyntaxOn) {
					retVal += token;
					if(!token.endsWith("]")) {
						retVal += "[0]";
					}
				}
				else {
					if(token.endsWith("]")) {
						token = token.substring(0, token.length() - "[0]".length());	
					}
					retVal += token;
				}
			}
			else {
				retVal += delimiter;
				retVal += token;
				if(!token.endsWith("]")) {
					retVal += "[0]";
				}
			}
			firstTime = false;
		}
	
		return retVal;
	}
	
    /**
     * Returns the string representing the data path. This will ultimately be formatted as a
     * javascript function call when it is set as the link attribute on an html node.
     */
    public String getDataSetterString(TaggedData data) {
        
        // Returns "" without the prefix only when the handler or data is null. Otherwise the
        // result always starts with "setdata^". For example, "const^abc" gives "setdata^abc", and
        // an unrecognized command gives "setdata^". Command prefixes are case-sensitive.
        if (m_BaseHandler == null || data == null) {
            return "";
        }
        
        String sData = "";
        String sDataPathCommand = m_BaseHandler.getDataPath();
        if (sDataPathCommand.startsWith("path^")) {
            sData = getDataFromPath(data, sDataPathCommand);            
        } else if (sDataPathCommand.startsWith("default^")) {
            sData = getDataInDefaultForm(data, sDataPathCommand);
            // The file-chooser form applies only to "default^" commands, and only in the link.
            if (m_fileChooser) {
                sData = convertToFileChooserFormat(sData);
            }
        } else if (sDataPathCommand.startsWith("const^")) {
             sData =  sDataPathCommand.substring("const^".length());
        }
        
        return new StringBuffer()
                    .append("setdata^")
                    .append(sData)
                    .toString();
    }
	/**
	 * Gets the string representing the data path of this node
	 * @param data - the xml node for which to create the path
	 * @return the data path string
	 */
	private String getSelectedDataString(TaggedData data) {
        
        // Same dispatch as getDataSetterString, but with no "setdata^" prefix and no file-chooser
        // conversion.
        if (m_BaseHandler == null || data == null) {
            return "";
        }
        
        String sData = "";
        String sDataPathCommand = m_BaseHandler.getDataPath();
        if (sDataPathCommand.startsWith("path^")) {
            sData = getDataFromPath(data, sDataPathCommand);            
        } else if (sDataPathCommand.startsWith("default^")) {
            sData = getDataInDefaultForm(data, sDataPathCommand);
        } else if (sDataPathCommand.startsWith("const^")) {
             sData =  sDataPathCommand.substring("const^".length());
        }
        
        return sData;
	}	

    private void initFileChooser() {
        ITree tree = m_BaseHandler.getBaseTree();
        TaggedData tdStyle = tree.getTreeStyle();
        if(tdStyle != null) {
            // Only the exact text "true" under DefaultNodeStyle enables this, for every handler of
            // the tree.
            String fileChooser = tdStyle.getText("DefaultNodeStyle/FileChooser"); 
            if(fileChooser != null && fileChooser.equals("true")) {
				m_fileChooser = true;                
            }            
        }
    }
    
	/**
	 * "Directory" maps to "/". Otherwise sData is looked up in the tree data, and the Name texts
	 * of the element and its ancestors are joined with '/', leaving out the topmost element. For
	 * example, top > dir(Name "docs") > file(Name "a.txt") gives "docs/a.txt". A missing element
	 * gives "".
	 */
	private String convertToFileChooserFormat(String sData) {
	    String result = "";
	    if (sData != null) {
	        if (sData.equals("Directory")) {
	        	return "/";
	        }
            ITree tree = m_BaseHandler.getBaseTree();		            
            TaggedData tdFiles = tree.getTreeData();	            
            if(tdFiles != null) {
                IXml element = tdFiles.findElement(sData);
                if(element != null) {
                    result = element.getText("Name");
                    IXml parent = element.getParentElement();
                    // prepend the names of all ancestors except the topmost one
                    while(parent != null) {
                        String name = parent.getText("Name");
                        parent = parent.getParentElement();
                        if(parent != null) {
                            result = name + "/" + result;	                                
                        }
                        
                    }
                }
            }
        }	
		return result;
	}
    
	private String getDataFromPath(TaggedData data, String sDataPathCommand) {
        
        // take everything from this method except the first part which is "path^" ie
        // up to and including the first '^'
        String xpath = sDataPathCommand.substring("path^".length());
        
        // try to get the data accessible by this path
        String sData = data.getText(xpath);
        
        // be certain we have not null string to append into the link
        if (sData == null) {
            sData = "";
        }
        return sData;
	}                           
	
	/**
	 * The recognized forms are nodeName, nodeNamePath, nodeNamePathRootless, nodeText,
	 * nodeTextPath and nodeXML, matched case-insensitively. Any other form yields "".
	 */
	private String getDataInDefaultForm(TaggedData data, String sDataPathCommand) {
	    // chop off the word "default" so we can more easily parse the data request style
        String dataStyle = sDataPathCommand.substring("default^".length());
        
        if (dataStyle.equalsIgnoreCase("nodeName")) {
            // tell the tree to return just the node name
            return data.getName();
            
        } else if (dataStyle.equalsIgnoreCase("nodeNamePath")) {
        	return TreeUtils.createXPath(data);
		} else if(dataStyle.equalsIgnoreCase("nodeNamePathRootless")) {
		    String path = TreeUtils.createXPath(data);
		    if (path != null && path.length() != 0) {
				// For example, "Foo/BAR" gives "BAR". A path with no '/', or one starting with
				// '/', gives "".
				int iSep = path.indexOf('/');
				if (iSep > 0) {
					return path.substring(iSep+1);
				} else {
					return "";
				}
		    } else {
				return "";
		    }
        } else if (dataStyle.equalsIgnoreCase("nodeText")) {
            // tell the tree to return the node text or container string
            return data.getText();
            
        } else if (dataStyle.equalsIgnoreCase("nodeTextPath")) {
        	return TreeUtils.createTextPath(data);
            
        } else if (dataStyle.equalsIgnoreCase("nodeXML")) {
            return getEncodedXML(data);
        } else {
            return "";
        }

	}

	/*
	 * Returns the specified TaggedData object as a string to be sent into a js function
	 */
	private String getEncodedXML(TaggedData data) {
		
		// A null node gives "". Otherwise the node's string form is returned.
		if (data == null) {
			return "";
		}
		
        return data.toString();
		
	}
}
