/*
 * Typed wrapper over a TreeViewBuilder call. Getters read named inputs from the inherited
 * builderInputs, and setters write them through the BaseBuilderAPI setter for their type: booleans
 * for ShowRoot, Multiple, FireEvents and EnableMain, Objects for the two page locations, and
 * strings otherwise. The nested constants name the inputs and the allowed values of DataType,
 * DisplayStyle, SelectionStyle and DataStyle. The constructor binds the wrapper to its parent
 * BuilderCall and GenContext and registers no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class TreeView extends BaseBuilderAPI
{
	/**
	 * Besides the input names used by the accessors, this interface also declares XMLTreeData and
	 * FileTreeData, which have no accessor here.
	 */
	public interface BuilderStaticValues
	{
		// Builder defId
		public static final String BuilderDefId = "com.valvatia.builders.webapp.TreeViewBuilder";

		public static final String Name = "Name";
		public static final String PageLocation = "PageLocation";

		/**
		 * DataType takes one of two values, xml or file, stored as a string by setDataType.
		 */
		public static final String DataType = "DataType";
		// DataType values.
		public static final String DTVAL_xml = "xml";
		public static final String DTVAL_file = "file";

		public static final String TreeData = "TreeData";
		/**
		 * Tree data is read and written only through the TreeData accessors; no getter or setter
		 * in this class uses XMLTreeData or FileTreeData.
		 */
		public static final String XMLTreeData = "XMLTreeData";
		public static final String FileTreeData = "FileTreeData";
		public static final String ShowRoot = "ShowRoot";
		public static final String Multiple = "Multiple";
		public static final String DisplayStyle = "DisplayStyle";
		// DisplayStyle values.
		public static final String DSVAL_auto = "auto";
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
		 * The three image inputs are plain strings, stored and returned as given.
		 */
		public static final String ExpandedFolderImage = "ExpandedFolderImage";
		public static final String CollapsedFolderImage = "CollapsedFolderImage";
		public static final String LeafImage = "LeafImage";
		public static final String FireEvents = "FireEvents";
		public static final String LeafViewPageName = "LeafViewPageName";
		public static final String NodeViewPageName = "NodeViewPageName";
		public static final String LoopVariableName = "LoopVariableName";
		public static final String EnableMain = "EnableMain";
		public static final String InitPageLocation = "InitPageLocation";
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

	public String getDataType()
	{
		return builderInputs.getString( "DataType", null );
	}

	public void setDataType( String value )
	{
		setStringInput( "DataType", value );
	}

	public String getTreeData()
	{
		// TreeData is a string whatever DataType is set to; this getter does not consult DataType.
		return builderInputs.getString( "TreeData", null );
	}

	public void setTreeData( String value )
	{
		setStringInput( "TreeData", value );
	}

	public boolean getShowRoot()
	{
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

	public String getExpandedFolderImage()
	{
		return builderInputs.getString( "ExpandedFolderImage", null );
	}

	public void setExpandedFolderImage( String value )
	{
		setStringInput( "ExpandedFolderImage", value );
	}

	public String getCollapsedFolderImage()
	{
		return builderInputs.getString( "CollapsedFolderImage", null );
	}

	public void setCollapsedFolderImage( String value )
	{
		setStringInput( "CollapsedFolderImage", value );
	}

	public String getLeafImage()
	{
		return builderInputs.getString( "LeafImage", null );
	}

	public void setLeafImage( String value )
	{
		setStringInput( "LeafImage", value );
	}

	public boolean getFireEvents()
	{
		// FireEvents, like the other boolean inputs here, passes false as the fallback argument.
		return builderInputs.getBoolean( "FireEvents", false );
	}

	public void setFireEvents( boolean value )
	{
		setBooleanInput( "FireEvents", value );
	}

	public String getLeafViewPageName()
	{
		return builderInputs.getString( "LeafViewPageName", null );
	}

	public void setLeafViewPageName( String value )
	{
		setStringInput( "LeafViewPageName", value );
	}

	public String getNodeViewPageName()
	{
		return builderInputs.getString( "NodeViewPageName", null );
	}

	public void setNodeViewPageName( String value )
	{
		setStringInput( "NodeViewPageName", value );
	}

	public String getLoopVariableName()
	{
		return builderInputs.getString( "LoopVariableName", null );
	}

	public void setLoopVariableName( String value )
	{
		setStringInput( "LoopVariableName", value );
	}

	public boolean getEnableMain()
	{
		return builderInputs.getBoolean( "EnableMain", false );
	}

	public void setEnableMain( boolean value )
	{
		setBooleanInput( "EnableMain", value );
	}

	public Object getInitPageLocation()
	{
		// InitPageLocation, like PageLocation, is an untyped Object, read with getObject and
		// stored with setObjectInput.
		return builderInputs.getObject( "InitPageLocation", null );
	}

	public void setInitPageLocation( Object value )
	{
		setObjectInput( "InitPageLocation", value );
	}

	public TreeView( BuilderCall parent,  GenContext gc )
	{
		// The literal matches BuilderStaticValues.BuilderDefId and must stay equal to it.
		super( parent, gc, "com.valvatia.builders.webapp.TreeViewBuilder" ) ;
		// Empty array: no input name is registered as required.
		setRequiredInputNames( new String[] {  } );
	}
}
