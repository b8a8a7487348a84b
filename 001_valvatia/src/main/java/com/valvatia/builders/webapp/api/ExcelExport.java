/*
 * Exposes the inputs of the builder named by BuilderDefId as typed get and set pairs over the
 * inherited builderInputs store. Each getter reads one key from BuilderStaticValues, and each
 * setter writes that same key through the inherited set*Input helper for its type. The class keeps
 * no fields of its own: the BuilderCall and GenContext go straight to the superclass, and all
 * values live in builderInputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class ExcelExport extends BaseBuilderAPI {

	/**
	 * Holds the builder id, the input key names and the listed choice strings. Each key constant's
	 * value is identical to its own identifier, so the constant name is also the stored key.
	 */
	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.ExcelExportBuilder";
		public static final String Name = "Name";
		public static final String ExportFileName = "ExportFileName";
		public static final String DataProviderType = "DataProviderType";
		/**
		 * DPTVAL_ and ABCVAL_ constants are choice strings, not keys, and no accessor here reads
		 * them. By their prefixes they pair with DataProviderType and AddButtonControl, whose
		 * setters store any string without checking it against these values.
		 */
		public static final String DPTVAL_PageElement = "PageElement";
		public static final String DPTVAL_IndirectReference = "IndirectReference";
		public static final String PageSourceData = "PageSourceData";
		public static final String PageElementSourceData = "PageElementSourceData";
		public static final String IndirectSourceData = "IndirectSourceData";
		public static final String AddButtonControl = "AddButtonControl";
		public static final String ABCVAL_ImageButton = "ImageButton";
		public static final String ABCVAL_Button = "Button";
		public static final String ABCVAL_Link = "Link";
		public static final String ButtonLocation = "ButtonLocation";
		public static final String ButtonLabel = "ButtonLabel";
		public static final String ButtonImage = "ButtonImage";
		public static final String ImageAltText = "ImageAltText";
		public static final String TableElementNames = "TableElementNames";
	}

	public String getName() {
		// Null is passed as the default argument; every string getter in the class does the same.
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String val) {
		setStringInput(BuilderStaticValues.Name, val);
	}

	public String getExportFileName() {
		return builderInputs.getString(BuilderStaticValues.ExportFileName, null);
	}
	public void setExportFileName(String val) {
		setStringInput(BuilderStaticValues.ExportFileName, val);
	}

	public String getDataProviderType() {
		return builderInputs.getString(BuilderStaticValues.DataProviderType, null);
	}
	public void setDataProviderType(String val) {
		setStringInput(BuilderStaticValues.DataProviderType, val);
	}

	public String getPageSourceData() {
		return builderInputs.getString(BuilderStaticValues.PageSourceData, null);
	}
	public void setPageSourceData(String val) {
		setStringInput(BuilderStaticValues.PageSourceData, val);
	}

	public String getPageElementSourceData() {
		return builderInputs.getString(BuilderStaticValues.PageElementSourceData, null);
	}
	public void setPageElementSourceData(String val) {
		setStringInput(BuilderStaticValues.PageElementSourceData, val);
	}

	public String getIndirectSourceData() {
		return builderInputs.getString(BuilderStaticValues.IndirectSourceData, null);
	}
	public void setIndirectSourceData(String val) {
		setStringInput(BuilderStaticValues.IndirectSourceData, val);
	}

	public String getAddButtonControl() {
		return builderInputs.getString(BuilderStaticValues.AddButtonControl, null);
	}
	public void setAddButtonControl(String val) {
		setStringInput(BuilderStaticValues.AddButtonControl, val);
	}

	/**
	 * ButtonLocation is the only input here held as a plain Object, read with getObject and
	 * written with setObjectInput. The other inputs go through the string calls.
	 */
	public Object getButtonLocation() {
		return builderInputs.getObject(BuilderStaticValues.ButtonLocation, null);
	}
	public void setButtonLocation(Object val) {
		setObjectInput(BuilderStaticValues.ButtonLocation, val);
	}

	public String getButtonLabel() {
		return builderInputs.getString(BuilderStaticValues.ButtonLabel, null);
	}
	public void setButtonLabel(String val) {
		setStringInput(BuilderStaticValues.ButtonLabel, val);
	}

	public String getButtonImage() {
		return builderInputs.getString(BuilderStaticValues.ButtonImage, null);
	}
	public void setButtonImage(String val) {
		setStringInput(BuilderStaticValues.ButtonImage, val);
	}

	public String getImageAltText() {
		return builderInputs.getString(BuilderStaticValues.ImageAltText, null);
	}
	public void setImageAltText(String val) {
		setStringInput(BuilderStaticValues.ImageAltText, val);
	}

	/**
	 * TableElementNames is stored and returned as a single string; nothing in this class splits it
	 * into separate names.
	 */
	public String getTableElementNames() {
		return builderInputs.getString(BuilderStaticValues.TableElementNames, null);
	}
	public void setTableElementNames(String val) {
		setStringInput(BuilderStaticValues.TableElementNames, val);
	}

	/**
	 * The superclass constructor must run first, as Java requires, and it receives this builder's
	 * id. Only after that are the required inputs registered.
	 */
	public ExcelExport(BuilderCall bc, GenContext gc) {
		super(bc, gc, BuilderStaticValues.BuilderDefId);
		// The array is empty, so no input name is handed over here.
		setRequiredInputNames(new String[] {
			});
	}
}
