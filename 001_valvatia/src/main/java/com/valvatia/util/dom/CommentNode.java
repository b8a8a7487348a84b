package com.valvatia.util.dom;

/**
 * Reuses TextNode storage unchanged. Only the node type and node name differ, so the data methods
 * behave as they do for text.
 */
public class CommentNode extends TextNode implements org.w3c.dom.Comment {

	/*
	 * Constructor for CommentNode.
	 */
	public CommentNode()
	{
		super();
	}

	/*
	 * Constructor for CommentNode.
	 */
	public CommentNode(String data)
	{
		super(data);
	}

	/*
	 * @see Node#getNodeType()
	 */
	public short getNodeType()
	{
		return COMMENT_NODE;
	}
  
	/*
	 * @see Node#getNodeName()
	 */
	public String getNodeName()
	{
		return "#comment";  //$NON-NLS-1$
	}

}
