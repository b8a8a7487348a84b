/*
 * Typed wrapper over a TreeBuilder call. Each accessor pair reads one named input from the
 * inherited builderInputs and writes it through the BaseBuilderAPI setter for its type: booleans
 * for ShowRoot, Multiple and NoBorder, an Object for PageLocation, and strings for the rest. The
 * nested constants list every input name the accessors use, plus the allowed values of
 * DisplayStyle, SelectionStyle and DataStyle. The accessors themselves do not compare a value
 * against those lists; a setter hands on whatever it receives. The constructor ties the wrapper to
 * its parent call and generation context and registers no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class Tree extends BaseBuilderAPI
{
	/**
	 * Each name here matches the literal passed by the corresponding getter and setter, but only
	 * by text, not by reference. An edit on one side must be copied to the other, or the constant
	 * and the accessor will address different inputs.
	 */
	public interface BuilderStaticValues
	{
		// Builder defId
		public static final String BuilderDefId = "com.valvatia.builders.webapp.TreeBuilder";

		public static final String Name = "Name";
		public static final String PageLocation = "PageLocation";

		/**
		 * XMLData is a plain string input in this class, not an IXml value, so it goes through
		 * getString and setStringInput.
		 */
		public static final String XMLData = "XMLData";
		public static final String ShowRoot = "ShowRoot";
		public static final String Multiple = "Multiple";
		public static final String DisplayStyle = "DisplayStyle";
		// DisplayStyle values.
		public static final String DSVAL_text = "text";
		public static final String DSVAL_tag = "tag";
		public static final String DSVAL_xml = "xml";

		public static final String SelectionStyle = "SelectionStyle";
		// SelectionStyle values.
		public static final String SSVAL_all = "all";
		public static final String SSVAL_leaf = "leaf";
		public static final String SSVAL_none = "none";

		public static final String SelectedValue = "SelectedValue";
		public static final String DataStyle = "DataStyle";
		// DataStyle values.
		public static final String DataStyleVAL_text = "text";
		public static final String DataStyleVAL_fulltext = "fulltext";
		public static final String DataStyleVAL_tag = "tag";
		public static final String DataStyleVAL_fulltag = "fulltag";
		public static final String DataStyleVAL_specialFullTag = "specialFullTag";
		public static final String DataStyleVAL_nodeXML = "nodeXML";

		/**
		 * Indent, Width and Height are string inputs, so whatever number or unit a caller supplies
		 * is carried as text and not parsed here.
		 */
		public static final String Indent = "Indent";
		public static final String ClosedImage = "ClosedImage";
		public static final String OpenImage = "OpenImage";
		public static final String LeafImage = "LeafImage";
		public static final String ExpandNodeImage = "ExpandNodeImage";
		public static final String UnexpandNodeImage = "UnexpandNodeImage";
		public static final String SelectedImage = "SelectedImage";
		public static final String Width = "Width";
		public static final String Height = "Height";
		public static final String NoBorder = "NoBorder";
		public static final String XMLTreeStyle = "XMLTreeStyle";
		public static final String Prefix = "Prefix";
		public static final String Suffix = "Suffix";
	}

	// Input properties
	public String getName()
	{
		return builderInputs.getString( "Name", null );
	}

	public void setName( String value )
	{
		setStringInput( "Name", value );
	}

	public Object getPageLocation()
	{
		return builderInputs.getObject( "PageLocation", null );
	}

	public void setPageLocation( Object value )
	{
		setObjectInput( "PageLocation", value );
	}

	public String getXMLData()
	{
		return builderInputs.getString( "XMLData", null );
	}

	public void setXMLData( String value )
	{
		setStringInput( "XMLData", value );
	}

	public boolean getShowRoot()
	{
		// Like the other boolean inputs of this class, ShowRoot passes false as the fallback
		// argument.
		return builderInputs.getBoolean( "ShowRoot", false );
	}

	public void setShowRoot( boolean value )
	{
		setBooleanInput( "ShowRoot", value );
	}

	public boolean getMultiple()
	{
		return builderInputs.getBoolean( "Multiple", false );
	}

	public void setMultiple( boolean value )
	{
		setBooleanInput( "Multiple", value );
	}

	public String getDisplayStyle()
	{
		return builderInputs.getString( "DisplayStyle", null );
	}

	public void setDisplayStyle( String value )
	{
		setStringInput( "DisplayStyle", value );
	}

	public String getSelectionStyle()
	{
		return builderInputs.getString( "SelectionStyle", null );
	}

	public void setSelectionStyle( String value )
	{
		setStringInput( "SelectionStyle", value );
	}

	public String getSelectedValue()
	{
		return builderInputs.getString( "SelectedValue", null );
	}

	public void setSelectedValue( String value )
	{
		setStringInput( "SelectedValue", value );
	}

	public String getDataStyle()
	{
		return builderInputs.getString( "DataStyle", null );
	}

	public void setDataStyle( String value )
	{
		setStringInput( "DataStyle", value );
	}

	public String getIndent()
	{
		return builderInputs.getString( "Indent", null );
	}

	public void setIndent( String value )
	{
		setStringInput( "Indent", value );
	}

	public String getClosedImage()
	{
		return builderInputs.getString( "ClosedImage", null );
	}

	public void setClosedImage( String value )
	{
		setStringInput( "ClosedImage", value );
	}

	public String getOpenImage()
	{
		return builderInputs.getString( "OpenImage", null );
	}

	public void setOpenImage( String value )
	{
		setStringInput( "OpenImage", value );
	}

	public String getLeafImage()
	{
		return builderInputs.getString( "LeafImage", null );
	}

	public void setLeafImage( String value )
	{
		setStringInput( "LeafImage", value );
	}

	public String getExpandNodeImage()
	{
		return builderInputs.getString( "ExpandNodeImage", null );
	}

	public void setExpandNodeImage( String value )
	{
		setStringInput( "ExpandNodeImage", value );
	}

	public String getUnexpandNodeImage()
	{
		return builderInputs.getString( "UnexpandNodeImage", null );
	}

	public void setUnexpandNodeImage( String value )
	{
		setStringInput( "UnexpandNodeImage", value );
	}

	public String getSelectedImage()
	{
		return builderInputs.getString( "SelectedImage", null );
	}

	public void setSelectedImage( String value )
	{
		setStringInput( "SelectedImage", value );
	}

	/**
	 * Width is returned as the stored string, not as a number; a caller needing a size must parse
	 * it.
	 */
	public String getWidth()
	{
		return builderInputs.getString( "Width", null );
	}

	public void setWidth( String value )
	{
		setStringInput( "Width", value );
	}

	public String getHeight()
	{
		return builderInputs.getString( "Height", null );
	}

	public void setHeight( String value )
	{
		setStringInput( "Height", value );
	}

	public boolean getNoBorder()
	{
		// NoBorder also uses false as its fallback argument.
		return builderInputs.getBoolean( "NoBorder", false );
	}

	public void setNoBorder( boolean value )
	{
		setBooleanInput( "NoBorder", value );
	}

	public String getXMLTreeStyle()
	{
		return builderInputs.getString( "XMLTreeStyle", null );
	}

	public void setXMLTreeStyle( String value )
	{
		setStringInput( "XMLTreeStyle", value );
	}

	public String getPrefix()
	{
		return builderInputs.getString( "Prefix", null );
	}

	public void setPrefix( String value )
	{
		setStringInput( "Prefix", value );
	}

	public String getSuffix()
	{
		return builderInputs.getString( "Suffix", null );
	}

	public void setSuffix( String value )
	{
		setStringInput( "Suffix", value );
	}

	public Tree( BuilderCall parent,  GenContext gc )
	{
		// The literal matches BuilderStaticValues.BuilderDefId and must be kept equal to it.
		super( parent, gc, "com.valvatia.builders.webapp.TreeBuilder" ) ;
		// Empty array: no input of this builder is registered as required.
		setRequiredInputNames( new String[] {  } );
	}
}
