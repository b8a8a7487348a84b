package com.valvatia.generation.implementation;

import com.valvatia.generation.ProfileableEntity;
import com.valvatia.generation.ProfiledStringElement;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlTreeWalker;

/**
* <code>ProfiledXml</code> provides an abstraction of an <code>IXml</code> that can be
* part of the data flow to calls.
* 
*/
public class ProfiledXml implements ProfiledStringElement, ProfileableEntity
{

	/**
	 * Attribute on the wrapped node that holds the profile entry.
	 */
	private static final String ATTR = "profile";
	IXml dataNode;
	String name = null;
	String prompt = null;
	String helpText = null;
	int fixedWidth = -1;
	boolean bIsRequired = false;
	String editorClassName = null;

	public String getName(){ return name;} 
	public String getPrompt(){ return prompt;} 
	public String getHelpText(){ return helpText;} 
	public int getFixedWidth(){ return fixedWidth;} 
	public boolean isRequired(){ return bIsRequired;} 
	public String getEditorClassName(){ return editorClassName;} 
	public int getProfileType() {return ProfileableEntity.PT_VALUE;}
	
	/**
	* Construct a <code>ProfiledXml</code> object.
	* @param dataNode The <code>IXml</code> to encapsulate.
	*/
	public ProfiledXml(IXml dataNode, String name)
	{
		this(dataNode, name, null, null, -1, false);
	}

	/**
	* Construct a <code>ProfiledXml</code> object.
	* @param dataNode The <code>IXml</code> to encapsulate.
	* @param prompt The UI prompt.
	* @param helpText The help text.
	* @param fixedWidth The preferred fixed width.
	* @param bIsRequired Whether it is required.
	*/
	public ProfiledXml(IXml dataNode, String name, String prompt, String helpText, int fixedWidth, boolean bIsRequired)
	{
		this.dataNode = dataNode;
		this.name = name;
		this.prompt = prompt;
		this.helpText = helpText;
		this.fixedWidth = fixedWidth;
		this.bIsRequired = bIsRequired;
	}

	/**
	 * Returns the current profile name for the Xml.
	 * @return The current profile name.
	 */
	public String getProfileEntry()
	{
		String entry = dataNode.getAttribute(ATTR);
		// An empty attribute counts as no entry.
		if (entry != null && entry.length() == 0)
		{
			entry = null;
		}
		return entry;
	}

	/**
	 * Sets the profile name for the Xml.
	 * @param entry The profile name to use.
	 */
	public void setProfileEntry(String entry)
	{
		// The attribute is removed rather than set to "", which keeps getProfileEntry returning
		// null.
		if (entry == null || entry.length() == 0)
		{
			dataNode.removeAttribute(ATTR);
		}
		else
		{
			dataNode.setAttribute(ATTR, entry);
		}
	}

	/**
	* Gets the text of the <code>IXml</code>.
	* @return The text of the <code>IXml</code> node
	*/
	public String getString()
	{
		return dataNode.getText();
	}
	
	/**
	* Sets the text of the <code>IXml</code>.
	* @param text The text.
	*/
	public void setString(String text)
	{
		dataNode.setText(text);
	}

	/**
	* Gets the <code>IXml</code> property
	* @return The <code>IXml</code> property.
	*/
	public IXml getXml()
	{
		return dataNode;
	}

	public Object getObject()
	{
		return dataNode.getText();
	}

	public void setObject(Object data)
	{
		// Null is ignored and leaves the existing text unchanged.
		if (data != null)
		{
			dataNode.setText(data.toString());
		}
	}

	/**
	* Sets the <code>WebEditor</code> class for this <code>ProfiledXml</code> object.
	* @param editorClassName The editor class name.
	*/
	public void setEditorClassName(String editorClassName)
	{
		this.editorClassName = editorClassName;
	}

	/**
	 * True if this node has an entry, or if any node in its tree has one as reported by
	 * XmlBuilderCall.getProfileEntryForNode. The walk starts at dataNode itself.
	 */
	public boolean isProfiled()
	{
		// First check explicit profiles
		String entry = getProfileEntry();
		if (entry != null && entry.length() != 0)
			return true;

		// Look for the first profiled node in the tree
		if (dataNode != null)
		{
			XmlTreeWalker walker = new XmlTreeWalker(dataNode);
			for (IXml node = walker.getCurrent(); node != null; node = walker.getNext())
			{
				String profile = XmlBuilderCall.getProfileEntryForNode(node);
				if (profile != null && profile.length() != 0)
					return true;
			}
		}
		return false;
	}
}
