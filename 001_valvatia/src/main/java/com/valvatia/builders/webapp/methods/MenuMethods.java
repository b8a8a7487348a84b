/*
 * Generates the page variables that drive a client-side hierarchical menu script. initMenu resets
 * the instance state and stores position and orientation. It then publishes, through WebAppAccess
 * variables prefixed with the menu name: an image source, a MenuOffset function, optional HM_PG_
 * page parameters from the theme, the menu array declarations, the loader script URL and a
 * browser-specific script URL. The theme is an XML file read from the web root. The contents are
 * an IXml tree whose children are menu items, with submenus held in ItemChildren elements.
 * createMenu recurses over that tree and adds one array declaration per level to m_menu, which
 * initMenu then joins in order.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** 
 * This class manages the creation of a DHTML menu with JavaScript.
 * <br>
 * <table border=1>
 * <tr><td>theme</td><td>Specifies which theme to load.</td></tr>
 * <tr><td>top</td><td>The top position of the entire menu.</td></tr>
 * <tr><td>left</td><td>The left position of the entire menu.</td></tr>
 * <tr><td>unique</td><td>Used for tracking which specific menu to display.</td></tr>
 * </table>
 *
 */
public class MenuMethods 
{
    /**
     * Holds one JavaScript array declaration per menu level, in the order createMenu completes
     * them. It is cleared at the start of every initMenu, so earlier menus built by this instance
     * do not leak into the next one.
     */
    private Vector m_menu = new Vector();
    /**
     * Used as the suffix of the MenuOffset function name and of the MenuAnchorImage id. This ties
     * the offset script to the position expressions written into each top-level array header.
     */
    private String m_unique = null;
    private String m_orientation = null;
    private String m_top = null;
    private String m_left = null;
    private WebAppAccess m_waa = null;

	/**
	 * menuContents is cast to IXml, so it must be an IXml or null. top and left may be any objects
	 * and are stored via toString; null becomes "", which lets the theme's positions apply.
	 */
	public void initMenu(WebAppAccess waa, String name, String theme, Object menuContents,
                         String orientation, Object top, Object left, String unique)
	{
		m_menu.clear();  // empty the menu variable to a fresh state
        m_waa = waa;
        m_orientation = orientation;
        m_top = (top != null) ? top.toString() : "";
        m_left = (left != null) ? left.toString() : "";
        m_unique = unique;
            
    	// The image path is stored as given; unlike the script URLs, it does not go through the
    	// URL mapper.
    	m_waa.getVariables().setString(name + "MenuImageSrc", "/factory/images/menu/transparentpixel.gif");

        String script = createMenuOffsetScript();
    	m_waa.getVariables().setString(name + "MenuOffsetScript", script);

    	// A missing or unreadable theme yields null. In that case neither the page parameters nor
    	// the array script are set, but the loader and browser script variables still are.
    	IXml xmlMenuTheme = loadThemeFile(theme);
        if ( xmlMenuTheme != null)
        {
            addPageParametersScript(name, xmlMenuTheme);  //looks for any extra page parameters in the theme
        }
        
    	IXml xmlMenuContents = (IXml) menuContents;
    	if ( xmlMenuTheme != null && xmlMenuContents != null)
    	{    		
    		String object = null;
    		HttpSession session = m_waa.getHttpServletRequest().getSession();
    		if (session != null) {
    			object = (String) session.getValue("HM_Array_Index");
    		}
    		// The per-session counter picks the top-level array name; it restarts at 1 when absent
    		// or equal to "50". A stored "3" gives HM_Array3 and stores "4". After HM_Array49 the
    		// stored "50" sends the next call back to HM_Array1. A non-numeric stored value makes
    		// parseInt throw NumberFormatException.
    		if ( object == null || object.equals("50") ) {
    			object = "1";
    		}
    		
    		int index = Integer.parseInt(object);
	    	// The post-increment uses the current value in the array name and leaves the
	    	// incremented value to be written back to the session.
	    	createMenu("HM_Array"+(index++), 0, xmlMenuTheme, xmlMenuContents.getChildren());
    		if ( session != null ) {
    			session.putValue("HM_Array_Index", String.valueOf(index));
    		}
    		
	    	// The declarations are joined in m_menu order. Deeper submenus come before their
	    	// parent, because createMenu adds a level only after all its children have recursed.
	    	StringBuffer array = new StringBuffer();
	    	array.append("\r");
	    	
	    	Iterator i = m_menu.iterator();
	    	while ( i.hasNext() ) {
	    		String s = (String) i.next();
	    		array.append(s);
	    	}
	    	
	    	m_waa.getVariables().setString(name +"MenuArrayScript", array.toString());
    	}
		
		m_waa.getVariables().setString(name + "MenuLoaderScript", 
			     m_waa.getURLMapper().getStaticContentURL("/factory/clientjavascript/menu/HM_Loader.js", null));
		
		String bsScript = createBrowserSpecificScriptURL();
		m_waa.getVariables().setString(name + "MenuBrowserSpecificScript", bsScript);
	}

    /**
     * Reads htmlRoot/WEB-INF/factory/preferences/menuthemes/filename.xml. Any IOException, whether
     * from opening or from parsing, returns null. Errors on close are ignored.
     */
    private IXml loadThemeFile(String filename)
	{
		IXml myXmlObject = null;
		try
		{
			String sysDir = BSConfig.getHtmlRootDir();
			
			FileReader fr = new FileReader(sysDir + "/WEB-INF/factory/preferences/menuthemes/"+filename+".xml");
			BufferedReader br = new BufferedReader(fr);

			try
			{
				myXmlObject = XmlUtil.parseXml(br);
			}
			finally
			{
				try { br.close(); } catch (IOException closeEx) { }
			}
		}
		catch (IOException ioe)
		{
			//don't throw exception, just return a null xmlDoc
			return null;
		}
		return myXmlObject;
	}//end loadFile theme
    
    /**
     * Returns the named element formatted for insertion into script text. If getChildren returns a
     * non-empty list, the toString forms of the children are concatenated, newlines become spaces,
     * double quotes become single quotes, and the whole is wrapped in double quotes. If the list
     * is empty or null, xml.getText(name) is used unquoted. If xml is null or the element is
     * absent, defaultValue is returned unchanged, so defaults such as "0" stay numeric literals.
     */
    private String getText(IXml xml, String name, String defaultValue ) {
    	
    	String value = defaultValue;
    	
        if (xml != null) {
        	
          	IXml node = xml.findElement(name);
          	if ( node != null)
          	{
          		List l = node.getChildren();
          		if ( l != null && l.size() > 0 ) {
          			Object[] children = l.toArray();
          			int len = l.size();
          			value = "";
          			for ( int i=0; i < len; i++) {
          				value = value + children[i].toString();
          			}
            		value = value.replace('\n', ' ');
            		value = value.replace('\"', '\'');
          			value = "\"" + value + "\"";
          		} else {
          		    value = xml.getText(name);
          		}
          	}
        }
        
        return value;
    }
    
    /**
     * Builds the header array for one menu level. With m_unique "7" and left "10", it starts
     * [width,"MenuOffset7(0) + 10",... Each position is a quoted JavaScript expression that adds
     * the anchor offset to the left or top value. A null theme, which every submenu passes, yields
     * just "[],\r".
     */
    private String getMenuDescription( IXml xmlMenuTheme ) {
    	
    	StringBuffer menu = new StringBuffer(100);
        
    	menu.append("[");
    	
    	if ( xmlMenuTheme != null) {
	    	menu.append(getText( xmlMenuTheme, "Width", "0"));
	    	menu.append(",");
	    	
	    	// Top/Left Position
	        menu.append("\"MenuOffset");
	    	menu.append(m_unique);
	    	menu.append("(0) + ");
	        // An explicit left argument wins over the theme's LeftPosition; an empty string counts
	        // as absent, and the top position follows the same rule.
	        if ( m_left != null && !m_left.equals("") ) {
		    	menu.append(m_left);
		    	menu.append("\",");
	        } else {
	        	menu.append(getText( xmlMenuTheme, "LeftPosition", "0"));
	        	menu.append("\",");
	        }
	        menu.append("\"MenuOffset");
	    	menu.append(m_unique);
	    	menu.append("(1) + ");
	        if ( m_top != null && !m_top.equals("") ) {
		    	menu.append(m_top);
		    	menu.append("\",");
	        } else {
	        	menu.append(getText( xmlMenuTheme, "TopPosition", "0"));
	        	menu.append("\",");
	        }
	    	
	    	// Colors
	    	menu.append(getText( xmlMenuTheme, "FontColor", ""));
	    	menu.append(",");
	    	menu.append(getText( xmlMenuTheme, "MouseoverFontColor", ""));
	    	menu.append(",");
	    	menu.append(getText( xmlMenuTheme, "BackgroundColor", ""));
	    	menu.append(",");
	    	menu.append(getText( xmlMenuTheme, "MouseoverBackgroundColor", ""));
	    	menu.append(",");
	    	menu.append(getText( xmlMenuTheme, "BorderColor", ""));
	    	menu.append(",");
	    	menu.append(getText( xmlMenuTheme, "SeparatorColor", ""));
	    	menu.append(",");
	    	
	    	// 1st Level properties
	    	menu.append(getText( xmlMenuTheme, "TopIsPermanent", "0"));
	    	menu.append(",");
	        // Orientation "default" defers to the theme's TopIsHorizontal, "horizontal" forces 1,
	        // and anything else, including null, forces 0.
	        if ( m_orientation != null && m_orientation.equals("default") ) {
	        	menu.append(getText( xmlMenuTheme, "TopIsHorizontal", "0"));
	        	menu.append(",");
	        } else if ( m_orientation != null && m_orientation.equals("horizontal") ) {
	        	menu.append("1,");
	        } else {
	        	menu.append("0,");
	        }
	    	menu.append(getText( xmlMenuTheme, "TreeIsHorizontal", "0"));
	    	menu.append(",");
	    	menu.append(getText( xmlMenuTheme, "PositionUnder", "0"));
	    	menu.append(",");
	    	menu.append(getText( xmlMenuTheme, "TopMoreImagesVisible", "0"));
	    	menu.append(",");
	    	menu.append(getText( xmlMenuTheme, "TreeMoreImagesVisible", "0"));
	    	menu.append(",");
	    	
	    	// advanced properties
	    	menu.append(getText( xmlMenuTheme, "EvaluateOnShow", "0"));
	    	menu.append(",");
	    	menu.append(getText( xmlMenuTheme, "EvaluateOnHide", "0"));
	    	menu.append(",");
	    	menu.append(getText( xmlMenuTheme, "RightToLeft", "0"));
	    	menu.append(",");
	    	menu.append(getText( xmlMenuTheme, "DisplayOnClick", "0"));
	    	menu.append(",");
	    	menu.append(getText( xmlMenuTheme, "TopIsVariableWidth", "0"));
	    	menu.append(",");
	    	menu.append(getText( xmlMenuTheme, "TreeIsVariableWidth", "0"));
    	}
    	
    	menu.append("],\r");
    	
    	return menu.toString(); 
    }
    
    /**
     * name is the array base, and an index above 0 appends the item's position. Item 2 of
     * HM_Array3 therefore becomes HM_Array3_2, and that submenu's item 1 becomes HM_Array3_2_1.
     * The recursive calls pass a null theme, so submenu headers are empty.
     */
    private void createMenu(String name, int index, IXml xmlMenuTheme, List children ) {

    	StringBuffer menu = new StringBuffer(name);
    	if ( index > 0 ) {
    		menu.append(String.valueOf(index));
    	}
    	String menuName = menu.toString();
    	
    	menu.append(" = [");
    	menu.append(getMenuDescription(xmlMenuTheme));
    	
    	// Go through all the menu items for this level
    	int i=1;
    	Iterator iterator = null;
    	if ( children != null ) {
    		iterator = children.iterator();
    	}
    	while ( iterator != null && iterator.hasNext() ) {
    		
    		IXml xmlMenuItem = (IXml) iterator.next();
    		if (xmlMenuItem != null)
    		{
    			menu.append( createMenuItem(xmlMenuItem) );
    		}
    		// A comma goes after every item except the last, so the emitted JavaScript array has
    		// no trailing comma.
    		if(iterator.hasNext())
    			menu.append(",");
    		menu.append("\r");
    		
    		// Each item's submenu is built right after the item's entry is appended. The counter i
    		// gives that item's 1-based position, so the submenu names follow item order.
    		List subItems = getSubItems(xmlMenuItem);
    		if ( subItems != null ) {
    			createMenu(menuName+"_", i,  null, subItems);
    		}
    		i++;
    	}
    	
    	menu.append("];\r\r");
    	
    	// Added only after all sub-levels have recursed, which is why children precede their
    	// parent in m_menu.
    	m_menu.add(menu.toString());
    }
    
    /**
     * Emits [text,url,rollover,highlighted,hasChildren], with defaults for the first four. The
     * final flag is 1 only when ItemChildren exists and has a first child element.
     */
    private String createMenuItem( IXml xmlEntry ) 	{
        
    	StringBuffer menuitem = new StringBuffer("[");
    	
    	menuitem.append(getText( xmlEntry, "ItemDisplayText", ""));
    	menuitem.append(",");
    	menuitem.append(getText( xmlEntry, "ItemLinkURL", ""));
    	menuitem.append(",");
    	menuitem.append(getText( xmlEntry, "ItemIsRollover", "true"));
    	menuitem.append(",");
    	menuitem.append(getText( xmlEntry, "ItemPermanentlyHighlighted", "false"));
    	menuitem.append(",");
    	
    	// are there sub menu items? 1 = yes, 0 = no
    	IXml xmlSubMenuItems = xmlEntry.findElement("ItemChildren");
    	if(xmlSubMenuItems != null && xmlSubMenuItems.getFirstChildElement() != null)
    		menuitem.append("1");
    	else
    		menuitem.append("0");
    	
    	menuitem.append("]");
    	
    	return menuitem.toString();
    }
    
    /**
     * Returns null when there is no ItemChildren element, and createMenu stops recursing for that
     * item.
     */
    private List getSubItems( IXml xmlEntry ) {
    	
    	// Get the sub item elements
    	IXml node = xmlEntry.findElement("ItemChildren");
        if (node != null)	{
        	return node.getChildren();
        }
        
    	return null;
    }
    
    /* example output:
    function MenuOffset1234(y){
    	var k="MenuAnchorImage1234";var d=document;
        if (!document.all){
        	return (y?d.images[k].y:d.images[k].x);
        } else {
            var offset=0;var i=d.all(k);
            var op=i.offsetParent;
            if (y) {
            	offset=i.offsetTop;
                while (op != null){
	                offset+=op.offsetTop;
                    op=op.offsetParent;
                }
            } else {
                offset=i.offsetLeft;
                while (op != null){
	                offset+=op.offsetLeft;
                    op=op.offsetParent;
                }
            }
            return offset;
        }
    }
    */
    private String createMenuOffsetScript() {
    	// Writes the function shown in the example above. Browsers without document.all read the
    	// anchor image's x or y position. Other browsers sum offsetLeft or offsetTop up the
    	// offsetParent chain. A truthy y selects the vertical offset. The function name must match
    	// the MenuOffset calls with 0 and 1 that getMenuDescription emits.
    	StringBuffer script = new StringBuffer();
    	script.append("\rfunction MenuOffset");
    	script.append(m_unique);
    	script.append("(y)\r{\r");
    	script.append("var k=\"MenuAnchorImage");
    	script.append(m_unique);
    	script.append("\";\rvar d=document;\r");
    	script.append("if (!document.all)\r");
    	script.append("{return (y?d.images[k].y:d.images[k].x);}\r");
    	script.append("else \r{\rvar offset=0;var i=d.all(k);var op=i.offsetParent;\r");
    	script.append("if (y) {offset=i.offsetTop;while (op != null)");
    	script.append("{offset+=op.offsetTop;op=op.offsetParent;}}\r");
    	script.append("else {offset=i.offsetLeft;while (op != null)");
    	script.append("{offset+=op.offsetLeft;op=op.offsetParent;}}\r");
    	script.append("return offset;\r}\r}\r");
    	return script.toString();
    }
    
    /**
     * Picks the script from the User-Agent header. Containing "Mozilla/" and "MSIE" gives
     * HM_ScriptIE4.js. "Mozilla/" with "Netscape6" or "Gecko" gives HM_ScriptDOM.js. Any other
     * "Mozilla/" agent gives HM_ScriptNS4.js. A missing header, or one without "Mozilla/", gives
     * HM_ScriptDOM.js. The path is then mapped to a static content URL.
     */
    private String createBrowserSpecificScriptURL() {
    	StringBuffer script = new StringBuffer();
    	script.append("/factory/clientjavascript/menu/HM_Script");
    	
        HttpServletRequest request = m_waa.getHttpServletRequest();
        String browserType = request.getHeader( "User-Agent" );
        
        if (browserType != null && browserType.indexOf("Mozilla/") > -1)
        {  // looks more like a Netscape browser ..
           if (browserType.indexOf("MSIE") > -1)
           {  // .. but it's really IE
                script.append("IE4");
           }
           else if ((browserType.indexOf("Netscape6") > -1) || (browserType.indexOf("Gecko") > -1))
           {  // Netscape 6 or Mozilla
    			script.append("DOM");
           }
           else
           {  // Netscape 3 or 4
        	    script.append("NS4");
           }
        }
        else
        {  // DOM - level 1+ browser
        	script.append("DOM");
        }
        
        script.append(".js");
        
    	return m_waa.getURLMapper().getStaticContentURL(script.toString(), null);
    }
    
    /**
     * Scans the theme's elements, looking for HM_PG_ variables to be added to the page.
     */
    private void addPageParametersScript(String name, IXml xmlThemeData ) {
        
    	StringBuffer pageParams = new StringBuffer();

    	if ( xmlThemeData != null) {
        
	    	// Scans only the direct children of the theme root, walking from sibling to sibling.
	    	// An element HM_PG_FontSize with text 10 becomes the line HM_PG_FontSize = "10";.
	    	// Names containing ImageSrc have their text mapped to a static content URL first.
	    	IXml themeItem = xmlThemeData.getFirstChildElement();
	    	
	        while(themeItem != null)
	        {
	        	if (themeItem.getName().startsWith("HM_PG_"))
	        	{
	    	    	pageParams.append("\r");
	    	    	pageParams.append(themeItem.getName());
	    	    	pageParams.append(" = \"");
	    	    	if(themeItem.getName().indexOf("ImageSrc") > -1)
	    	    		pageParams.append(m_waa.getURLMapper().getStaticContentURL(themeItem.getText(), null));
	    	    	else
	    	    		pageParams.append(themeItem.getText());
	    	    	pageParams.append("\";");
	        	}
	
	            themeItem = themeItem.getNextSiblingElement();
	        }
    	}
        
        // The variable is set only when at least one HM_PG_ element was found; otherwise this
        // method leaves it untouched.
        if ( pageParams.length() > 0) {
        	m_waa.getVariables().setString(name + "MenuPageParamsScript", pageParams.toString());	
        }
    }//end addPageParametersScript
}
