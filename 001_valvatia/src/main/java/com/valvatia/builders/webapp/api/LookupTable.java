/*
 * Wraps a call to com.valvatia.builders.webapp.LookupTableBuilder and gives typed access to the
 * subset of its inputs for which this class has accessors. Getters read builderInputs by a key
 * from BuilderStaticValues, and setters write through the inherited setStringInput,
 * setBooleanInput or setXmlInput, so each pair shares one key. Most inputs are Strings;
 * AddBlankSelection is a boolean and AdditionalLabelsValues is an IXml value. BuilderStaticValues
 * also defines input keys and value strings that no accessor here touches.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class LookupTable extends BaseBuilderAPI {

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String value) {
		setStringInput(BuilderStaticValues.Name, value);
	}
	
	/**
	 * DataType is stored as a plain String; the three DTVAL_ constants hold strings named for it,
	 * but nothing in this class restricts the input to them.
	 */
	public String getDataType() {
		return builderInputs.getString(BuilderStaticValues.DataType, null);
	}
	public void setDataType(String value) {
		setStringInput(BuilderStaticValues.DataType, value);
	}
	
	/**
	 * SqlDataSource is the only key from the FetchDataSourceNames to ExplorerSuggestion block in
	 * BuilderStaticValues that has an accessor here.
	 */
	public String getSqlDataSource() {
		return builderInputs.getString(BuilderStaticValues.SqlDataSource, null);
	}
	public void setSqlDataSource(String value) {
		setStringInput(BuilderStaticValues.SqlDataSource, value);
	}
	
	public String getSqlStatement() {
		return builderInputs.getString(BuilderStaticValues.SqlStatement, null);
	}
	public void setSqlStatement(String value) {
		setStringInput(BuilderStaticValues.SqlStatement, value);
	}
	
	/**
	 * XmlData and NewXmlData are distinct keys with separate accessors. Their key strings equal
	 * DTVAL_XmlData and DTVAL_NewXmlData, so comparing by value alone cannot tell an input key
	 * from a DataType value.
	 */
	public String getXmlData() {
		return builderInputs.getString(BuilderStaticValues.XmlData, null);
	}
	public void setXmlData(String value) {
		setStringInput(BuilderStaticValues.XmlData, value);
	}
	
	public String getNewXmlData() {
		return builderInputs.getString(BuilderStaticValues.NewXmlData, null);
	}
	public void setNewXmlData(String value) {
		setStringInput(BuilderStaticValues.NewXmlData, value);
	}
	
	public String getVariableType() {
		return builderInputs.getString(BuilderStaticValues.VariableType, null);
	}
	public void setVariableType(String value) {
		setStringInput(BuilderStaticValues.VariableType, value);
	}
	
	public String getValueSet() {
		return builderInputs.getString(BuilderStaticValues.ValueSet, null);
	}
	public void setValueSet(String value) {
		setStringInput(BuilderStaticValues.ValueSet, value);
	}
	
	public String getValueElementName() {
		return builderInputs.getString(BuilderStaticValues.ValueElementName, null);
	}
	public void setValueElementName(String value) {
		setStringInput(BuilderStaticValues.ValueElementName, value);
	}
	
	public String getLabelElementName() {
		return builderInputs.getString(BuilderStaticValues.LabelElementName, null);
	}
	public void setLabelElementName(String value) {
		setStringInput(BuilderStaticValues.LabelElementName, value);
	}
	
	/**
	 * Concurrency and ScrollType are Strings; the setters do not enforce the two ConcurrencyVAL_
	 * strings or the three STVAL_ strings.
	 */
	public String getConcurrency() {
		return builderInputs.getString(BuilderStaticValues.Concurrency, null);
	}
	public void setConcurrency(String value) {
		setStringInput(BuilderStaticValues.Concurrency, value);
	}
	
	public String getScrollType() {
		return builderInputs.getString(BuilderStaticValues.ScrollType, null);
	}
	public void setScrollType(String value) {
		setStringInput(BuilderStaticValues.ScrollType, value);
	}
	
	/**
	 * RefreshInterval is kept as a String, not a number, and no parsing or range check happens in
	 * this class.
	 */
	public String getRefreshInterval() {
		return builderInputs.getString(BuilderStaticValues.RefreshInterval, null);
	}
	public void setRefreshInterval(String value) {
		setStringInput(BuilderStaticValues.RefreshInterval, value);
	}
	
	/**
	 * GDFVAL_XmlData, DTVAL_XmlData and the XmlData key all hold the string "XmlData", so these
	 * three constants share one value but serve different inputs.
	 */
	public String getGetDataFrom() {
		return builderInputs.getString(BuilderStaticValues.GetDataFrom, null);
	}
	public void setGetDataFrom(String value) {
		setStringInput(BuilderStaticValues.GetDataFrom, value);
	}
	
	/**
	 * Passes false as the second argument to getBoolean.
	 */
	public boolean getAddBlankSelection() {
		return builderInputs.getBoolean(BuilderStaticValues.AddBlankSelection, false);
	}
	public void setAddBlankSelection(boolean value) {
		setBooleanInput(BuilderStaticValues.AddBlankSelection, value);
	}
	
	/**
	 * AdditionalLabelsValues is the only IXml-typed input here. The ALVVAL_ constants share its
	 * prefix, and ALVVAL_CollisionResolution_ nests two more strings under CollisionResolution.
	 */
	public IXml getAdditionalLabelsValues() {
		return builderInputs.getXml(BuilderStaticValues.AdditionalLabelsValues, null);
	}
	public void setAdditionalLabelsValues(IXml value) {
		setXmlInput(BuilderStaticValues.AdditionalLabelsValues, value);
	}
	
	/**
	 * AdditionalXmlData is a String input, separate from the IXml-typed AdditionalLabelsValues
	 * above, and the two go through different base methods (getString and setStringInput versus
	 * getXml and setXmlInput).
	 */
	public String getAdditionalXmlData() {
		return builderInputs.getString(BuilderStaticValues.AdditionalXmlData, null);
	}
	public void setAdditionalXmlData(String value) {
		setStringInput(BuilderStaticValues.AdditionalXmlData, value);
	}
	
	/**
	 * TablePosition is an unchecked String, and TPVAL_InFront and TPVAL_InBack are the two value
	 * strings defined for it.
	 */
	public String getTablePosition() {
		return builderInputs.getString(BuilderStaticValues.TablePosition, null);
	}
	public void setTablePosition(String value) {
		setStringInput(BuilderStaticValues.TablePosition, value);
	}
	
	public String getParentElementName() {
		return builderInputs.getString(BuilderStaticValues.ParentElementName, null);
	}
	public void setParentElementName(String value) {
		setStringInput(BuilderStaticValues.ParentElementName, value);
	}
	
	/**
	 * LabelValueFilterMode is stored as a String, and LVFMVAL_None and LVFMVAL_LabelValue are its
	 * named value strings.
	 */
	public String getLabelValueFilterMode() {
		return builderInputs.getString(BuilderStaticValues.LabelValueFilterMode, null);
	}
	public void setLabelValueFilterMode(String value) {
		setStringInput(BuilderStaticValues.LabelValueFilterMode, value);
	}
	
	/**
	 * Each input key here equals its field name. The constants carrying DTVAL_, VTVAL_, STVAL_,
	 * GDFVAL_, ALVVAL_, TPVAL_, LVFMVAL_ or ConcurrencyVAL_ prefixes are value strings rather than
	 * keys.
	 */
	public interface BuilderStaticValues {
		public final static java.lang.String BuilderDefId = "com.valvatia.builders.webapp.LookupTableBuilder";
		
		// Inputs
		public final static java.lang.String Name = "Name";
		public final static java.lang.String DataType = "DataType";
		public final static java.lang.String DTVAL_DatabaseQuery = "DatabaseQuery";
		public final static java.lang.String DTVAL_XmlData = "XmlData";
		public final static java.lang.String DTVAL_NewXmlData = "NewXmlData";
		/**
		 * No accessor in this class reads or writes this key, or any key from CatalogPattern
		 * through ExplorerSuggestion below except SqlDataSource.
		 */
		public final static java.lang.String FetchDataSourceNames = "FetchDataSourceNames";
		public final static java.lang.String SqlDataSource = "SqlDataSource";
		public final static java.lang.String CatalogPattern = "CatalogPattern";
		public final static java.lang.String SchemaPattern = "SchemaPattern";
		public final static java.lang.String EntityPattern = "EntityPattern";
		public final static java.lang.String FetchEntityNames = "FetchEntityNames";
		public final static java.lang.String EntityName = "EntityName";
		public final static java.lang.String ValueColumn = "ValueColumn";
		public final static java.lang.String LabelColumn = "LabelColumn";
		public final static java.lang.String GenerateSampleSql = "GenerateSampleSql";
		public final static java.lang.String SampleSql = "SampleSql";
		public final static java.lang.String ApplySampleSql = "ApplySampleSql";
		public final static java.lang.String ExplorerSuggestion = "ExplorerSuggestion";
		public final static java.lang.String SqlStatement = "SqlStatement";
		public final static java.lang.String XmlData = "XmlData";
		public final static java.lang.String NewXmlData = "NewXmlData";
		public final static java.lang.String VariableType = "VariableType";
		/**
		 * The VTVAL_ strings are the named values for VariableType, which setVariableType stores
		 * as an unchecked String.
		 */
		public final static java.lang.String VTVAL_ValueTagLabelTag = "ValueTagLabelTag";
		public final static java.lang.String VTVAL_ResourceBundle = "ResourceBundle";
		public final static java.lang.String ValueSet = "ValueSet";
		public final static java.lang.String ValueElementName = "ValueElementName";
		public final static java.lang.String LabelElementName = "LabelElementName";
		public final static java.lang.String Concurrency = "Concurrency";
		public final static java.lang.String ConcurrencyVAL_ReadOnly = "ReadOnly";
		public final static java.lang.String ConcurrencyVAL_Updatable = "Updatable";
		public final static java.lang.String ScrollType = "ScrollType";
		public final static java.lang.String STVAL_Forward = "Forward";
		public final static java.lang.String STVAL_Insensitive = "Insensitive";
		public final static java.lang.String STVAL_Sensitive = "Sensitive";
		public final static java.lang.String RefreshInterval = "RefreshInterval";
		public final static java.lang.String GetDataFrom = "GetDataFrom";
		public final static java.lang.String GDFVAL_BuilderInput = "BuilderInput";
		public final static java.lang.String GDFVAL_XmlData = "XmlData";
		public final static java.lang.String AddBlankSelection = "AddBlankSelection";
		public final static java.lang.String AdditionalLabelsValues = "AdditionalLabelsValues";
		public final static java.lang.String ALVVAL_Value = "Value";
		public final static java.lang.String ALVVAL_Label = "Label";
		public final static java.lang.String ALVVAL_CollisionResolution = "CollisionResolution";
		public final static java.lang.String ALVVAL_CollisionResolution_UseOriginalValue = "UseOriginalValue";
		public final static java.lang.String ALVVAL_CollisionResolution_UseThisValue = "UseThisValue";
		public final static java.lang.String AdditionalXmlData = "AdditionalXmlData";
		public final static java.lang.String TablePosition = "TablePosition";
		public final static java.lang.String TPVAL_InFront = "InFront";
		public final static java.lang.String TPVAL_InBack = "InBack";
		public final static java.lang.String ParentElementName = "ParentElementName";
		/**
		 * No accessor in this class reads or writes these five keys.
		 */
		public final static java.lang.String SqlDataSourceValues = "SqlDataSourceValues";
		public final static java.lang.String NameLabels = "NameLabels";
		public final static java.lang.String NameValues = "NameValues";
		public final static java.lang.String ValueColumnValues = "ValueColumnValues";
		public final static java.lang.String LabelColumnValues = "LabelColumnValues";
		public final static java.lang.String LabelValueFilterMode = "LabelValueFilterMode";
		public final static java.lang.String LVFMVAL_None = "None";
		public final static java.lang.String LVFMVAL_LabelValue = "LabelValue";
	}

	public LookupTable(BuilderCall parent, GenContext gc) {
		super(parent, gc, "com.valvatia.builders.webapp.LookupTableBuilder");
		// The array is empty, so this class declares no input of the builder as required,
		// including DataType.
		setRequiredInputNames(new String[]{
		});
	}
}
