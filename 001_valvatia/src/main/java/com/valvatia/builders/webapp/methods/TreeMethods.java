/*
 * Turns XML tree data into a client-side tree, either as an applet page fragment or as data for a
 * plain select list. Setters collect the settings as strings; buildTree then uses the style
 * document (the supplied one, or one built from the image and style settings) and passes copies of
 * both to BaseTree. When the configured browser list allows the applet, it returns a DIV
 * containing a table, an applet with its params and an inline script that calls initTreeApplet.
 * Otherwise it keeps the client XML and returns an empty string, and getSelectListOptions and
 * getSelectListSize render it as select options. Setters must be called before buildTree, and
 * buildTree before getSelectListOptions.
 */
package com.valvatia.builders.webapp.methods;

import com.valvatia.BSConfig;
import com.valvatia.methods.CollectionUtil;
import com.valvatia.methods.clienttree.BaseTree;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.AppletUtil;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XMLClientUtil;
import com.valvatia.util.XmlTreeWalker;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebAppAccess;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class TreeMethods
{
	/**
	 * Numeric style codes: setDisplayStyle and setDataStyle map names to them, and
	 * createDefaultStyle maps them to Caption and Data keys.
	 */
	final static int dsTag = 1;
	final static int dsFullTag = 2;
	final static int dsText = 3;
	final static int dsFullText = 4;
	final static int dsXML = 5;
	final static int dsNodeXML = 6;
	final static int dsRootlessFullTag = 7;
	final static int dsFeature = 99;

	protected WebAppAccess webAppAccess = null;
	protected String name = null;
	protected IXml xmlTreeData = null;
	protected IXml xmlTreeStyleData = null;
	/**
	 * The selection as passed in, or a String[] when a semicolon-separated string was split.
	 */
	protected Object selectedItemList;
	/**
	 * Grows with every setSelectedValues call and is never cleared, so repeated calls merge their
	 * values.
	 */
	protected Set selectedValues = new HashSet();

	protected String prefix = null;
	protected String suffix = null;

	protected String showRoot = null;
	protected int displayStyle = dsText;

	protected int dataStyle = dsTag;
	protected String selectionStyle = null;

	/**
	 * Relative image paths; createDefaultStyle overwrites these fields with resolved content URLs,
	 * so a second build resolves the already resolved values.
	 */
	protected String closedImage = "../../Images/ArrowHeadLeft.gif";
	protected String openImage = "../../Images/ArrowHeadDown.gif";
	protected String leafImage = "../../Images/ArrowHeadLeft.gif";
	protected String expandNodeImage = "";
	protected String unexpandNodeImage = "";
	protected String selectedImage = null;
    protected String width = null;
	protected String height = null;
	protected String allowMultiple = "true";

	/**
	 * Cache for getSelectedValueString: once it is non-empty it is returned unchanged, even if
	 * setSelectedValues adds more values later.
	 */
	protected String selectedValueString = "";
	protected String nodeIndent = "";
	/**
	 * True draws the outer table with the gray background around the tree.
	 */
	protected boolean _showborder = true;
	/**
	 * Decided by buildTree from the browser property; it selects between the applet output and the
	 * select-list data.
	 */
	protected boolean useApplet = false;

    /**
     * Client-side tree XML, stored only on the non-applet path and read by getSelectListOptions.
     */
    protected IXml clientTreeData = null;
    
    /*
     *  Sets the name of this tree
     */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Sets the TreeData
	 */
	public void setTreeData(Object treeData)
	{
		if (treeData instanceof IXml)
		{
			xmlTreeData = (IXml)treeData;
		}
	}

 	/**
	 * Sets the TreeStyleData
	 */
	public void setTreeStyleData(Object treeStyleData)
	{
		if (treeStyleData instanceof IXml)
		{
			xmlTreeStyleData = (IXml)treeStyleData;
		}
	}

	/**
	 * Sets a value identifying which item or items are selected
	 */
	public void setSelectedValues(Object selectedItemList)
	{

		// A string is split only when a ';' appears after its first character, so "a;b" becomes
		// two values while "a" or ";a" stays one value.
		if(selectedItemList instanceof String)
		{
			String selectedItemListAsString = (String)selectedItemList;
			if(selectedItemListAsString.indexOf(';') > 0)
			{
				selectedItemList = tokenize(selectedItemListAsString);
			}
		}
		this.selectedItemList = selectedItemList;

        // If CollectionUtil cannot iterate the value, no selections are added instead of an
        // exception being thrown.
        Iterator selectedItemsIter;
        try
        {
        	selectedItemsIter = CollectionUtil.getIterator(selectedItemList);
        }
        catch(Exception e)
        {
            selectedItemsIter = Collections.EMPTY_SET.iterator();
        }
        while(selectedItemsIter.hasNext())
        {
			selectedValues.add(selectedItemsIter.next());
		}
	}

	  /**
	 * Sets the prefix for this this tree
	 * 
	 * @param prefix  the prefix for this tree
	 */
    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }
    
    /**
	 * Sets the suffix for this this tree
	 * 
	 * @param suffix  the suffix for this tree
	 */
    public void setSuffix(String suffix)
    {
		this.suffix = suffix;
    }

  	/**
	 * Should the root node be displayed
	 * 
	 * @param showRoot  "true" if the root node is to be displayed
	 */
    public void setShowRoot(String showRoot)
    {
        this.showRoot = showRoot;
    }

	/**
	 * Set whether or not to show the box around the tree
	 */
	public void setNoBorder(String noborder) {
		// "true" in any case means no border; any other text, including null, leaves the border
		// shown.
		boolean val = true;
	    try {
		   val = (new Boolean(noborder)).booleanValue();
		   val = !val;
		   }
		catch (Exception e) {
		   val = true;
		}
	   _showborder = val;
	}

   /**
	 * Allow multiple selection
	 */
	public void setAllowMultipleSelection(String allowMultiple) {
	   this.allowMultiple = allowMultiple;
	}

	
	/**
	 * Set the indent for each node's level
	 */
	public void setNodeIndent(String nodeIndent) {
	   this.nodeIndent = nodeIndent;
	}

	/**
	 * Sets the DisplayStyle
	 */
	public void setDisplayStyle(String strDisplayStyle)
	{
		// Unknown names fall back to text, and a null argument throws NullPointerException; only
		// "BS_SpecialFeatureDisplay" is compared case-sensitively.
		displayStyle = dsText;
		if (strDisplayStyle.equalsIgnoreCase("Tag"))
		{
			displayStyle = dsTag;
		}
		else if (strDisplayStyle.equalsIgnoreCase("XML"))
		{
			displayStyle = dsXML;
		}
		else if (strDisplayStyle.equals("BS_SpecialFeatureDisplay"))
		{
			displayStyle = dsFeature;
		}
	}

	/**
	 * Sets the Data Style
	 */
	public void setDataStyle(String strDataStyle)
	{
		// Unknown names fall back to tag; a null argument throws NullPointerException.
		dataStyle = dsTag;
		if (strDataStyle.equalsIgnoreCase("fullTag"))
		{
			dataStyle = dsFullTag;
		}
		else if (strDataStyle.equalsIgnoreCase("specialFullTag"))
		{
			dataStyle = dsRootlessFullTag;
		}
		else if (strDataStyle.equalsIgnoreCase("text"))
		{
			dataStyle = dsText;
		}
		else if (strDataStyle.equalsIgnoreCase("fullText"))
		{
			dataStyle = dsFullText;
		}
		else if (strDataStyle.equalsIgnoreCase("nodeXML"))
		{
			dataStyle = dsNodeXML;
		}
	}

	/**
	 * Sets the Selection Style
	 */
	public void setSelectionStyle(String selectionStyle)
	{
		this.selectionStyle = selectionStyle;
	}

	/**
	 * Sets the Closed Image
	 */
	public void setClosedImage(String closedImage)
	{
		this.closedImage = closedImage;
	}

	/**
	 * Sets the Open Image
	 */
	public void setOpenImage(String openImage)
	{
		this.openImage = openImage;
	}

    /**
	 * Sets the Leaf Node Image
	 */
	public void setLeafImage(String leafImage)
	{
		this.leafImage = leafImage;
	}

	/**
	 * Sets the Expand Node Image
	 */
	public void setExpandNodeImage(String image)
	{
		expandNodeImage = image;
	}

	/**
	 * Sets the UnExpand Node Image
	 */
	public void setUnexpandNodeImage(String image)
	{
		unexpandNodeImage = image;
	}

	/**
	 * Sets the Selected Image
	 */
	public void setSelectedImage(String selectedImage)
	{
		this.selectedImage = selectedImage;
	}

	/**
	 * Sets the Width
	 */
	public void setWidth(String width)
	{
		this.width = width;
	}

	/**
	 * Sets the Height
	 */
	public void setHeight(String height)
	{
		this.height = height;
	}

	/**
	 * This is called upon when the tree is build
	 */
	public String buildTree(WebAppAccess webAppAccess)
	{
		// The access object is held only during the build, because getServerURL and
		// getAbsolutePath read it; after it is cleared, getServerURL returns "".
		this.webAppAccess = webAppAccess;
		String browserType = webAppAccess.getRequestData().getBrowserType();
		
		//check to see if need to use the applet or not
		String appletProp = "valvatia.tree.useAppletForBrowserType";
		// The default "all" enables the applet everywhere; otherwise it is enabled when the
		// browser type appears as a substring of the property value.
		String browserOK = BSConfig.getProperty(appletProp, "all");
		useApplet = ("all".equals(browserOK) ||
		             browserOK.indexOf(browserType) >= 0);
		
		String rv = null;
		String serverURL = getServerURL();
		// The name must not be null, because getCleanName calls indexOf on it; except on Netscape
		// 4, getUniqueID replaces it with a per-request id.
		String cleanName = getUniqueID(webAppAccess, getCleanName(this.name));
		IXml theDiv = XmlUtil.create("DIV");
		theDiv.setAttribute("onselectstart","event.returnValue=false;");
		theDiv.setAttribute("cleanName", null);
		
		// Without tree data nothing is built and null is returned.
		if (xmlTreeData != null)
		{
			rv = buildApplet(serverURL, cleanName, theDiv);
		}
		this.webAppAccess = null;
		return rv;
	}

	/**
	 * Removes every ':', '_', '*' and '-' from the name, e.g. "my_tree:a-1" becomes "mytreea1".
	 */
	private String getCleanName(String name)
	{
		String cleanName = name;
		int pos = cleanName.indexOf(":");
		while(pos >= 0)
		{
			cleanName = cleanName.substring(0, pos) + cleanName.substring(pos + 1);
			pos = cleanName.indexOf(":");
		}
		pos = cleanName.indexOf("_");
		while(pos >= 0)
		{
			cleanName = cleanName.substring(0, pos) + cleanName.substring(pos + 1);
			pos = cleanName.indexOf("_");
		}
		pos = cleanName.indexOf("*");
		while(pos >= 0)
		{
			cleanName = cleanName.substring(0, pos) + cleanName.substring(pos + 1);
			pos = cleanName.indexOf("*");
		}
		pos = cleanName.indexOf("-");
		while(pos >= 0)
		{
			cleanName = cleanName.substring(0, pos) + cleanName.substring(pos + 1);
			pos = cleanName.indexOf("-");
		}
		return cleanName;
	}

	/**
	 * Builds a DefaultNodeStyle element with an Images section of resolved image URLs, a Caption
	 * key chosen by displayStyle and a Data key chosen by dataStyle.
	 */
	private IXml createDefaultStyle(String baseServer)
	{
		IXml xmlDefaultStyle = XmlUtil.create("DefaultNodeStyle");

		IXml xmlImages = XmlUtil.create("Images");
		xmlDefaultStyle.addChildElement(xmlImages);
		IXml xmlOpenImage = XmlUtil.create("OpenedNodeImage");
		openImage = getAbsolutePath(openImage, baseServer);
		xmlOpenImage.setText(openImage);
		IXml xmlCloseImage = XmlUtil.create("ClosedNodeImage");
		closedImage = getAbsolutePath(closedImage, baseServer);
		xmlCloseImage.setText(closedImage);
		IXml xmlLeafImage = XmlUtil.create("LeafNodeImage");
		leafImage = getAbsolutePath(leafImage, baseServer);
		xmlLeafImage.setText(leafImage);

		IXml xmlExpandNodeImage = XmlUtil.create("ExpandNodeImage");
		// If no expand image or unexpand image is set, an empty element is still added, so the
		// Images section always has five children.
		if (expandNodeImage != null && !expandNodeImage.equals(""))
		{
			expandNodeImage = getAbsolutePath(expandNodeImage, baseServer);
			xmlExpandNodeImage.setText(expandNodeImage);
		}
		else
		{
			xmlExpandNodeImage.setText("");
		}
		IXml xmlUnexpandNodeImage = XmlUtil.create("UnexpandNodeImage");
		if (unexpandNodeImage != null && !unexpandNodeImage.equals(""))
		{
			unexpandNodeImage = getAbsolutePath(unexpandNodeImage, baseServer);
			xmlUnexpandNodeImage.setText(unexpandNodeImage);
		}
		else
		{
			xmlUnexpandNodeImage.setText("");
		}

		xmlImages.addChildElement(xmlOpenImage);
		xmlImages.addChildElement(xmlCloseImage);
		xmlImages.addChildElement(xmlLeafImage);
		xmlImages.addChildElement(xmlExpandNodeImage);
		xmlImages.addChildElement(xmlUnexpandNodeImage);

		IXml xmlCaption = XmlUtil.create("Caption");
		xmlDefaultStyle.addChildElement(xmlCaption);
		// dsXML, dsFeature and any unmatched code all produce "default^tagtext".
		switch (displayStyle)
		{
			case dsTag:
				xmlCaption.setText("default^tag");
				break;
			case dsText:
				xmlCaption.setText("default^text");
				break;
			case dsXML:
			case dsFeature:
			default:
				xmlCaption.setText("default^tagtext");
				break;
		}

		IXml xmlData = XmlUtil.create("Data");
		xmlDefaultStyle.addChildElement(xmlData);
		// dsTag and any unmatched code produce "default^nodeName"; e.g. setDataStyle("fullTag")
		// produces "default^nodeNamePath".
		switch (dataStyle)
		{
			case dsFullTag:
				xmlData.setText("default^nodeNamePath");
				break;
			case dsText:
				xmlData.setText("default^nodeText");
				break;
			case dsFullText:
				xmlData.setText("default^nodeTextPath");
			 break;
			case dsNodeXML:
				xmlData.setText("default^nodeXML");
				break;
			case dsRootlessFullTag:
				xmlData.setText("default^nodeNamePathRootless");
				break;
			default:
				xmlData.setText("default^nodeName");
		 		break;
		}

		return xmlDefaultStyle;
	}

	/**
	 * Completes the style, has BaseTree produce the client XML, then either stores it (no applet)
	 * or renders the applet table and script into theDiv.
	 */
	private String buildApplet(String serverURL, String cleanName, IXml theDiv)
	{
		IXml xmlTreeStyle = null;

		if (xmlTreeStyleData == null)
		{
			xmlTreeStyle = XmlUtil.create("TreeStyle");
			IXml xmlDefaultStyle = createDefaultStyle(serverURL);
			xmlTreeStyle.addChildElement(xmlDefaultStyle);
		}
		else
		{
			// A supplied style object is changed in place: a missing DefaultNodeStyle is added,
			// and showroot and selectedValue are set on it.
			xmlTreeStyle = xmlTreeStyleData;
			IXml xmlDefaultStyleNode = xmlTreeStyleData.findElement("DefaultNodeStyle");
			if ( xmlDefaultStyleNode == null )
			{
				IXml xmlDefaultStyle = createDefaultStyle(serverURL);
				xmlTreeStyle.addChildElement(xmlDefaultStyle);
			}
		}
		
		if (showRoot != null && showRoot.equals("true"))
		{
			xmlTreeStyle.setAttribute("showroot", "true");
		}
		else
		{
			xmlTreeStyle.setAttribute("showroot", "false");
		}

		String value = getSelectedValueString();
		// The attribute is cleared first so that a value left on a supplied style does not remain
		// when the current selection is empty.
		xmlTreeStyle.removeAttribute("selectedValue");
		if (value != null && value.length() > 0) {
			xmlTreeStyle.setAttribute("selectedValue", value);
		}

		// The formatter receives clones wrapped in TaggedData, so the stored tree and style
		// elements are not placed under the wrappers.
		TaggedData tdTreeData = new TaggedData();
		tdTreeData.addChildElement(xmlTreeData.cloneElement());
		
		TaggedData tdTreeStyle = new TaggedData();
		tdTreeStyle.addChildElement(xmlTreeStyle.cloneElement());
		
		BaseTree treeFormatter = new BaseTree();
		TaggedData clientTreeData = treeFormatter.getClientSideXML(tdTreeData, tdTreeStyle);
		
		// The non-applet path ends here with an empty string; the caller then uses
		// getSelectListOptions.
		if (!useApplet) {
			this.clientTreeData = clientTreeData;
			return "";
		}
		// This converted string is embedded in a single-quoted JavaScript literal in the inline
		// script below.
		String cleanedXML = XMLClientUtil.PrepareXMLString(clientTreeData.toString());

		IXml innerTable = null;
		// With a border, an outer table with a gray background wraps the inner table; without one,
		// the inner table goes straight into the DIV.
		if (_showborder) {
			IXml outerTable = theDiv.addChildElement("Table");
			outerTable.setAttribute("cellspacing", "0");
			outerTable.setAttribute("cellPadding", "0");
			outerTable.setAttribute("border", "0");
			outerTable.setAttribute("bgcolor", "#666666");
			
			IXml newRow = outerTable.addChildElement("TR");
			IXml newCell = newRow.addChildElement("TD");
			
			innerTable = newCell.addChildElement("Table");
		}
		else {
			innerTable = theDiv.addChildElement("Table");
		}
			
		innerTable.setAttribute("cellspacing", "1");
		innerTable.setAttribute("cellPadding", "1");
		innerTable.setAttribute("border", "0");
		
		IXml newRow = innerTable.addChildElement("TR");
		IXml appletCell = newRow.addChildElement("TD");

		// The applet id and name are cleanName + "tree"; the inline script uses the same name to
		// find the applet.
		IXml treeApplet = appletCell.addChildElement("Applet");
		AppletUtil.createAppletNotSupportedMessage(treeApplet);
		treeApplet.setAttribute("name", cleanName + "tree");
		treeApplet.setAttribute("mayscript", "true");
		treeApplet.setAttribute("id", cleanName + "tree");
		treeApplet.setAttribute("codebase", serverURL + "/factory/classes/");
		treeApplet.setAttribute("code", "com.valvatia.clientside.tree.BowTree.class");
		treeApplet.setAttribute("archive", "BowTree.jar");
		treeApplet.setAttribute("Height", this.height);
		treeApplet.setAttribute("Width", this.width);


		addParam(treeApplet, "documentWindowName", "");
		addParam(treeApplet, "openFolderIconFile", "");
		addParam(treeApplet, "closeFolderIconFile", "");
		addParam(treeApplet, "leafIconFile", "");
		addParam(treeApplet, "expandNodeIconFile", "");
		addParam(treeApplet, "unexpandNodeIconFile", "");
		addParam(treeApplet, "documentWindowName", "_self");
		addParam(treeApplet, "useAnimation", "false");
		// Passes cleanName to the applet as its bound input name.
		addParam(treeApplet, "boundInput", cleanName);
        addParam(treeApplet, "allowMultiSelect", allowMultiple);
        addParam(treeApplet, "selectionStyle", this.selectionStyle);
		addParam(treeApplet, "nodeIndent", this.nodeIndent);
		addParam(treeApplet, "noBorder", "true");

		IXml script = theDiv.addChildElement("SCRIPT");
		script.setAttribute("src",serverURL + "/factory/clientjavascript/tree/tree.js");
		script.setAttribute("language", "javascript");
		script.setText(" ");

		// Declares <cleanName>xml holding the client XML and calls initTreeApplet only if the
		// applet object is defined in the page.
		String scriptString = "var " + cleanName + "xml='" + cleanedXML + "';\n";
		String treeObjectName = cleanName+"tree";
		scriptString += "if( typeof(" + treeObjectName + ") != 'undefined' ) "+
		                "initTreeApplet(" + cleanName + "xml,'" +
		                treeObjectName + "');\n";

		// The script is added as raw text before the closing "</DIV>", outside the XML builder; if
		// the serialized DIV has no "</DIV>", substring throws.
		String temp = theDiv.toString();
		int index = temp.indexOf("</DIV>");
		String code = temp.substring(0, index);

		code += "<SCRIPT Language=\"javascript\">";
		code += scriptString;
		code += "</SCRIPT>";
		code += "</DIV>";
		return code;
	}

	/**
	 * Appends a <param> child with the given name and value to the applet element.
	 */
	private void addParam(IXml applet, String name, String value) {
		IXml param = applet.addChildElement("param");
		param.setAttribute("name", name);
		param.setAttribute("value", value);
	}

	/**
	 * Resolves the path through ContentHelper with the current webAppAccess, so it works only
	 * while buildTree is running.
	 */
	private String getAbsolutePath(String path, String baseServer)
	{
		return ContentHelper.getContentURL(webAppAccess, path);
	}

	public String getServerURL()
	{
		String url;
		if ( webAppAccess == null )
			url = "";
		else
		{
			url = webAppAccess.getURLMapper().getStaticContentURL("", null);
			if ( url == null )
				url = "";
			else
			{
				// strip off trailing slash
				if ( url.charAt(url.length() - 1) == '/' )
					url = url.substring(0, url.length() - 1); 
			}
		}
		return url;
	}

	/**
	 * Returns "" for selection style "none"; otherwise it joins the item texts with ';' (e.g. "a"
	 * and "b" give "a;b", in HashSet order) and caches the result.
	 */
	public String getSelectedValueString() {
		if ("none".equals(this.selectionStyle)) {
			return "";
		}
		if ((this.selectedValueString != null) &&
		    (this.selectedValueString.length() > 0)) {
			return selectedValueString;
		}

		Iterator iterator = this.selectedValues.iterator();
		String value = "";
		String sep = "";
		while (iterator.hasNext()) {
			Object item = iterator.next();
			IXml currentItem;
			if (item instanceof IXml)
			{
				currentItem = (IXml)item;
			}
			else
			{
				// Items that are not XML are wrapped in a temporary Item element so that their
				// text is read the same way.
				currentItem = XmlUtil.create("Item");
				currentItem.setText(item.toString());
			}
			value += sep + currentItem.getText();
			sep = ";";
		}
		this.selectedValueString = value;
		return value;
	}

	private String[] tokenize(String val)
	{
		// Entities are decoded only when "&lt;" is present, e.g. "&lt;a&gt;;b" gives "<a>" and
		// "b".
		if (val.indexOf("&lt;") >= 0) {
			val = StringUtil.replace(val, "&lt;", "<");
			val = StringUtil.replace(val, "&gt;", ">");
		}

		return StringUtil.tokenize(val, ";", false );
	}

	/**
	 * Except on Netscape 4, the first call takes "bstTree" plus the current request counter and
	 * increments the counter, e.g. the first tree in a request is bstTree0 and the next is
	 * bstTree1. Later calls on the same instance return the cached id.
	 */
	public String getUniqueID(WebAppAccess webAppAccess, String ctlName)
	{
		String browserType = webAppAccess.getRequestData().getBrowserType();
		String browserVer = webAppAccess.getRequestData().getBrowserVersion();
		// Netscape 4 keeps the plain control name
		if( "Netscape".equals(browserType) &&
			browserVer != null &&
			browserVer.startsWith("4") )
		{
			return ctlName;
		}
		
		if( uniqueID == null )
		{
			HttpServletRequest req = webAppAccess.getHttpServletRequest();
			Integer seq = (Integer)req.getAttribute(TREE_ID_SEQUENCE);
			if(	seq == null )
			{
				seq = new Integer(0);
			}
	
			uniqueID = "bstTree"+seq;
			req.setAttribute(TREE_ID_SEQUENCE, new Integer(seq.intValue()+1));
		}
		return uniqueID;
	}
	
	public boolean isApplet()
	{
		return useApplet;
	}
	
	public int getSelectListSize()
	{
		// Allows one row per 16 pixels of height; results under 8, including a missing or
		// non-numeric height, become 1. E.g. "200" gives 12 and "100" gives 6, which becomes 1.
		int size = 0;
		try
		{
			size = Integer.parseInt(height) / 16;
		}
		catch(Exception e)
		{
			// ignore
		}
		
		if( size < 8 )
		{
			size = 1;
		}
		
		return size;
	}
	
	/**
	 * Walks the client XML stored by a non-applet buildTree and emits one HTML-encoded <option>
	 * per selectable node; the value comes from "data", the text from the slash path, and
	 * selected="true" marks it selected.
	 */
	public String getSelectListOptions()
	{
		String opts = "";
		XmlTreeWalker tw = new XmlTreeWalker(clientTreeData);
		IXml el;
		while( (el = tw.getNext()) != null )
		{
			String name = el.getName();
			// Leaf nodes are always kept, folder nodes only when selectionStyle is "all", and
			// other elements are skipped.
			if( "folder".equals(name) ?
				! "all".equals(selectionStyle) : ! "leaf".equals(name) )
			{
				continue;
			}
			String value = el.getAttribute("data");
			String optText = getNamePath(el);
			String selected = "";
			if( "true".equals(el.getAttribute("selected")) )
			{
				selected = " selected";
			}
			opts = StringUtil.strcat(opts, "<option value=\"", htmlEncode(value), "\"",
					selected, ">", htmlEncode(optText), "</option>\n");
		}
	
		return opts;
	}
	
	private static String htmlEncode(String s)
	{
		// Null passes through. Otherwise the five HTML-special characters are escaped, e.g. a<b
		// becomes a&lt;b.
		if( s == null )
		{
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt(i);
			switch( c )
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Prepends names while walking up through folder ancestors with a non-empty name, e.g. leaf
	 * "x" under folders "a" then "b" gives "a/b/x"; it stops at a non-folder parent or an unnamed
	 * folder.
	 */
	private String getNamePath(IXml el)
	{
		String path = "";
		String sep = "";
		String value = el.getAttribute("name");
		do
		{
			path = StringUtil.strcat(value, sep, path);
			sep = "/";
			el = el.getParentElement();
		}
		while( el != null && "folder".equals(el.getName()) &&
			   (value = el.getAttribute("name")) != null && value.length() > 0 );
	
		return path;
	}
	
    /**
     * Request attribute that holds the next tree sequence number for the current request.
     */
    private static final String TREE_ID_SEQUENCE = "valvatia.TreeSequenceID";
	/**
	 * Id assigned by the first getUniqueID call and reused afterwards.
	 */
	protected String uniqueID = null;

}
