/*
 * Builds a display tree of TaggedData "folder" and "leaf" nodes that mirrors a TaggedData source
 * tree, and derives captions and path strings for source nodes. addNode and addFolder call each
 * other recursively: a source node with children becomes a folder whose subtree is completed
 * before the folder is attached to its parent, and a childless node becomes a leaf. getCaption
 * picks each node's caption text from a display style. createXPath and createTextPath walk parent
 * links upward by recursion to build "/"-separated paths. The string constants name the tags,
 * attributes, image keys, styles and command prefixes used in these trees.
 */
package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;

import java.util.Iterator;
import java.util.List;

/**
 * TreeUtils. Class for Tree utilities
 */
public class TreeUtils {

	// Tags and attributes used in the node tree.
	public static final String TREETAG = "tree"; //$NON-NLS-1$
	public static final String IMAGELISTTAG = "imageList"; //$NON-NLS-1$
	public static final String IMAGETAG = "image"; //$NON-NLS-1$
	public static final String ROOTTAG = "root"; //$NON-NLS-1$
	public static final String FOLDERTAG = "folder"; //$NON-NLS-1$
	public static final String LEAFTAG = "leaf"; //$NON-NLS-1$
	
	// Display styles for fields in the Javascript object from the treegrid parse method.
	public static final String TREESTYLETAG = "TreeStyle"; //$NON-NLS-1$
	public static final String NODESTYLETAG = "NodeStyle"; //$NON-NLS-1$
	public static final String DEFAULTNODESTYLETAG = "DefaultNodeStyle"; //$NON-NLS-1$
	public static final String DEFAULTDATASTYLETAG = "TreeDataStyle"; //$NON-NLS-1$
	public static final String DEFAULTDISPLAYSTYLETAG = "TreeDisplayStyle"; //$NON-NLS-1$
	public static final String DISPLAYSTYLETAGTEXT = "tagtext"; //$NON-NLS-1$
	public static final String DISPLAYSTYLETAG = "tag"; //$NON-NLS-1$
	public static final String DISPLAYSTYLETEXT = "text"; //$NON-NLS-1$
	
	public static final String SELECTABLEALL = "all"; //$NON-NLS-1$
	/**
	 * SELECTABLELEAF has the same literal value as LEAFTAG, so a selection mode string and the
	 * leaf tag name compare equal.
	 */
	public static final String SELECTABLELEAF = "leaf"; //$NON-NLS-1$
	public static final String SELECTABLENONE = "none"; //$NON-NLS-1$
	public static final String DATASTYLENODENAME = "nodeName"; //$NON-NLS-1$
	public static final String DATASTYLENODENAMEPATH = "nodeNamePath"; //$NON-NLS-1$
	public static final String DATASTYLENODENAMEPATHROOTLESS = "nodeNamePathRootless"; //$NON-NLS-1$
	public static final String DATASTYLENODETEXT = "nodeText"; //$NON-NLS-1$
	public static final String DATASTYLENODETEXTPATH = "nodeTextPath"; //$NON-NLS-1$
	public static final String DATASTYLENODETEXTXML = "nodeXML"; //$NON-NLS-1$
	
	// Tags and attributes in the JavaScript object from the treegrid parse method.
	public static final String TAGNAMETAG = "TagName"; //$NON-NLS-1$
	public static final String CAPTIONTAG = "Caption"; //$NON-NLS-1$
	public static final String DATATAG = "Data"; //$NON-NLS-1$
	public static final String IMAGESTAG = "Images"; //$NON-NLS-1$
	
	//Used to build the treegrid_xml
	public static final String OPENEDNODEIMAGETAG = "OpenedNodeImage";     //$NON-NLS-1$
	public static final String CLOSEDNODEIMAGETAG = "ClosedNodeImage";		   //$NON-NLS-1$
	public static final String LEAFNODEIMAGETAG = "LeafNodeImage";		   //$NON-NLS-1$
	public static final String EXPANDNODEIMAGETAG = "ExpandNodeImage";		   //$NON-NLS-1$
	public static final String UNEXPANDNODEIMAGETAG = "UnexpandNodeImage";		   //$NON-NLS-1$
	
	public static final String BEHAVIORSTAG = "Behaviors"; //$NON-NLS-1$
	public static final String BEHAVIORTAG = "Behavior"; //$NON-NLS-1$
	public static final String EVENTTAG = "Event"; //$NON-NLS-1$
	public static final String TRIGGERTAG = "Trigger"; //$NON-NLS-1$
	public static final String CLIENTTRIGGERTAG = "ClientTrigger"; //$NON-NLS-1$
	public static final String TARGETTAG = "Target"; //$NON-NLS-1$
	public static final String TRIGGERATTRIB = "trigger"; //$NON-NLS-1$
	public static final String TARGETATTRIB = "target"; //$NON-NLS-1$
	public static final String CLIENTTRIGGERATTRIB = "clienttrigger"; //$NON-NLS-1$
	public static final String NODENAMEATRRIB = "nodename"; //$NON-NLS-1$
	public static final String ITEMLISTTAG = "ItemList"; //$NON-NLS-1$
	public static final String ITEMTAG = "Item"; //$NON-NLS-1$
	public static final String LISTTYPEATRIB = "listtype"; //$NON-NLS-1$
	public static final String NAMEATTRIB = "name"; //$NON-NLS-1$
	public static final String FILEATTRIB = "file"; //$NON-NLS-1$
	/**
	 * addFolder stores the *NODEKEY values from below in these folder attributes, so a folder
	 * carries image keys rather than image file paths.
	 */
	public static final String OPENIMAGEATTRIB = "z_oImage";    //$NON-NLS-1$
	public static final String CLOSEDIMAGEATTRIB = "z_cImage";  //$NON-NLS-1$
	public static final String EXPANDIMAGEATTRIB = "z_eImage";  //$NON-NLS-1$
	public static final String UNEXPANDIMAGEATTRIB = "z_ueImage"; //$NON-NLS-1$
	
	public static final String LINKATTRIB = "link";
	public static final String DATAATTRIB = "data";

	
	public static final String OPENIMAGESOURCE =  "../oBook.gif"; //$NON-NLS-1$
	public static final String CLOSEDIMAGESOURCE =  "../Images/ArrowHeadLeft.gif";  //$NON-NLS-1$
	public static final String LEAFIMAGESOURCE =  "../Images/ArrowHeadLeft.gif";
	
	/**
	 * addFolder and addLeaf use these values as the image keys written into node attributes.
	 */
	public static final String OPENEDNODEKEY = "OpenedNode"; //$NON-NLS-1$
	public static final String CLOSEDNODEKEY = "ClosedNode"; //$NON-NLS-1$
	public static final String LEAFNODEKEY = "LeafNode"; //$NON-NLS-1$
	public static final String EXPANDNODEKEY = "ExpandNode"; //$NON-NLS-1$
	public static final String UNEXPANDNODEKEY = "UnexpandNode"; //$NON-NLS-1$
	
	// Tree processing actions
	public static final String ECMACOMMAND = "javascript:"; //$NON-NLS-1$
	/**
	 * addLeaf writes this as the link attribute of every leaf it creates.
	 */
	public static final String DEFAULTACTIONTEXT = "javascript://"; //$NON-NLS-1$
	public static final String SELECTIONACTIONFUNCTION = "_BS_SetTreeSelection"; //$NON-NLS-1$
	public static final String ACTIONFUNCTION = "BS_HandleEvent1"; //$NON-NLS-1$
	
	// Tag values for navigation events to be sent back to the server
	public static final String COMMAND_SETDATA = "setdata^"; //$NON-NLS-1$
	public static final String COMMAND_HANDLEEVENT = "handleevent^"; //$NON-NLS-1$
	public static final String COMMAND_DELIM = "|"; //$NON-NLS-1$
	public static final String LT = "<"; //$NON-NLS-1$
	public static final String GT = ">"; //$NON-NLS-1$
	public static final String JS_START_PEREN = "("; //$NON-NLS-1$
	public static final String JS_EN_PEREN = ")"; //$NON-NLS-1$
	public static final String JSQUOTE = "'"; //$NON-NLS-1$
	public static final String JSCOMMA = ","; //$NON-NLS-1$
	public static final String XPATHDELIM = "/"; //$NON-NLS-1$
	
	public static final String CAPTIONPATHPROTOCOL = "path^"; //$NON-NLS-1$
	public static final String CAPTIONDEFAULTPROTOCOL = "default^"; //$NON-NLS-1$
	public static final String CAPTIONCONSTPROTOCOL = "const^"; //$NON-NLS-1$

	/**
	 * The data protocol prefixes have the same literal values as the caption protocol prefixes
	 * above, so a prefix string alone does not show which of the two it belongs to.
	 */
	public static final String DATAPATHPROTOCOL = "path^"; //$NON-NLS-1$
	public static final String DATADEFAULTPROTOCOL = "default^"; //$NON-NLS-1$
	public static final String DATACONSTPROTOCOL = "const^"; //$NON-NLS-1$

	public static final String INCLUSIVE_ITEMLIST = "include"; //$NON-NLS-1$
	public static final String EXCLUSIVE_ITEMLIST = "exclude"; //$NON-NLS-1$

	// Prefixes for image parameters in the built-in tree style.
	public static final String OPENIMAGE_PREFIX = "oImage_"; //$NON-NLS-1$
	public static final String CLOSEIMAGE_PREFIX = "cImage_"; //$NON-NLS-1$
	public static final String LEAFIMAGE_PREFIX = "lImage_"; //$NON-NLS-1$
	public static final String EXPANDIMAGE_PREFIX = "eImage_"; //$NON-NLS-1$
	public static final String UNEXPANDIMAGE_PREFIX = "ueImage_"; //$NON-NLS-1$
	
	
	public TreeUtils(){
	}
	
	public static void createTreeImages(TaggedData ImageList,TaggedData displayData){
		if(ImageList == null || displayData == null) return;
		List c = displayData.getChildren();
		Iterator i = c.iterator();
		while(i.hasNext()){
			Object next = i.next();
			if (next instanceof TaggedData){
				
			}
			else continue;
		}
		return;
	}
	
	
	/**
	 * A null child list and an empty one both give a leaf. A child list that holds only
	 * non-TaggedData objects still gives a folder, but that folder ends up with no child nodes.
	 */
	public static void addNode(TaggedData parentTreeNode,TaggedData data,String displayStyle){
		if(data == null || parentTreeNode == null) return;
		if(data.getChildren() == null || data.getChildren().size() < 1){
			addLeaf(parentTreeNode,data,displayStyle);
		}
		else{
			addFolder(parentTreeNode,data,displayStyle);
		}	
		return;
	}
	/**
	 * When called directly rather than through addNode, data must have a non-null child list,
	 * because the iterator is taken without a check. The folder is added to parentTreeNode only
	 * after all of its descendants have been added, so the parent receives a finished subtree.
	 */
	public static void addFolder(TaggedData parentTreeNode,TaggedData data,String displayStyle){
		TaggedData folderNode = new TaggedData(FOLDERTAG);
		folderNode.setAttribute(CLOSEDIMAGEATTRIB,CLOSEDNODEKEY);
		folderNode.setAttribute(OPENIMAGEATTRIB,OPENEDNODEKEY);
		folderNode.setAttribute(EXPANDIMAGEATTRIB,EXPANDNODEKEY);
		folderNode.setAttribute(UNEXPANDIMAGEATTRIB,UNEXPANDNODEKEY);
		String sCaption = getCaption(data,displayStyle);
		folderNode.setAttribute(NAMEATTRIB,sCaption);
		
		Iterator i = data.getChildren().iterator();
		while(i.hasNext()){
			Object next = i.next();
			if(next instanceof TaggedData){
				addNode(folderNode,(TaggedData)next,displayStyle);
			}
		}
		parentTreeNode.addElement(folderNode);

	}
	
	/**
	 * The style is matched ignoring case, and displayStyle must not be null because
	 * equalsIgnoreCase is called on it. Any unrecognised style falls back to the same format as
	 * "tagtext". For example, a node named "item" with text "abc" gives "<item>  abc", with two
	 * spaces.
	 */
	public static String getCaption(TaggedData data,String displayStyle){
		
		if(displayStyle.equalsIgnoreCase(DISPLAYSTYLETAGTEXT)){
			return new StringBuffer(LT).
			append(data.getName()).
			append(GT).
			append("  "). //$NON-NLS-1$
			append(data.getText()).toString();
		}
		else if(displayStyle.equalsIgnoreCase(DISPLAYSTYLETAG)){
			return data.getName();
		}
		else if(displayStyle.equalsIgnoreCase(DISPLAYSTYLETEXT)){
			return data.getText();
		}
		else{
			return new StringBuffer(LT).append(data.getName()).
				append(GT).
				append("  "). //$NON-NLS-1$
				append(data.getText()).toString();

		}
		
		
		
	}
	/**
	 * The leaf stores its image key under the attribute name "image" (IMAGETAG). Folders use the
	 * z_* attributes for their image keys instead.
	 */
	public static void addLeaf(TaggedData parentTreeNode,TaggedData data,String displayStyle){
		TaggedData leafNode = new TaggedData(LEAFTAG);
		leafNode.setAttribute(LINKATTRIB,DEFAULTACTIONTEXT);
		leafNode.setAttribute(IMAGETAG,LEAFNODEKEY);
		String sCaption = getCaption(data,displayStyle);
		leafNode.setAttribute(NAMEATTRIB,sCaption);
		parentTreeNode.addElement(leafNode);	
		
	}

	
	/**
	 * Recursion ends at a node with no parent, which returns only its own name with no index. For
	 * each level below the root, the index is this node's position in the list returned by
	 * parent.getChildren(tagName). For example, position 2 gives "parentPath/tag[2]", while
	 * position 0 gives "parentPath/tag".
	 */
	public static String createXPath(TaggedData data){
		/*
		 Return a string XPath indicator for the node.
		   Note that the node indices are 0 based; the first
		   matching node gets no index.
		 */
		String sNodeIndex = ""; //$NON-NLS-1$
		String xPath = ""; //$NON-NLS-1$
		String tagName = data.getName();
		TaggedData parent = data.getParent();
		
		if(parent == null) return tagName;
		
		xPath = xPath + createXPath(parent);
		// The separator is added only when the parent path is non-empty, so a root with an empty
		// name does not produce a leading "/".
		if(!xPath.equalsIgnoreCase("")) //$NON-NLS-1$
			xPath = xPath + XPATHDELIM;
		// parent is not null so look up node in parent
		List l = parent.getChildren(tagName);
		
		Iterator i = l.iterator();
		boolean done = false;
		int nNodeIndex = 0;
		// The done flag stops the scan at the first match, so nNodeIndex is never incremented past
		// the matched position.
		while(i.hasNext() && !done){
			Object next = i.next();
			// Nodes are compared by identity. An equal but distinct object does not match, and if
			// data is not found in the list, no index is appended.
			if(next == data){
				if(nNodeIndex > 0)
					sNodeIndex = new StringBuffer("[").append(nNodeIndex).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$
				else sNodeIndex = ""; //$NON-NLS-1$
				done = true;
			}
			nNodeIndex ++;
		}
		
		return new StringBuffer(xPath).append(tagName).append(sNodeIndex).toString();
			
	}
	/**
	 * The result joins the text of each node from the root down to this node with "/". For
	 * example, texts "Top", "Mid" and "Leaf" give "Top/Mid/Leaf". The recursion depth equals the
	 * node's depth.
	 */
	public static String createTextPath(TaggedData data){
		TaggedData parent = data.getParent();
		if(parent == null) return data.getText();
		
		String textPath = createTextPath(parent);
		textPath = textPath +XPATHDELIM;
		textPath = textPath + data.getText();
		
		return textPath;	
	}
}
