package com.valvatia.methods.clienttree;

import com.valvatia.services.base.TaggedData;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

// this is the default tree node handler
// it can use the Style definition given in a tree Style init XML file
// it must implement the INodeHandler interface

public class BaseNodeHandler implements INodeHandler
{
	// The style node may specify:
	//    - TagName   - the name of the tag this handler works for
	//    - Caption   - where to get the caption
	//    - Data      - where to get the data
	//    - Behaviors - the node behaviors
	//    - Images    - OpenedNodeImage, ClosedNodeImage, LeafNodeImage, ExpandNodeImage, UnexpandNodeImage
	//    - ItemList  - list of child tags to be included/excluded


	// the tree this node handler belongs to
	ITree m_BaseTree = null;
	// the style node object if there is one
	TaggedData m_Style = null;
        // the name of the tag this node handler works for
	String m_TagName = "";
	// where to find the caption
	String m_CaptionPath = "";
	// where to find the data
	String m_DataPath = "";
	// the image keys for this node type
	String m_OpenImageKey = "OpenedNode";
	String m_CloseImageKey = "ClosedNode";
	String m_LeafImageKey = "LeafNode";
	String m_ExpandImageKey = "ExpandNode";
	String m_UnexpandImageKey = "UnexpandNode";

	/**
	 * Keys are nodename attributes from the ItemList entry. Any listtype other than include,
	 * compared case-insensitively, acts as exclude, so an empty hash lets every tag through.
	 */
	Hashtable m_ItemHash = new Hashtable();
	String m_listType = "exclude";

	NodeBehavior m_NodeBehavior = null;

	/**
	 * A folder is built only when at least one child passes the item list and converts to a
	 * non-null node; otherwise the result is a leaf. Null data returns null.
	 */
	public TaggedData getClientTreeNode( TaggedData data)
	{
		TaggedData tempNode = null;
		if( data == null) {
		    return tempNode;
		}

		// start out as a folder node
		tempNode = new TaggedData( "folder");

		// check each child
		Iterator it = data.getChildren().iterator();
	      	while (it.hasNext()) {
                    Object oChild = it.next();
        	    if( oChild instanceof TaggedData ){
	                TaggedData child = (TaggedData)oChild;

                        // get the proper child handler
                        String tagName = child.getName();

                        // only handle children allowed by the item list
                        if( include( tagName)) {
                            // m_BaseTree must be set first. Each child is converted by the handler
                            // for its own tag, so the recursion follows the shape of the data.
                            INodeHandler nodeHandler = m_BaseTree.getNodeHandler( tagName);
		            TaggedData childTreeNode = nodeHandler.getClientTreeNode( child);
			    if( childTreeNode != null ){
				tempNode.addElement( childTreeNode);
		            }
                        }

		    }	// end if data
                } // end while

		// check if there are any children, if none then Leaf, else folder
	        if( tempNode.getChildren() != null && tempNode.getChildren().size() >= 1 ) {
                    // this is a top node tempNode is the folder
		    // now set behaviors on tempNode
		    tempNode.setAttribute( "z_cImage", m_CloseImageKey );
		    // These are the default keys unless Images replaced them with per-tag keys, for
		    // example oImage_ followed by the tag name.
		    tempNode.setAttribute( "z_oImage", m_OpenImageKey );
		    tempNode.setAttribute( "z_eImage", m_ExpandImageKey );
		    tempNode.setAttribute( "z_ueImage", m_UnexpandImageKey );
		    // now apply style behavior
		    if(m_NodeBehavior != null)   {
                    	m_NodeBehavior.setNodeBehavior( tempNode, data);
		    }
                    // now set name
                    String sCaption = getCaption( data);
                    tempNode.setAttribute( "name", sCaption);
        	} else {
		    // did not find a top node - this is a leaf
		    tempNode = new TaggedData( "leaf");
		    // now set behavior
		    if(m_NodeBehavior != null)    {
                    	// The folder built above has been discarded, so behaviors apply only to
                    	// the new leaf.
                    	m_NodeBehavior.setNodeBehavior( tempNode, data);
		    }
		    tempNode.setAttribute( "image", m_LeafImageKey );
                    // now set name
                    String sCaption = getCaption( data);
	            tempNode.setAttribute( "name", sCaption);
		}

		// now if top node or leaf set the data as last step
		if(m_NodeBehavior != null)    {
		    // Only the text after the first caret is kept, so "path^a/b" becomes "a/b"; with no
		    // caret, indexOf gives -1 and the whole string is used.
		    String dataString = m_NodeBehavior.getDataSetterString( data);
		    dataString = dataString.substring( dataString.indexOf( '^') + 1);
		    tempNode.setAttribute( "data", dataString );
		}

	    return tempNode;
	}

	/**
	 * A null style leaves all settings unchanged. Otherwise behaviors and the item list are reset
	 * even when the style lacks those entries.
	 */
	public void setStyleNode( TaggedData styleNode) {
	    m_Style = styleNode;
	    initStyle();
	}

	public void setBaseTree( ITree baseTree) {
	    m_BaseTree = baseTree;
	}

	public ITree getBaseTree( ) {
	    return m_BaseTree;
	}

	public String getDataPath(){
	    return m_DataPath;
	}

	private void initStyle()
	{
	    // pick out the values from the style object if not null
	    if( m_Style == null ) {
		return;
	    }

	    // Order matters: TagName is read before Images because the per-tag image keys are built
	    // from m_TagName.
	    TaggedData tempNode = null;

	    // get the tag name
	    tempNode = m_Style.getExactElement( "TagName" );
	    // handle it
	    handleName( tempNode);

	    // get the caption path
	    tempNode = m_Style.getExactElement( "Caption" );
	    // handle it
	    handleCaption( tempNode);

	    // get the data path
	    tempNode = m_Style.getExactElement( "Data" );
	    // handle it
	    handleData( tempNode);

	    // get the behaviors
	    tempNode = m_Style.getExactElement( "Behaviors" );
	    // handle it - the node behavior is created even if there is no node
	    handleBehaviors( tempNode);

	    // get the Images children
	    tempNode = m_Style.getExactElement( "Images" );
	    // handle it
	    handleImages( tempNode);

	    // get the itemlist - rule to measure inclusion/exclusion
	    tempNode = m_Style.getExactElement( "ItemList" );
	    // handle it - the item list is reset even if there is no node
	    handleItemList( tempNode);
	}

	private void handleName( TaggedData node)
	{
	    if( node != null ) {
		// use the given name
		m_TagName = node.getText();
	    }
	}

	private void handleCaption( TaggedData node)
	{
	    if( node != null ) {
		m_CaptionPath = node.getText();
	    }
	}

	private void handleData( TaggedData node)
	{
	    if( node != null ) {
		m_DataPath = node.getText();
	    }
	}

	private void handleBehaviors( TaggedData node)
	{
	    // A new NodeBehavior replaces any earlier one on every call, so after a non-null style is
	    // set, getClientTreeNode always has a behavior.
	    m_NodeBehavior = new NodeBehavior( this);
	    if( node != null ) {
		// breaks into a group of behaviors for this type of node
		m_NodeBehavior.setBehaviors( node);
	    }
	}

	private void handleImages( TaggedData node)
	{
	    TaggedData image = null;
	    if( node != null ) {
		// get and set image for open node
	        image = node.getExactElement( "OpenedNodeImage");
	        if( image != null ) {
	            // add the image to the base tree icon list and save key
		    m_OpenImageKey = "oImage_" + m_TagName;
	            // setBaseTree must run before setStyleNode, since images are registered on the
	            // tree here. With TagName item, the key becomes oImage_item.
	            m_BaseTree.addImage( m_OpenImageKey, image.getText());
	        }

		// get and set image for close node
	        image = node.getExactElement( "ClosedNodeImage");
		if( image != null ) {
		    // add the image to the base tree icon list and save key
		    m_CloseImageKey = "cImage_" + m_TagName;
		    m_BaseTree.addImage( m_CloseImageKey, image.getText());
		}

		// get and set image for leaf node
		image = node.getExactElement( "LeafNodeImage");
		if( image != null ) {
		    // add the image to the base tree icon list and save key
		    m_LeafImageKey = "lImage_" + m_TagName;
		    m_BaseTree.addImage( m_LeafImageKey, image.getText());
		}

		// get and set image for expand node
		image = node.getExactElement( "ExpandNodeImage");
		if( image != null ) {
		    // add the image to the base tree icon list and save key
		    m_ExpandImageKey = "eImage_" + m_TagName;
		    m_BaseTree.addImage( m_ExpandImageKey, image.getText());
		}

		// get and set image for unexpand node
		image = node.getExactElement( "UnexpandNodeImage");
		if( image != null ) {
		    // add the image to the base tree icon list and save key
		    m_UnexpandImageKey = "ueImage_" + m_TagName;
		    m_BaseTree.addImage( m_UnexpandImageKey, image.getText());
		}
	    }
	}

	private void handleItemList( TaggedData node)
	{
	    // Cleared first so entries from an earlier style never carry over.
	    m_ItemHash = new Hashtable();
	    if( node != null ) {
		m_listType = node.getAttribute( "listtype");
	        List items = node.getChildren();
	        Iterator it = items.iterator();
	        while (it.hasNext()) {
                    Object oItem = it.next();
                    if (oItem instanceof TaggedData) {
                        TaggedData item = (TaggedData)oItem;
                        String itemKey = item.getAttribute( "nodename");
                        // Items with a missing or empty nodename are skipped; with a duplicate
                        // nodename, the later item replaces the earlier one.
                        if( itemKey != null && itemKey.equalsIgnoreCase("") == false)
                            m_ItemHash.put( itemKey, item);
                    }
		}
	    }
	}

	/**
	 * With include, only listed tags pass; otherwise listed tags are dropped. Tag names match
	 * case-sensitively, though listtype itself does not.
	 */
	private boolean include( String tagName)
	{
	    Object oCheck = m_ItemHash.get( tagName);
	    if( "include".equalsIgnoreCase( m_listType)) {
	        if( oCheck != null)
		    return true;
		else
		    return false;
	    } else {
	        if( oCheck == null)
		    return true;
		else
		    return false;
	    }
	}

	/**
	 * Checks run in this order: the exact modes tagtext, tag and text, then the prefixes path^,
	 * default^ and const^; anything else falls back to tagtext. Modes compare case-insensitively,
	 * prefixes case-sensitively. For example, tag a with text x gives "<a>  x" with two spaces,
	 * and const^Orders gives "Orders".
	 */
	private String getCaption( TaggedData data)
	{
		// caption path can be tag/text/tagtext, path^xpath,
		// default^(tag/text/tagtext) or const^value

		// default style
		if( m_CaptionPath.equalsIgnoreCase( "tagtext"))
		    return "<" + data.getName() + ">" + "  " + data.getText();

		// option to use tag or text as a default
		if( m_CaptionPath.equalsIgnoreCase( "tag"))
		    return data.getName();
		if( m_CaptionPath.equalsIgnoreCase( "text"))
		    return data.getText();

		// to use a path similar to data path
		if( m_CaptionPath.startsWith( "path^") ) {
		    String xpath = m_CaptionPath.substring( "path^".length() );
		    // A path that finds nothing gives an empty caption rather than null.
		    String sCaption = data.getText( xpath );
		    if( sCaption == null)
			sCaption = "";
		    return sCaption;
		}

		// allow  default settings using a default^
		if( m_CaptionPath.startsWith( "default^") ) {
		    String defaultType = m_CaptionPath.substring( "default^".length() );
		    // if the default is text, tag, tagtext
		    if( defaultType.equalsIgnoreCase( "tagtext"))
		        return "<" + data.getName() + ">" + "  " + data.getText();
		    // option to use tag or text as a default
		    if( defaultType.equalsIgnoreCase( "tag"))
		        return data.getName();
		    // An unrecognised default type falls back to the tagtext format.
		    if( defaultType.equalsIgnoreCase( "text"))
		    return data.getText();
		    // not one of these return tag/text
		    return "<" + data.getName() + ">" + "  " + data.getText();
		}

		if( m_CaptionPath.startsWith( "const^") )
		    return m_CaptionPath.substring( "const^".length() );


		// by default return tag + text
		return "<" + data.getName() + ">" + "  " + data.getText();
	}
}
