/*
 * Exposes the inputs of the chart builder definition named by BuilderDefId as typed Java getters
 * and setters, so generation code can configure a builder call without handling raw input names.
 * Every getter reads the inherited builderInputs by a key from the nested BuilderStaticValues
 * interface, and every setter writes through the matching inherited set…Input method under that
 * same key. The constructor binds the wrapper to a parent BuilderCall and GenContext and names the
 * builder definition it stands for. The nested interface holds the input keys and, indented
 * beneath some keys, the string values those inputs are meant to take.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Declares no fields of its own: getters read only the inherited builderInputs and setters only
 * call inherited methods, so the shared key constant is the sole link between a getter and its
 * setter.
 */
public class WebCharts extends BaseBuilderAPI {

	public WebCharts(BuilderCall parent, GenContext gc) {
		// Hands the base class the definition id from BuilderStaticValues together with the
		// caller's parent BuilderCall and GenContext; that id is the only thing here naming which
		// builder these inputs belong to.
		super(parent, gc, BuilderStaticValues.BuilderDefId);		
		// An empty array declares no input as required, so a caller may set any subset of the
		// accessors below, including none.
		setRequiredInputNames(new String[] {});
	}
	
	// Accessors
	
	
	public String getName() {
		// Each String getter follows this pattern: look up the key in builderInputs and pass null
		// as the fallback argument, so code reading an input that was never set should be ready
		// for null.
		return this.builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String value) {
		// Each setter writes under the same constant its getter reads; keeping the two keys
		// identical is what lets a value passed to setName come back from getName.
		setStringInput(BuilderStaticValues.Name, value);
	}

	public Object getPageLocation() {
		// Page location is kept as a plain Object rather than a string, read with getObject and
		// written with setObjectInput, so its type is whatever the caller stored.
		return this.builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}
	public void setPageLocation(Object value) {
		setObjectInput(BuilderStaticValues.PageLocation, value);
	}

	public String getChartType() {
		// Meant to hold one of the CTVAL values such as "bar" or "pie"; neither this getter nor
		// its setter checks the string against that list.
		return this.builderInputs.getString(BuilderStaticValues.ChartType, null);
	}
	public void setChartType(String value) {
		setStringInput(BuilderStaticValues.ChartType, value);
	}

	public boolean getCustomStyle() {
		// Boolean getters pass false as the fallback argument, so an unset CustomStyle is read
		// with false as its default.
		return this.builderInputs.getBoolean(BuilderStaticValues.CustomStyle, false);
	}
	public void setCustomStyle(boolean value) {
		setBooleanInput(BuilderStaticValues.CustomStyle, value);
	}

	public String getChartStyle() {
		return this.builderInputs.getString(BuilderStaticValues.ChartStyle, null);
	}
	public void setChartStyle(String value) {
		setStringInput(BuilderStaticValues.ChartStyle, value);
	}

	public String getChartData() {
		return this.builderInputs.getString(BuilderStaticValues.ChartData, null);
	}
	public void setChartData(String value) {
		setStringInput(BuilderStaticValues.ChartData, value);
	}

	public String getDialUpperLimit() {
		// Dial limit and value are stored as text, not numbers: setDialUpperLimit("100") keeps the
		// string "100", and any numeric parsing is left to whatever consumes the input.
		return this.builderInputs.getString(BuilderStaticValues.DialUpperLimit, null);
	}
	public void setDialUpperLimit(String value) {
		setStringInput(BuilderStaticValues.DialUpperLimit, value);
	}

	public String getDialValue() {
		return this.builderInputs.getString(BuilderStaticValues.DialValue, null);
	}
	public void setDialValue(String value) {
		setStringInput(BuilderStaticValues.DialValue, value);
	}

	public IXml getDialRanges() {
		// Dial ranges travel as an IXml structure through getXml and setXmlInput; the DRVAL
		// constants "label" and "percentage" are declared under this key in BuilderStaticValues.
		return this.builderInputs.getXml(BuilderStaticValues.DialRanges, null);
	}
	public void setDialRanges(IXml value) {
		setXmlInput(BuilderStaticValues.DialRanges, value);
	}

	public String getDataSourceFormat() {
		// Takes one of the DSFVAL values, "rowsetrow" or "none", as a plain string.
		return this.builderInputs.getString(BuilderStaticValues.DataSourceFormat, null);
	}
	public void setDataSourceFormat(String value) {
		setStringInput(BuilderStaticValues.DataSourceFormat, value);
	}

	public String getXAxisTag() {
		return this.builderInputs.getString(BuilderStaticValues.XAxisTag, null);
	}
	public void setXAxisTag(String value) {
		setStringInput(BuilderStaticValues.XAxisTag, value);
	}

	public String getColumnListType() {
		// ColumnListType picks among the CLTVAL values "all", "include" and "exclude", while
		// ColumnList carries the column entries as IXml; they are separate inputs, so setting one
		// leaves the other as it was.
		return this.builderInputs.getString(BuilderStaticValues.ColumnListType, null);
	}
	public void setColumnListType(String value) {
		setStringInput(BuilderStaticValues.ColumnListType, value);
	}

	public IXml getColumnList() {
		return this.builderInputs.getXml(BuilderStaticValues.ColumnList, null);
	}
	public void setColumnList(IXml value) {
		setXmlInput(BuilderStaticValues.ColumnList, value);
	}

	public boolean getExcludeBadColumns() {
		return this.builderInputs.getBoolean(BuilderStaticValues.ExcludeBadColumns, false);
	}
	public void setExcludeBadColumns(boolean value) {
		setBooleanInput(BuilderStaticValues.ExcludeBadColumns, value);
	}

	public String getLocalizedResource() {
		return this.builderInputs.getString(BuilderStaticValues.LocalizedResource, null);
	}
	public void setLocalizedResource(String value) {
		setStringInput(BuilderStaticValues.LocalizedResource, value);
	}

	public String getLocalizedPrefix() {
		return this.builderInputs.getString(BuilderStaticValues.LocalizedPrefix, null);
	}
	public void setLocalizedPrefix(String value) {
		setStringInput(BuilderStaticValues.LocalizedPrefix, value);
	}

	public boolean getLogData() {
		return this.builderInputs.getBoolean(BuilderStaticValues.LogData, false);
	}
	public void setLogData(boolean value) {
		setBooleanInput(BuilderStaticValues.LogData, value);
	}

	public String getChartTitle() {
		return this.builderInputs.getString(BuilderStaticValues.ChartTitle, null);
	}
	public void setChartTitle(String value) {
		setStringInput(BuilderStaticValues.ChartTitle, value);
	}

	public String getImageType() {
		return this.builderInputs.getString(BuilderStaticValues.ImageType, null);
	}
	public void setImageType(String value) {
		setStringInput(BuilderStaticValues.ImageType, value);
	}

	public String getChartWidth() {
		return this.builderInputs.getString(BuilderStaticValues.ChartWidth, null);
	}
	public void setChartWidth(String value) {
		setStringInput(BuilderStaticValues.ChartWidth, value);
	}

	public String getChartHeight() {
		return this.builderInputs.getString(BuilderStaticValues.ChartHeight, null);
	}
	public void setChartHeight(String value) {
		setStringInput(BuilderStaticValues.ChartHeight, value);
	}

	public String getIs3D() {
		// Is3D is a string rather than a boolean because it takes three IDVAL values, "style",
		// "true" and "false"; HasLegend and LabelMultiline follow the same three-way pattern.
		return this.builderInputs.getString(BuilderStaticValues.Is3D, null);
	}
	public void setIs3D(String value) {
		setStringInput(BuilderStaticValues.Is3D, value);
	}

	public String getHasLegend() {
		return this.builderInputs.getString(BuilderStaticValues.HasLegend, null);
	}
	public void setHasLegend(String value) {
		setStringInput(BuilderStaticValues.HasLegend, value);
	}

	public String getPopup() {
		// Popup takes one of the PopupVAL values: "chart", "mouseover", "mousedown" or "disabled".
		return this.builderInputs.getString(BuilderStaticValues.Popup, null);
	}
	public void setPopup(String value) {
		setStringInput(BuilderStaticValues.Popup, value);
	}

	public boolean getHasAction() {
		// HasAction is a boolean, but the action itself is spread over ActionType, Action,
		// ActionInputs, JavaScriptAction and WebAppAction, each stored as its own string input.
		return this.builderInputs.getBoolean(BuilderStaticValues.HasAction, false);
	}
	public void setHasAction(boolean value) {
		setBooleanInput(BuilderStaticValues.HasAction, value);
	}

	public String getActionType() {
		// ActionType holds an ATVAL value, "action" or "JavaScript", with the capitalisation shown
		// in those constants.
		return this.builderInputs.getString(BuilderStaticValues.ActionType, null);
	}
	public void setActionType(String value) {
		setStringInput(BuilderStaticValues.ActionType, value);
	}

	public String getAction() {
		return this.builderInputs.getString(BuilderStaticValues.Action, null);
	}
	public void setAction(String value) {
		setStringInput(BuilderStaticValues.Action, value);
	}

	public String getActionInputs() {
		return this.builderInputs.getString(BuilderStaticValues.ActionInputs, null);
	}
	public void setActionInputs(String value) {
		setStringInput(BuilderStaticValues.ActionInputs, value);
	}

	public boolean getEarlyArgumentEvaluation() {
		return this.builderInputs.getBoolean(BuilderStaticValues.EarlyArgumentEvaluation, false);
	}
	public void setEarlyArgumentEvaluation(boolean value) {
		setBooleanInput(BuilderStaticValues.EarlyArgumentEvaluation, value);
	}

	public String getJavaScriptAction() {
		return this.builderInputs.getString(BuilderStaticValues.JavaScriptAction, null);
	}
	public void setJavaScriptAction(String value) {
		setStringInput(BuilderStaticValues.JavaScriptAction, value);
	}

	public String getWebAppAction() {
		return this.builderInputs.getString(BuilderStaticValues.WebAppAction, null);
	}
	public void setWebAppAction(String value) {
		setStringInput(BuilderStaticValues.WebAppAction, value);
	}

	public IXml getAxisTable() {
		return this.builderInputs.getXml(BuilderStaticValues.AxisTable, null);
	}
	public void setAxisTable(IXml value) {
		setXmlInput(BuilderStaticValues.AxisTable, value);
	}

	public String getLabelPlacement() {
		// LabelPlacement, LabelStyle, LabelMultiline and LabelDecoration each offer a "style"
		// value alongside their explicit choices, and all four are plain strings that these
		// setters store without validation.
		return this.builderInputs.getString(BuilderStaticValues.LabelPlacement, null);
	}
	public void setLabelPlacement(String value) {
		setStringInput(BuilderStaticValues.LabelPlacement, value);
	}

	public String getLabelStyle() {
		return this.builderInputs.getString(BuilderStaticValues.LabelStyle, null);
	}
	public void setLabelStyle(String value) {
		setStringInput(BuilderStaticValues.LabelStyle, value);
	}

	public String getLabelPattern() {
		// LabelPattern is stored independently of LabelStyle, whose LSVAL values include
		// "pattern".
		return this.builderInputs.getString(BuilderStaticValues.LabelPattern, null);
	}
	public void setLabelPattern(String value) {
		setStringInput(BuilderStaticValues.LabelPattern, value);
	}

	public String getLabelMultiline() {
		return this.builderInputs.getString(BuilderStaticValues.LabelMultiline, null);
	}
	public void setLabelMultiline(String value) {
		setStringInput(BuilderStaticValues.LabelMultiline, value);
	}

	public String getLabelDecoration() {
		return this.builderInputs.getString(BuilderStaticValues.LabelDecoration, null);
	}
	public void setLabelDecoration(String value) {
		setStringInput(BuilderStaticValues.LabelDecoration, value);
	}

	public String getAdditonalProperties() {
		// The constant AdditonalProperties and its string value are spelled identically, so the
		// stored input name is exactly "AdditonalProperties"; renaming the constant alone keeps
		// the key, but changing its value changes which input is read and written.
		return this.builderInputs.getString(BuilderStaticValues.AdditonalProperties, null);
	}
	public void setAdditonalProperties(String value) {
		setStringInput(BuilderStaticValues.AdditonalProperties, value);
	}

	public String getStyleSource() {
		// StyleSource takes an SSVAL value, "file" or "variable"; StyleData and StyleVariable are
		// separate inputs stored next to it.
		return this.builderInputs.getString(BuilderStaticValues.StyleSource, null);
	}
	public void setStyleSource(String value) {
		setStringInput(BuilderStaticValues.StyleSource, value);
	}

	public String getStyleData() {
		return this.builderInputs.getString(BuilderStaticValues.StyleData, null);
	}
	public void setStyleData(String value) {
		setStringInput(BuilderStaticValues.StyleData, value);
	}

	public String getStyleVariable() {
		return this.builderInputs.getString(BuilderStaticValues.StyleVariable, null);
	}
	public void setStyleVariable(String value) {
		setStringInput(BuilderStaticValues.StyleVariable, value);
	}

	public String getColumnsToInclude() {
		// ColumnsToInclude and ColumnsToSkip are plain strings, kept apart from the ColumnList and
		// ColumnListType inputs above.
		return this.builderInputs.getString(BuilderStaticValues.ColumnsToInclude, null);
	}
	public void setColumnsToInclude(String value) {
		setStringInput(BuilderStaticValues.ColumnsToInclude, value);
	}

	public String getColumnsToSkip() {
		return this.builderInputs.getString(BuilderStaticValues.ColumnsToSkip, null);
	}
	public void setColumnsToSkip(String value) {
		setStringInput(BuilderStaticValues.ColumnsToSkip, value);
	}

	
	 // Values
	 	
	public interface BuilderStaticValues {

		/**
		 * The definition id handed to the base constructor; every other constant here is either an
		 * input key whose string value equals its own name, or an indented value for the key above
		 * it.
		 */
		public static final String BuilderDefId = "com.valvatia.builders.webapp.WebChartsBuilder"; 
	
		public static final String Name = "Name";
		
		public static final String PageLocation = "PageLocation";
		
		public static final String ChartType = "ChartType";
			/**
			 * Indented constants carry a prefix abbreviated from their key, here CTVAL for
			 * ChartType, and list the values that key is meant to hold.
			 */
			public static final String CTVAL_area = "area";
			
			public static final String CTVAL_bar = "bar";
			
			public static final String CTVAL_dial = "dial";
			
			public static final String CTVAL_line = "line";
			
			public static final String CTVAL_pyramid = "pyramid";
			
			public static final String CTVAL_pie = "pie";
			
			public static final String CTVAL_radar = "radar";
			
			public static final String CTVAL_step = "step";				
			
		public static final String CustomStyle = "CustomStyle";				
		
		public static final String ChartStyle = "ChartStyle";
		
		public static final String ChartData = "ChartData";
		
		public static final String DialUpperLimit = "DialUpperLimit";
		
		public static final String DialValue = "DialValue";
		
		public static final String DialRanges = "DialRanges";
		
			public static final String DRVAL_label = "label";
			
			public static final String DRVAL_percentage = "percentage";				
			
		public static final String DataSourceFormat = "DataSourceFormat";
			public static final String DSFVAL_rowsetrow = "rowsetrow";
			
			public static final String DSFVAL_none = "none";				
			
		public static final String XAxisTag = "XAxisTag";
		
		public static final String ColumnListType = "ColumnListType";
			public static final String CLTVAL_all = "all";
			
			public static final String CLTVAL_include = "include";
			
			public static final String CLTVAL_exclude = "exclude";				
			
		public static final String ColumnList = "ColumnList";
		
		public static final String ExcludeBadColumns = "ExcludeBadColumns";				
		
		public static final String LocalizedResource = "LocalizedResource";
		
		public static final String LocalizedPrefix = "LocalizedPrefix";
		
		public static final String LogData = "LogData";
		
		public static final String ChartTitle = "ChartTitle";
		
		public static final String ImageType = "ImageType";
			/**
			 * ImageType values are upper-case format names: "PNG", "JPG", "SWF", "SVG" and "WBMP".
			 */
			public static final String ITVAL_PNG = "PNG";
			
			public static final String ITVAL_JPG = "JPG";
			
			public static final String ITVAL_SWF = "SWF";
			
			public static final String ITVAL_SVG = "SVG";
			
			public static final String ITVAL_WBMP = "WBMP";				
			
		public static final String ChartWidth = "ChartWidth";
		
		public static final String ChartHeight = "ChartHeight";
		
		public static final String Is3D = "Is3D";
			public static final String IDVAL_style = "style";
			
			public static final String IDVAL_true = "true";
			
			public static final String IDVAL_false = "false";				
			
		public static final String HasLegend = "HasLegend";
			public static final String HLVAL_style = "style";
			
			public static final String HLVAL_true = "true";
			
			public static final String HLVAL_false = "false";				
			
		public static final String Popup = "Popup";
			public static final String PopupVAL_chart = "chart";
			
			public static final String PopupVAL_mouseover = "mouseover";
			
			public static final String PopupVAL_mousedown = "mousedown";
			
			public static final String PopupVAL_disabled = "disabled";				
			
		public static final String HasAction = "HasAction";				
		
		public static final String ActionType = "ActionType";
			public static final String ATVAL_action = "action";
			
			public static final String ATVAL_JavaScript = "JavaScript";				
			
		public static final String Action = "Action";
		
		public static final String ActionInputs = "ActionInputs";
			public static final String AIVAL_Name = "Name";
			
			public static final String AIVAL_Value = "Value";				
			
		public static final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
			/**
			 * EarlyArgumentEvaluation is read and written as a boolean, while the EAEVAL constants
			 * spell its two states as the strings "false" and "true".
			 */
			public static final String EAEVAL_false = "false";
			
			public static final String EAEVAL_true = "true";				
			
		public static final String JavaScriptAction = "JavaScriptAction";
		
		public static final String WebAppAction = "WebAppAction";
		
		public static final String AxisTable = "AxisTable";
			public static final String AxisTableVAL_Axis = "Axis";				
			
		public static final String LabelPlacement = "LabelPlacement";
			public static final String LabelPlacementVAL_style = "style";
			
			public static final String LabelPlacementVAL_outside = "outside";
			
			public static final String LabelPlacementVAL_inside = "inside";				
			
		public static final String LabelStyle = "LabelStyle";
			public static final String LSVAL_style = "style";
			
			public static final String LSVAL_none = "none";
			
			public static final String LSVAL_value = "value";
			
			public static final String LSVAL_row = "row";
			
			public static final String LSVAL_column = "column";
			
			public static final String LSVAL_pattern = "pattern";				
			
		public static final String LabelPattern = "LabelPattern";
		
		public static final String LabelMultiline = "LabelMultiline";
			public static final String LMVAL_style = "style";
			
			public static final String LMVAL_true = "true";
			
			public static final String LMVAL_false = "false";				
			
		public static final String LabelDecoration = "LabelDecoration";
			/**
			 * LabelDecoration has the longest value list in this interface, twelve entries from
			 * "style" to "frametopbottom".
			 */
			public static final String LabelDecorationVAL_style = "style";
			
			public static final String LabelDecorationVAL_none = "none";
			
			public static final String LabelDecorationVAL_simple = "simple";
			
			public static final String LabelDecorationVAL_double = "double";
			
			public static final String LabelDecorationVAL_bevel = "bevel";
			
			public static final String LabelDecorationVAL_thinround = "thinround";
			
			public static final String LabelDecorationVAL_round = "round";
			
			public static final String LabelDecorationVAL_shadow = "shadow";
			
			public static final String LabelDecorationVAL_roundshadow = "roundshadow";
			
			public static final String LabelDecorationVAL_frameopened = "frameopened";
			
			public static final String LabelDecorationVAL_frameclosed = "frameclosed";
			
			public static final String LabelDecorationVAL_frametopbottom = "frametopbottom";				
			
		public static final String AdditonalProperties = "AdditonalProperties";
		
		public static final String StyleSource = "StyleSource";
			public static final String SSVAL_file = "file";
			
			public static final String SSVAL_variable = "variable";				
			
		public static final String StyleData = "StyleData";
		
		public static final String StyleVariable = "StyleVariable";
		
		public static final String ColumnsToInclude = "ColumnsToInclude";
		
		public static final String ColumnsToSkip = "ColumnsToSkip";
			
    }
    
}
