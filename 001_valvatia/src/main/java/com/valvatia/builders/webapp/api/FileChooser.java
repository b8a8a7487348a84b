/*
 * Wraps the inputs of the builder named by BuilderDefId as typed get and set pairs over the
 * inherited builderInputs store. Most inputs are strings read with a null default. ShowRoot is a
 * boolean with a false default, PageLocation a plain Object, and HTMLAttributes an IXml. Each
 * setter writes the same key its getter reads, through the inherited helper for that type. The
 * class holds no state beyond what the superclass keeps.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class FileChooser extends BaseBuilderAPI {

	/**
	 * Each key constant's value equals its identifier. The SSVAL_ constants are choice strings,
	 * not keys.
	 */
	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.FileChooserBuilder";
		public static final String Name = "Name";
		public static final String PageLocation = "PageLocation";
		public static final String StartingDirectory = "StartingDirectory";
		public static final String Filter = "Filter";
		public static final String SelectedValue = "SelectedValue";
		/**
		 * Depth and TimeOut are kept as strings. Nothing in this class parses them as numbers, so
		 * a malformed value is stored and returned unchanged.
		 */
		public static final String Depth = "Depth";
		public static final String TimeOut = "TimeOut";
		public static final String ShowRoot = "ShowRoot";
		public static final String SelectionStyle = "SelectionStyle";
		/**
		 * The three SSVAL_ strings, in lower case, are the listed choices for SelectionStyle.
		 * setSelectionStyle stores any string without comparing it to them.
		 */
		public static final String SSVAL_all = "all";
		public static final String SSVAL_leaf = "leaf";
		public static final String SSVAL_none = "none";
		public static final String HTMLAttributes = "HTMLAttributes";
		public static final String Indent = "Indent";
		public static final String ClosedImage = "ClosedImage";
		public static final String OpenImage = "OpenImage";
		public static final String LeafImage = "LeafImage";
		public static final String SelectedImage = "SelectedImage";
		public static final String Width = "Width";
		public static final String Height = "Height";
	}

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String val) {
		setStringInput(BuilderStaticValues.Name, val);
	}

	/**
	 * PageLocation is held as a plain Object through getObject and setObjectInput, not as a
	 * string.
	 */
	public Object getPageLocation() {
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}
	public void setPageLocation(Object val) {
		setObjectInput(BuilderStaticValues.PageLocation, val);
	}

	public String getStartingDirectory() {
		return builderInputs.getString(BuilderStaticValues.StartingDirectory, null);
	}
	public void setStartingDirectory(String val) {
		setStringInput(BuilderStaticValues.StartingDirectory, val);
	}

	public String getFilter() {
		return builderInputs.getString(BuilderStaticValues.Filter, null);
	}
	public void setFilter(String val) {
		setStringInput(BuilderStaticValues.Filter, val);
	}

	public String getSelectedValue() {
		return builderInputs.getString(BuilderStaticValues.SelectedValue, null);
	}
	public void setSelectedValue(String val) {
		setStringInput(BuilderStaticValues.SelectedValue, val);
	}

	public String getDepth() {
		return builderInputs.getString(BuilderStaticValues.Depth, null);
	}
	public void setDepth(String val) {
		setStringInput(BuilderStaticValues.Depth, val);
	}

	public String getTimeOut() {
		return builderInputs.getString(BuilderStaticValues.TimeOut, null);
	}
	public void setTimeOut(String val) {
		setStringInput(BuilderStaticValues.TimeOut, val);
	}

	public boolean getShowRoot() {
		return builderInputs.getBoolean(BuilderStaticValues.ShowRoot, false);
	}
	public void setShowRoot(boolean val) {
		setBooleanInput(BuilderStaticValues.ShowRoot, val);
	}

	public String getSelectionStyle() {
		return builderInputs.getString(BuilderStaticValues.SelectionStyle, null);
	}
	public void setSelectionStyle(String val) {
		setStringInput(BuilderStaticValues.SelectionStyle, val);
	}

	/**
	 * HTMLAttributes is an IXml value, read with getXml and a null default and written through
	 * setXmlInput.
	 */
	public IXml getHTMLAttributes() {
		return builderInputs.getXml(BuilderStaticValues.HTMLAttributes, null);
	}
	public void setHTMLAttributes(IXml val) {
		setXmlInput(BuilderStaticValues.HTMLAttributes, val);
	}

	public String getIndent() {
		return builderInputs.getString(BuilderStaticValues.Indent, null);
	}
	public void setIndent(String val) {
		setStringInput(BuilderStaticValues.Indent, val);
	}

	/**
	 * ClosedImage, OpenImage, LeafImage and SelectedImage are four independent string keys.
	 * Setting one does not fill in the others.
	 */
	public String getClosedImage() {
		return builderInputs.getString(BuilderStaticValues.ClosedImage, null);
	}
	public void setClosedImage(String val) {
		setStringInput(BuilderStaticValues.ClosedImage, val);
	}

	public String getOpenImage() {
		return builderInputs.getString(BuilderStaticValues.OpenImage, null);
	}
	public void setOpenImage(String val) {
		setStringInput(BuilderStaticValues.OpenImage, val);
	}

	public String getLeafImage() {
		return builderInputs.getString(BuilderStaticValues.LeafImage, null);
	}
	public void setLeafImage(String val) {
		setStringInput(BuilderStaticValues.LeafImage, val);
	}

	public String getSelectedImage() {
		return builderInputs.getString(BuilderStaticValues.SelectedImage, null);
	}
	public void setSelectedImage(String val) {
		setStringInput(BuilderStaticValues.SelectedImage, val);
	}

	/**
	 * Width and Height, like Indent, are plain strings. Any unit or number format inside them
	 * passes through untouched.
	 */
	public String getWidth() {
		return builderInputs.getString(BuilderStaticValues.Width, null);
	}
	public void setWidth(String val) {
		setStringInput(BuilderStaticValues.Width, val);
	}

	public String getHeight() {
		return builderInputs.getString(BuilderStaticValues.Height, null);
	}
	public void setHeight(String val) {
		setStringInput(BuilderStaticValues.Height, val);
	}

	/**
	 * The superclass constructor runs first with this builder's id, then the required-input list
	 * is registered as an empty array.
	 */
	public FileChooser(BuilderCall bc, GenContext gc) {
		super(bc, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {
			});
	}
}
