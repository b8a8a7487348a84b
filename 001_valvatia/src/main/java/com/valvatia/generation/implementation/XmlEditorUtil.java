package com.valvatia.generation.implementation;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

// These routines deal with the structure of the XML data in an Editor tag.
public class XmlEditorUtil
{

    public static final String EDITOR = "Editor";
    public static final String JAVACLASS = "JavaClass";
    public static final String ARGUMENT = "Argument";
    public static final String NAME = "name";
    public static final String INHERIT = "inheritable";

    private final static String EXTRADATA = "ExtraData";

    public static String getJavaClass(IXml editor)
    {
        return editor.getAttribute(JAVACLASS);
    }

    // Return the Map of arguments associated with the editor.
    public static Map getArguments(IXml editor)
    {
        Map result = new HashMap();
        if (editor != null) {
            IXml child = editor.getFirstChildElement();
            while (child != null) {
                // Only Argument children with a non-empty name are collected. Later arguments with
                // the same name overwrite earlier ones.
                if (child.getName().equals(ARGUMENT)) {
                    String argName = child.getAttribute(NAME);
                    if ((argName != null) && (argName.length() != 0)) {
                        // The value is taken in order: text, then the first child element, then
                        // the user object. Arguments with none of these are left out of the map.
                        Object argValue = child.getText();
                        if ((argValue == null) || ("".equals(argValue))) {
                            argValue = child.getFirstChildElement();
                            if (argValue == null) {
                                argValue = child.getUserObject();
                            }
                        }
                        if (argValue != null)
                            result.put(argName, argValue);
                    }
                }
                child = child.getNextSiblingElement();
            }
        }
        return result;
    }

    // Set the editor's class name, optionally removing all existing arguments.
    public static void setEditorClassName(IXml node, String className, boolean removeArguments)
    {
        node.setAttribute(JAVACLASS, className);
        if (removeArguments)
            node.removeChildren();
    }

    // Set the argument to a particular doc
    public static void setArgument(IXml node, String argName, String doc)
    {
        IXml arg = findArgNode(node, argName);
        // On an existing argument only the text is replaced, and its child elements stay as they
        // are.
        if (arg != null)
            arg.setText(doc);
        else {
            arg = node.addChildWithText(ARGUMENT, doc);
            arg.setAttribute(NAME, argName);
        }
    }

    // Find the argument with the given name. Null if not found
    public static IXml findArgNode(IXml node, String argName)
    {
        // The name is inserted unquoted into the search expression.
        String searchString = StringUtil.strcat("Argument[@name=", argName, "]");
        return node.findElement(searchString);
    }

    // This routine, takes an "Editor" node, and another "Editor" node.
    // The first node is considered to be the primary.
    // The second node is filtered for all arguments with
    // the "inheritable"=true attribute.
    // If any of those arguments aren't found in the first node, they
    // are copied.
    public static IXml duplicateAndInherit(IXml primary, IXml secondary)
    {
        IXml result;
        if (primary == null)
            // just make an exact copy
            result = secondary.cloneElement();
        else {
            // Start with a duplicate of primary
            result = primary.cloneElement();

            // Get the classname from secondary or primary source
            String className = result.getAttribute(JAVACLASS);
            // The class name comes from secondary only when primary has none or an empty one.
            if ((className == null) || (className.length() == 0)) {
                className = secondary.getAttribute(JAVACLASS);
                result.setAttribute(JAVACLASS, className);
            }

            // Now, look for all args in secondary with the
            // "inheritable" attribute.  If we can't find them
            // in result, then add them
            IXml child = secondary.getFirstChildElement();
            while (child != null) {
                String inheritable = child.getAttribute(INHERIT);
                // The "inheritable" value is compared case-insensitively. Arguments already in
                // primary, matched by name, are never overwritten.
                if ((inheritable != null) && (inheritable.equalsIgnoreCase("true"))) {
                    // this one is inheritable, find in result
                    String argName = child.getAttribute(NAME);
                    IXml inResult = findArgNode(result, argName);
                    if (inResult == null) {
                        // not there, add it into result.
                        result.addChildElement(child.cloneElement());
                    }
                }
                child = child.getNextSiblingElement();
            }
        }
        // look for ExtraData, and create a "listData" argument.
        String extra = result.getText(EXTRADATA);
        // ExtraData text becomes a listData argument unless a listData argument is already present.
        if ((extra != null) && (extra.length() != 0)) {
            IXml inResult = findArgNode(result, "listData");
            if (inResult == null) {
                setArgument(result, "listData", extra);
            }
        }
        return result;
    }
}
