package com.valvatia.util.treeview;

import com.valvatia.util.IXml;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An implementation of Node that wraps an XML object.
 * Each child element becomes a child XmlNode.
 */
 
public class XmlNode extends BaseNode {

    /** Option property that specifies how the display text is built */
    public static final String OPTION_DISPLAY_STYLE = "DisplayStyle";
    /** The options value to use if you want to use the element body text as the display text */
    public static final String OPTION_DISPLAY_STYLE_TEXT = "text";
    /** The options value to use if you want to use the element tag name as the display text */
    public static final String OPTION_DISPLAY_STYLE_TAG = "tag";
    /** The options value to use if you want to use the element tag and body text as the display text */
    public static final String OPTION_DISPLAY_STYLE_XML = "xml";
    /** The options value to use if you want the builder to choose how to generate the display text */
    public static final String OPTION_DISPLAY_STYLE_AUTO = "auto";
    
    /**
     * The same Map instance is passed down to every child, so all nodes of one tree share one set
     * of options.
     */
    protected Map options;

    public XmlNode(IXml xmlData) {
        // An empty map has no DisplayStyle entry, so display text falls through to the auto rule.
        this(xmlData, new Hashtable());
    }
    public XmlNode(IXml xmlData, Map options) {
        // Must be assigned before getDisplayText runs below, because that method reads it.
        this.options = options;
        
        this.setId(makeUniqueId(xmlData));
        this.setName( getDisplayText(xmlData) );
        this.setData( xmlData );
        
        List subElements = xmlData.getChildren();
        // Sized from the child list, then filled recursively in document order with the same
        // options.
        this.children = new XmlNode[subElements.size()];

        Iterator els = subElements.iterator();
        int j = 0;
        while (els.hasNext()) {
            children[j++] = new XmlNode( (IXml) els.next(), options);
        }
    }

    private String makeUniqueId(IXml xmlData) {
        IXml parent = xmlData.getParentElement();
        if (null == parent) {
            // The root gets "@ROOT@", while getPathTo names the root "ROOT" inside the paths of
            // its descendants.
            return "@ROOT@";
        }
        return getPathTo(xmlData);
    }

    /**
     * Computes a URI-style path to the specified element, 
     * relative to the root of the tree.
     */
    private String getPathTo(IXml xmlData) {
        String path = "";
        IXml parent = xmlData.getParentElement();
        if (parent != null) {
            path = getPathTo(parent);
            if (path.length() > 0 ) {
                path += "/" + xmlData.getName();
            }

            // count the preceding siblings with the same name
            int prevSameName = 0;
            IXml sib = parent.getFirstChildElement();
            // Siblings are compared by reference, so only the elements before this one are
            // counted. For <doc><list><item/><item/></list></doc> the second item gets
            // "ROOT/list/item[1]" and the first gets "ROOT/list/item".
            while (null != sib && sib != xmlData) {
                if (sib.getName().equals( xmlData.getName())) {
                    prevSameName++;
                }
                sib = sib.getNextSiblingElement();
            }
            if (prevSameName != 0) {
                path += "[" + prevSameName + "]";
            }
            return path;
        } else {
            return "ROOT";
        }
    }

    /**
     * Returns an object to associate with the node; this is the node id.
     */
    protected Object getReturnValue(IXml xmlData) {
        // Ignores its argument and returns this node's id.
        return this.getId();
    }

    /**
     * Gets the text to use in the UI display
     */
    protected String getDisplayText(IXml xmlData) {
        // With null options, or with no DisplayStyle entry, this initial value is never used and
        // the auto rule below applies. An unrecognised style also falls through to auto.
        String display = OPTION_DISPLAY_STYLE_TEXT;
        
        if (null != options) {
            if (null != (display = (String) options.get(OPTION_DISPLAY_STYLE))) {
                if (OPTION_DISPLAY_STYLE_TAG.equals(display)) {
                    return xmlData.getName();
                }
                if (OPTION_DISPLAY_STYLE_XML.equals(display)) {
                    // Builds escaped text for display, e.g. an <item> holding "hi" gives
                    // "&lt;item&gt; hi".
                    return "&lt;" + xmlData.getName() + "&gt; " + xmlData.getText();
                }
                if (OPTION_DISPLAY_STYLE_TEXT.equals(display)) {
                    return xmlData.getText();
                }
            }
        }

        // otherwise, assume auto
        if (xmlData.getChildren().size() > 0) {
            return xmlData.getName();
        } else {
            return xmlData.getText();
        }
    }
}
