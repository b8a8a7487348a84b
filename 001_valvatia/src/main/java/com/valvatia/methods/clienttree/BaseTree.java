package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the client tree document from the data node (m_Data) and an optional style node
 * (m_Display). The result is a "tree" element with two children: an "imageList" and a "root". The
 * selection state (b_foundNode, m_SelectedValue) is shared with the NodeBehavior objects that run
 * while nodes are built.
 */
public class BaseTree implements ITree {
	private String m_DefaultOpenedImage = "";
	private String m_DefaultClosedImage = "";
	private String m_DefaultLeafImage = "";
	private String m_DataStyle = "";
	private String m_DisplayStyle = "";
	private String m_DataSuffix = "";
	private String m_DataPrefix = "";
	private String m_SelectedValue = "";
	private boolean b_foundNode = false;

	protected TaggedData m_Data = null;
	protected TaggedData m_Display = null;
	protected TaggedData m_ClientTreeData = null;
	protected TaggedData m_ImageList = null;
	protected TaggedData m_Root = null;
	protected Hashtable handlerHash = new Hashtable();

	public BaseTree() {
	}

	public void setOpenImage(String imageKey) {
		m_DefaultOpenedImage = imageKey;
	}

	public void setCloseImage(String imageKey) {
		m_DefaultClosedImage = imageKey;
	}

	public void setImageImage(String imageKey) {
		m_DefaultLeafImage = imageKey;
	}

	public void setDataStyle(String dataStyle) {
		m_DataStyle = dataStyle;
	}

	public void setDisplayStyle(String displayStyle) {
		m_DisplayStyle = displayStyle;
	}

	public void setDataSuffix(String dataSuffix) {
		m_DataSuffix = dataSuffix;
	}

	public void setDataPrefix(String dataPrefix) {
		m_DataPrefix = dataPrefix;

	}

	public String getSelectedValue() {
		return m_SelectedValue;
	}

	public String getOpenImage() {
		return m_DefaultOpenedImage;
	}

	public String getCloseImage() {
		return m_DefaultClosedImage;
	}

	public String getImageImage() {
		return m_DefaultLeafImage;
	}

	public String getDataStyle() {
		return m_DataStyle;
	}

	public String getDisplayStyle() {
		return m_DisplayStyle;
	}

	public String getDataSuffix() {
		return m_DataSuffix;
	}

	public String getDataPrefix() {
		return m_DataPrefix;
	}

	public TaggedData getTreeData() {
		return m_Data;
	}

	public TaggedData getTreeStyle() {
		return m_Display;
	}

	public void setTreeData(TaggedData treeData) {
		// Keeps its own clone(true) of the data rather than the caller's node. The style node
		// passed to setTreeStyle is held as given.
		m_Data = treeData.clone(true);
	}

	public void setTreeStyle(TaggedData styleData) {
		m_Display = styleData;
	}

	/**
	 * This is the top level accessor of the basetree, it is used to access the
	 * data that is generated from the m_Data and m_Display fields. If the
	 * m_Data and m_Display fields have already been set with setTreeData()
	 * and setTreeStyle(), this method can be called without parameters.
	 * Calling the overload with treeData and styleData overwrites m_Data and
	 * m_Display before the client readable tree XML is generated.
	 */
	public TaggedData getClientSideXML() {
		createClientTreeData();
		return m_ClientTreeData;
	}

	public TaggedData getClientSideXML(TaggedData treeData, TaggedData styleData) {
		m_Data = treeData.clone(true);
		m_Display = styleData;
		createClientTreeData();
		return m_ClientTreeData;
	}

	/**
	 * A null tag, an empty tag or a tag with no registered handler falls back to the
	 * "DefaultNodeStyle" handler. If the style had no DefaultNodeStyle either, this returns null.
	 * Keys are matched case-sensitively.
	 */
	public INodeHandler getNodeHandler(String tagName) {
		Object oHandler = null;
		if (tagName != null && !tagName.equalsIgnoreCase("")) {
			oHandler = handlerHash.get(tagName);
			if (oHandler != null) {
				return (INodeHandler) oHandler;
			} else {
				oHandler = handlerHash.get("DefaultNodeStyle");
				return (INodeHandler) oHandler;
			}
		} else {
			oHandler = handlerHash.get("DefaultNodeStyle");
			return (INodeHandler) oHandler;
		}
	}
	
	/**
	 * NodeBehavior sets this once some node matches the selected value. While it is true and the
	 * selected value holds a single entry, later nodes are marked unselected. Only setFound
	 * changes it.
	 */
	public boolean foundFirst() {
		return b_foundNode;
	}
	
	public void setFound(boolean found) {
		b_foundNode = found;
	}

	/**
	 * With no data this does nothing, so m_ClientTreeData keeps whatever it held before (null on
	 * the first call). With no style, the fixed default images and layout are used.
	 */
	private void createClientTreeData() {
		if (m_Data == null)
			return ;

		setFound(false);

		if (m_Display == null) {
			createDefaultTreeData();
		} else {
			createCustomTreeData();
		}

	}
	
	/**
	 * Each build starts a fresh document, so repeated calls do not accumulate nodes. This must run
	 * before addImage, because m_ImageList is null until it does.
	 */
	private void initData() {
		m_ClientTreeData = new TaggedData("tree");

		m_ImageList = new TaggedData("imageList");
		m_ClientTreeData.addElement(m_ImageList);
		m_Root = new TaggedData("root");
		m_ClientTreeData.addElement(m_Root);

		if (m_Display != null) {
			initStyle();
		}
	}

	/*
	Fills in the Hash of the style NodeHandlers each of which will return
	an appropriate TaggedData node when given the corresponding source XML
	*/
	private void initStyle() {
		// Replaced rather than cleared, so handlers from an earlier style do not survive a
		// rebuild.
		handlerHash = new Hashtable();

		List styles = m_Display.getChildren();
		Iterator it = styles.iterator();
		String tagName = "";
		while (it.hasNext()) {
			Object oStyle = it.next();
			if (oStyle instanceof TaggedData) {
				TaggedData style = (TaggedData) oStyle;
				tagName = style.getName();
				BaseNodeHandler nodeHandler = new BaseNodeHandler();
				nodeHandler.setBaseTree(this);
				nodeHandler.setStyleNode(style);
				String handlerKey = "";
				// The DefaultNodeStyle element is matched case-insensitively and always keyed by
				// that fixed name; any TagName inside it is ignored. Other styles are keyed by
				// their TagName text, and styles without one are skipped. A repeated key keeps the
				// last handler.
				if (tagName.equalsIgnoreCase("DefaultNodeStyle")) {
					handlerKey = "DefaultNodeStyle";
				} else {
					TaggedData tagNameNode = style.getExactElement("TagName");
					if (tagNameNode != null) {
						handlerKey = tagNameNode.getText();
					}
				}

				if (!handlerKey.equalsIgnoreCase("")) {
					handlerHash.put(handlerKey, nodeHandler);
				}
			}
		}
	}

	/**
	 * Precondition: initData has run, otherwise m_ImageList is null.
	 */
	public void addImage(String key, String src) {
		TaggedData tdImage = new TaggedData("image");
		tdImage.setAttribute("name", key);
		tdImage.setAttribute("file", src);
		m_ImageList.addElement(tdImage);
	}

	private void createDefaultTreeData() {
		initData();
		// Set up an Images arrays for the tree
		addImage("OpenedNode", "../oBook.gif");
		addImage("ClosedNode", "../Images/ArrowHeadLeft.gif");
		addImage("LeafNode", "../Images/ArrowHeadLeft.gif");
		addImage("ExpandNode", "plus");
		addImage("UnexpandNode", "minus");
		// Start filling up the XML structure for the tree
		m_Root.setAttribute("z_cImage", "ClosedNode");
		m_Root.setAttribute("z_oImage", "OpenedNode");
		m_Root.setAttribute("z_eImage", "ExpandNode");
		m_Root.setAttribute("z_ueImage", "UnexpandNode");
		m_Root.setAttribute("name", "root");
		// Add the data nodes below the root
		TreeUtils.addNode(m_Root, m_Data, m_DisplayStyle);
	}

	private void createCustomTreeData() {
		initData();

		// Uses the same image key names as the default build, but this path registers no images
		// itself.
		m_Root.setAttribute("z_cImage", "ClosedNode");
		m_Root.setAttribute("z_oImage", "OpenedNode");
		m_Root.setAttribute("z_eImage", "ExpandNode");
		m_Root.setAttribute("z_ueImage", "UnexpandNode");
		// The root name is empty here, unlike "root" in the default build.
		m_Root.setAttribute("name", "");
		
		// Read before any handler runs, because NodeBehavior asks for this value while each node
		// is being built.
		m_SelectedValue = m_Display.getAttribute("selectedValue");
		
		// The handler is chosen by the data's top tag name. It is null when neither that tag nor
		// DefaultNodeStyle has a style.
		INodeHandler nodeHandler = getNodeHandler(m_Data.getName());
		if (nodeHandler == null)
			return ;
		TaggedData base = nodeHandler.getClientTreeNode(m_Data);
		
		// Only the exact text "false" drops the top node, and its element children are copied
		// under root instead. Any other value attaches the whole node.
		if (m_Display.getAttribute("showroot").equals("false")) {
			for (TaggedData baseChild = base.getFirstElementChild(); baseChild != null;
										   baseChild = baseChild.getNextElementSibling()) {
				m_Root.addElement(baseChild.clone(true));
			}
		} else {
			if (base != null) {
				m_Root.addElement(base);
			}
		}
	}

	/**
	 * Builds sample data and a TreeStyle node showing the expected style layout: DefaultNodeStyle
	 * holding Images, Caption, TagName and a Data path command.
	 */
	public static void main(String[] args) {
		//build some filler TaggedData for interest and testing

		// The overall Object created on the BusinessServer side
		TaggedData tdData = new TaggedData("Foo");
		tdData.setText("Foo Root");
		// ... and that guys children
		TaggedData tdBAR1 = new TaggedData("BAR");
		TaggedData tdBAR2 = new TaggedData("BAR");
		TaggedData tdBAR3 = new TaggedData("BAR");
		// and for fun a SubChild of one of the children
		TaggedData tdBAR4 = new TaggedData("BAR4");
		tdBAR1.setText("bar 444444 folder");
		tdBAR1.setAttribute("name", "bar1");
		// add the subChildType to one of the children
		tdBAR1.addElement(tdBAR4);
		tdBAR2.setText("bar 2 leaf");
		tdBAR2.setAttribute("name", "bar2");
		tdBAR3.setText("bar 3 leaf");
		tdBAR3.setAttribute("name", "bar3");
		tdBAR4.setText("bar 4rrrtrrtrr leaf");
		tdBAR4.setAttribute("name", "bar4");
		// build the tree
		tdData.addElement(tdBAR1);
		tdData.addElement(tdBAR2);
		tdData.addElement(tdBAR3);

		// Set the ClientTree Style to the default style
		// first a list of the images to be used, and their values
		TaggedData tdOn = new TaggedData("OpenedNodeImage");
		tdOn.setText("http://127.0.0.1:9090/Images/opennode.gif");
		TaggedData tdCn = new TaggedData("ClosedNodeImage");
		tdCn.setText("http://127.0.0.1:9090/Images/closenode.gif");
		TaggedData tdLn = new TaggedData("LeafNodeImage");
		tdLn.setText("http://127.0.0.1:9090/Images/document.gif");
		// add the images to the Image request group
		TaggedData tdIM = new TaggedData("Images");
		tdIM.addElement(tdOn);
		tdIM.addElement(tdCn);
		tdIM.addElement(tdLn);
		// create a caption type for the style for the default TreeNode type
		TaggedData tdCap = new TaggedData("Caption");
		tdCap.setText("tag");
		TaggedData tdTagName = new TaggedData("TagName");
		tdTagName.setText("treedefault");
		/* create the default NodeStyle Type. This will be the rule
		 * applied to all the nodes under the overall Data Object
		 */
		TaggedData tdsN = new TaggedData("DefaultNodeStyle");
		// Add the images and caption to the nodestyle specification
		tdsN.addElement(tdIM);
		tdsN.addElement(tdCap);
		tdsN.addElement(tdTagName);
		// Also there is a subTag to be set, the Data Tag.
		TaggedData tdDataN = new TaggedData("Data");
		tdDataN.setText("default^nodeNamePath");
		tdsN.addElement(tdDataN);
		// Finally encapsulate all styles in the Style TaggedData
		TaggedData tdTree = new TaggedData("TreeStyle");
		tdTree.addElement(tdsN);

	}

}
