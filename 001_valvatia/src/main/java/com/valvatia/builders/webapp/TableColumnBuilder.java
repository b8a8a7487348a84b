/*
 * Generates one table column by calling other builders for the header cell, the data cell,
 * alignment/valign/class attributes and visibility. Every call to doBuilderCall stores its context
 * and inputs in instance fields, and the private helpers read those fields. getInputs therefore
 * has to run first, and basePageLocation has to be set before any control is located. The table's
 * settings come from the XML held in the "TableMetadata" web app variable, under
 * Metadata/TableBuilder[@name=tableName]. That XML supplies the page name, the column order, the
 * row identifier tag and the group-by flag. The column's tag is also appended to that table's
 * TableColumnBuilders list.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.Button;
import com.valvatia.builders.webapp.api.Image;
import com.valvatia.builders.webapp.api.ImageButton;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

  /**
   Creates the header and data cells of one column of a table. <p>
   
   The column is registered in the table metadata stored in the
   "TableMetadata" variable, and the cells are placed on the table page
   named there.  Depending on the cell type, a text, image, link, button
   or image button control is created.  Alignment, style class and
   visibility of the column are applied with attribute and visibility
   setters. <p>
   
*/

public class TableColumnBuilder implements WebAppBuilder, IExemplar
{
	// keys for builder inputs
	private static final String BI_NAME = "Name";
	public static final String BI_TABLE_NAME = "TableName";
	public static final String BI_COLUMN_TAG_NAME = "ColumnTagName";
	public static final String BI_VISIBILITY_SETTER_VALUE = "VisibilitySetterValue";
	public static final String BI_ALIGN = "Align";
	public static final String BI_VALIGN = "Valign";
	public static final String BI_STYLE_CLASS = "StyleClass";
	
	public static final String HEADER_PREFIX = "Header";
	public static final String DATA_PREFIX = "Data";
	public static final String BI_HEADER_ACTION = "HeaderAction";
	public static final String BI_HEADER_ACTION_TYPE = "HeaderActionType";
	public static final String BI_HEADER_CELL_TYPE = "HeaderCellType";
	public static final String BI_HEADER_IMAGE_URL = "HeaderImageURL";
	public static final String BI_HEADER_FORM = "HeaderForm";
	public static final String BI_HEADER_RENDER_OUTER_PAGE = "HeaderRenderOuterPage";
	public static final String BI_HEADER_TARGET = "HeaderTarget";
	public static final String BI_HEADER_TEXT = "HeaderText";
	
	public static final String BI_DATA_ACTION = "DataAction";
	public static final String BI_DATA_ACTION_TYPE = "DataActionType";
	public static final String BI_DATA_CELL_TYPE = "DataCellType";
	public static final String BI_DATA_FORM = "DataForm";
	public static final String BI_DATA_RENDER_OUTER_PAGE = "DataRenderOuterPage";
	public static final String BI_DATA_TARGET = "DataTarget";
	
	// values for header/data cell type input keys
	public static final String CELL_TYPE_TEXT = "Text";
	public static final String CELL_TYPE_LINK = "Link";
	public static final String CELL_TYPE_BUTTON = "Button";
	public static final String CELL_TYPE_IMAGE = "Image";
	public static final String CELL_TYPE_IMAGE_BUTTON = "Image Button";
	
	// generation suffixes
	protected static final String GEN_SUFFIX_COLUMNS = "Columns";
	protected static final String GEN_SUFFIX_TABLE_PAGE = "TablePage";
	protected static final String GEN_SUFFIX_METADATA = "Metadata";
	
	// builder inputs
	private String bi_Name = null;
	private String bi_TableName = null;
	private String bi_ColumnTagName = null;
	private String bi_VisibilitySetterValue = null;
	private String bi_Align = null;
	private String bi_Valign = null;
	private String bi_StyleClass = null;
	
	private String bi_HeaderAction = null;
	private String bi_HeaderActionType = null;
	private String bi_HeaderCellType = null;
	private String bi_HeaderImageURL = null;
	private String bi_HeaderForm = null;
	private boolean bi_HeaderRenderOuterPage = false;
	private String bi_HeaderTarget = null;
	private String bi_HeaderText = null;
	
	private String bi_DataAction = null;
	private String bi_DataActionType = null;
	private String bi_DataCellType = null;
	private String bi_DataForm = null;
	private boolean bi_DataRenderOuterPage = false;
	private String bi_DataTarget = null;
	
	/**
	 * Location of the table page, built in doBuilderCall from the page name in the metadata.
	 * createPageLocation adds a name search to it for every control this builder touches.
	 */
	private PageLocation basePageLocation = null;
	
	// builder processing state
	private WebApp webApp;
	/**
	 * Context of the current call, kept so that the helpers can construct and invoke sub-builders
	 * against the same builder call and generation context.
	 */
	private GenContext genContext;
	private BuilderCall builderCall;
	private BuilderInputs builderInputs;
	

	/**
	 * Returns a new builder whose inputs are all at their null/false field defaults.
	 */
	public Object newInstance()
	{
		return new TableColumnBuilder();
	}
	
	/**
	 * Steps run in this order: read and default the inputs, validate them, locate the table page,
	 * register the column, then build the cells and setters. validateInputs only adds error
	 * messages, so processing continues even when the table or column name is missing.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		this.genContext = genContext;
		this.builderCall = builderCall;
		this.builderInputs = builderInputs;
		this.webApp = webApp;
		
		getInputs();
		validateInputs();
		
		String pageName = getTablePageName();
		// pageName is null when the metadata variable or the table's TablePageName entry is
		// absent, and it is passed on unchanged.
		basePageLocation = PageLocationConstructor.createPageLocation(webApp, pageName);
		
		// Registration appends the tag on every call, so calling twice with the same tag lists it
		// twice.
		registerColumnName();

		// If we detect this is a grouping column in col 1 then avoid
		// generating headers for that column.
		String columnNumber = getColumnNumber(bi_ColumnTagName);
		// When the tag is not found in ColumnNames, columnNumber stays null. The control IDs built
		// from it then contain the text "null", for example "colnullData".
		boolean isCol1GroupBy = false;
		// Grouping applies only to the column at position 1. When it is on, no header cell is
		// built and the attribute and visibility setters target "col1GroupBy".
		if (columnNumber != null && columnNumber.equals("1"))
		{
			if (dataGroupingEnabled())
				isCol1GroupBy = true;
		}
		
		// build the header column cell
		if (!isCol1GroupBy && bi_HeaderCellType != null && bi_HeaderCellType.length() != 0)
			buildColumnCell(columnNumber, true);
		
		// build the data cell
		if (bi_DataCellType != null && bi_DataCellType.length() != 0)
			buildColumnCell(columnNumber,false);
		
		// add the TableData attributes
		addTableDataAttributes(columnNumber, isCol1GroupBy);
		
		// add the visibility setter if the setter value isn't empty and doesn't match true
		if (bi_VisibilitySetterValue != null && !bi_VisibilitySetterValue.equals("true")
			&& bi_VisibilitySetterValue.length() != 0)
		{
			// The value was defaulted to "true" when empty, so only a value other than exactly
			// "true" adds a setter. The comparison is case-sensitive, so "True" still adds one.
			addVisibilitySetter(columnNumber, isCol1GroupBy);
		}
	}
	
	/**
	 * Obtain all inputs
	 */
	private void getInputs()
	{
		// pre-fetch and store off the builder inputs
		bi_Name = getInputString(BI_NAME);
		// Absent inputs stay null. Whitespace-only inputs become empty strings after trimming, and
		// later checks treat them as not set.
		bi_TableName = getInputString(BI_TABLE_NAME);
		bi_ColumnTagName = getInputString(BI_COLUMN_TAG_NAME);
		bi_VisibilitySetterValue = getInputString(BI_VISIBILITY_SETTER_VALUE);
		bi_Align = getInputString(BI_ALIGN);
		bi_Valign = getInputString(BI_VALIGN);
		bi_StyleClass = getInputString(BI_STYLE_CLASS);

		bi_HeaderAction = getInputString(BI_HEADER_ACTION);
		bi_HeaderActionType = getInputString(BI_HEADER_ACTION_TYPE);
		bi_HeaderCellType = getInputString(BI_HEADER_CELL_TYPE);
		bi_HeaderImageURL = getInputString(BI_HEADER_IMAGE_URL);
		bi_HeaderForm = getInputString(BI_HEADER_FORM);
		// The render-outer-page flags are read as booleans with a false default; they are not
		// trimmed strings.
		bi_HeaderRenderOuterPage = builderInputs.getBoolean(BI_HEADER_RENDER_OUTER_PAGE, false);
		bi_HeaderTarget = getInputString(BI_HEADER_TARGET);
		bi_HeaderText = getInputString(BI_HEADER_TEXT);
						
		bi_DataAction = getInputString(BI_DATA_ACTION);
		bi_DataActionType = getInputString(BI_DATA_ACTION_TYPE);
		bi_DataCellType = getInputString(BI_DATA_CELL_TYPE);
		bi_DataForm = getInputString(BI_DATA_FORM);
		bi_DataRenderOuterPage = builderInputs.getBoolean(BI_DATA_RENDER_OUTER_PAGE, false);
		bi_DataTarget = getInputString(BI_DATA_TARGET);
		
		// fill in defaults for inputs that may be missing
		supportBackwardCompatibility();
	}
	
	/**
	 * Get input value as trimmed string
	 * @param inputName Name of builder input
	 * @return Input value as trimmed string or null
	 */
	private String getInputString(String inputName)
	{
		// Returns null for a null or empty input name and for an input that has no value.
		// Otherwise it returns the trimmed value, so "  Text " becomes "Text".
		String value = null;
		if (inputName != null && inputName.length() != 0)
		{
			value = builderInputs.getString(inputName, null);
			if (value != null)
				value = value.trim();
		}
		return value;
	}
	
	/**
	 * Default the action types and the visibility setter value when they are not set
	 */
	private void supportBackwardCompatibility()
	{
		// If an action is set without an action type, default the type to "MODEL_FORM"

		// If the BI_HEADER_ACTION_TYPE is not set, then set it to the default
		if (bi_HeaderAction != null && (bi_HeaderActionType == null || 
			bi_HeaderActionType.length() == 0))
		{
			// An action that is present but empty (after trimming) also counts as set here, so it
			// still gets the MODEL_FORM type. The default is written back into builderInputs so
			// that later readers of the inputs see it too.
			bi_HeaderActionType = "MODEL_FORM";
			builderInputs.setString(BI_HEADER_ACTION_TYPE, bi_HeaderActionType);
		}
		
		if (bi_DataAction != null && (bi_DataActionType == null || 
			bi_DataActionType.length() == 0))
		{
			// Same defaulting as for the header action.
			bi_DataActionType = "MODEL_FORM";
			builderInputs.setString(BI_DATA_ACTION_TYPE, bi_DataActionType);
		}		
		
		// set up defaults
		if (bi_VisibilitySetterValue == null || bi_VisibilitySetterValue.length() == 0)
			bi_VisibilitySetterValue = "true";
	}
	
	/**
	 * Validate the inputs
	 */
	private void validateInputs()
	{
		// A missing name only records an error. The XPath lookups that follow then embed the text
		// "null", for example TableBuilder[@name='null'].
		if (bi_TableName == null || bi_TableName.length() == 0)
		{
			String msg = Messages.getString("TableColumnBuilder.Missing_table_name._35");
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
		}
		
		if (bi_ColumnTagName == null || bi_ColumnTagName.length() == 0)
		{
			String msg = Messages.getString("TableColumnBuilder.Missing_column_tag_name._36");
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
		}
	}
	
	/**
	 * Obtain the table page name
	 * @return String name of page table is created
	 */
	private String getTablePageName()
	{
		String pageName = null;
		IXml xTableMetadata = getMetadata();
		if (xTableMetadata != null)
		{
			// For table "orders" the path is Metadata/TableBuilder[@name='orders']/TablePageName.
			// The table name is inserted as given.
			StringBuffer xpath = new StringBuffer();
			xpath.append("Metadata");
			xpath.append("/");
			xpath.append("TableBuilder");
			xpath.append("[@");
			xpath.append("name");
			xpath.append("='");
			xpath.append(bi_TableName);
			xpath.append("']/");
			xpath.append("TablePageName");
			pageName = xTableMetadata.getText(xpath.toString());
		}
		return pageName;
	}		
	
	/**
	 * Obtain the row ID tag name
	 * @return String name of the row identifier tag
	 */
	private String getRowIDTagName()
	{
		// Reads the tag that identifies a row, for example "id". Data-cell links and buttons use
		// it to pass the current row's value.
		String rowIDTagName = null;
		IXml xTableMetadata = getMetadata();
		if (xTableMetadata != null)
		{
			StringBuffer xpath = new StringBuffer();
			xpath.append("Metadata");
			xpath.append("/");
			xpath.append("TableBuilder");
			xpath.append("[@");
			xpath.append("name");
			xpath.append("='");
			xpath.append(bi_TableName);
			xpath.append("']/");
			xpath.append("RowIdentifier");
			rowIDTagName = xTableMetadata.getText(xpath.toString());
		}
		return rowIDTagName;
	}		
	
	
	/**
	 * Register column name on supporting table builder
	 */
	private void registerColumnName()
	{
		IXml xTableMetadata = getMetadata();
		if (xTableMetadata != null)
		{
			StringBuffer xpath = new StringBuffer();
			xpath.append("Metadata");
			xpath.append("/");
			xpath.append("TableBuilder");
			xpath.append("[@");
			xpath.append("name");
			xpath.append("='");
			xpath.append(bi_TableName);
			xpath.append("']/");
			xpath.append("TableColumnBuilders");
			// When the TableColumnBuilders element does not exist, nothing is registered.
			IXml xTableColumnBuilders = xTableMetadata.findElement(xpath.toString());
			if (xTableColumnBuilders != null)
			{
				// Builds a comma-separated list, for example "name,price" plus "qty" gives
				// "name,price,qty", and an empty list just becomes "qty".
				String columns = xTableColumnBuilders.getText();
				if (columns == null || columns.length() == 0)
					columns = bi_ColumnTagName;
				else
					columns = columns + "," + bi_ColumnTagName;
				xTableColumnBuilders.setText(columns);
			}
		}
	}
	
	
	/**
	 * The column number is used in many identifiers.
	 * @param columnTagName tag name of the column
	 * @return String of the column number
	 */
	private String getColumnNumber(String columnTagName)
	{
		// Returns the 1-based position of the tag in the comma-separated ColumnNames text, as a
		// string. For "name,price,qty" and tag "price" it returns "2".
		String number = null;
		IXml xTableMetadata = getMetadata();
		if (xTableMetadata != null)
		{
			StringBuffer xpath = new StringBuffer();
			xpath.append("Metadata");
			xpath.append("/");
			xpath.append("TableBuilder");
			xpath.append("[@");
			xpath.append("name");
			xpath.append("='");
			xpath.append(bi_TableName);
			xpath.append("']/");
			xpath.append("ColumnNames");
			String columnList = xTableMetadata.getText(xpath.toString());
			if (columnList != null)
			{
				int colNum = 1;
				// StringTokenizer skips empty tokens, so "name,,price" still puts price at 2.
				// Tokens are not trimmed, so " price" does not match "price".
				StringTokenizer listTokenizer = new StringTokenizer(columnList, ",");
				while (listTokenizer.hasMoreElements()) 
				{
					String listName = (String)listTokenizer.nextElement();
					if (listName.equals(columnTagName))
					{
						number = String.valueOf(colNum);
						break;
					}
					colNum++;
				}
			}
		}
		return number;
	}
	
	/**
	 * Check if group by column is enabled in the 1st column. 
	 * @return boolean of group by column
	 */
	private boolean dataGroupingEnabled()
	{
		// Only the exact text "true" enables grouping; any other value or a missing entry gives
		// false.
		boolean enabled = false;
		IXml xTableMetadata = getMetadata();
		if (xTableMetadata != null)
		{
			StringBuffer xpath = new StringBuffer();
			xpath.append("Metadata");
			xpath.append("/");
			xpath.append("TableBuilder");
			xpath.append("[@");
			xpath.append("name");
			xpath.append("='");
			xpath.append(bi_TableName);
			xpath.append("']/");
			xpath.append("GroupByFirstColumn");
			String groupByFirstColumn = xTableMetadata.getText(xpath.toString());
			if (groupByFirstColumn != null && groupByFirstColumn.equals("true"))
				enabled = true;
		}
		return enabled;
	}


	/**
	 * Maps both the UI labels and the internal codes to internal codes. Any other value, including
	 * null, maps to null, and the create methods then treat a null type as a model form action.
	 */
	private static Map actionTypeUITranslator = new HashMap();
	static{
		actionTypeUITranslator.put("Submit form and invoke action","MODEL_FORM");
        actionTypeUITranslator.put("Submit form to URL","EXT_FORM");
        actionTypeUITranslator.put("Link to an action","MODEL_LINK");
        actionTypeUITranslator.put("Link to a URL","EXT_LINK");
        actionTypeUITranslator.put("Run a script","RUN_SCRIPT");
        actionTypeUITranslator.put("MODEL_FORM","MODEL_FORM");
        actionTypeUITranslator.put("EXT_FORM","EXT_FORM");
        actionTypeUITranslator.put("EXT_LINK","EXT_LINK");
        actionTypeUITranslator.put("MODEL_LINK","MODEL_LINK");
        actionTypeUITranslator.put("RUN_SCRIPT","RUN_SCRIPT");    
  }

		
	/**
	 * @param columnNumber
	 * @param isHeaderCell
	 */
	private void buildColumnCell(String columnNumber, boolean isHeaderCell)
	{
		// Builds the control ID as "col" + number + "Header" or "Data", for example "col2Data".
		// The caller guarantees that the chosen cell type is non-empty.
		String cellType = null;
		StringBuffer controlID = new StringBuffer();
		String value = null;
		String actionType = null;
		String action = null;
		String form = null;
		String target = null;
		boolean renderOuterPage = false;
		
		controlID.append("col");
		controlID.append(columnNumber);
		
		if (isHeaderCell)
		{
			// For Image and Image Button header cells the value is the image URL; for every other
			// header type it is the header text.
			cellType = bi_HeaderCellType;
			controlID.append("Header");
			// IF cell type is an image, use image URL otherwise text
			if (bi_HeaderCellType.equals(CELL_TYPE_IMAGE) || bi_HeaderCellType.equals(CELL_TYPE_IMAGE_BUTTON))
				value = bi_HeaderImageURL;
			else
				value = bi_HeaderText;
			actionType = bi_HeaderActionType;
			action = bi_HeaderAction;
			form = bi_HeaderForm;	
			target = bi_HeaderTarget;
			renderOuterPage = bi_HeaderRenderOuterPage;
		}
		else
		{
			cellType = bi_DataCellType;
			controlID.append("Data");
			// The data value is an expression read from the table's loop variable. For table
			// "orders" and tag "price" it is "${Variables/ordersLoopVar/price}".
			value = new StringBuffer()
				.append("${Variables/")
				.append(bi_TableName)
				.append("LoopVar")
				.append("/")
				.append(bi_ColumnTagName)
				.append("}")
				.toString();
			actionType = bi_DataActionType;
			action = bi_DataAction;
			form = bi_DataForm;	
			target = bi_DataTarget;
			renderOuterPage = bi_DataRenderOuterPage;
		}
		
		actionType = (String) actionTypeUITranslator.get(actionType);
		
		String strControlID = controlID.toString();

		// Cell types are matched exactly and case-sensitively against the CELL_TYPE constants. An
		// unmatched type creates no control.
		if (cellType.equals(CELL_TYPE_TEXT))
		{
			Text text = new Text(builderCall, genContext);
			if (text != null)
			{
				text.setText(value);
				text.setPageLocation(createPageLocation(strControlID));
				text.setName(strControlID);
				text.invokeBuilder();					
			}
		}
		else if (cellType.equals(CELL_TYPE_IMAGE))
		{
			Image image = new Image(builderCall, genContext);
			if (image != null)
			{
				image.setImageName(value);
				image.setPageLocation(createPageLocation(strControlID));			
				image.setName(strControlID);
				image.invokeBuilder();					
			}
		}
		else if (cellType.equals(CELL_TYPE_LINK))
		{
			Link link = createLink(isHeaderCell, strControlID, value, 
				actionType, action, form, target, renderOuterPage);
			if (link != null)
				link.invokeBuilder();
		}
		else if (cellType.equals(CELL_TYPE_BUTTON))
		{
			Button button = createButton(isHeaderCell, strControlID, value,
				actionType, action, form, target, renderOuterPage);
			if (button != null)	
				button.invokeBuilder();
		}
		else if (cellType.equals(CELL_TYPE_IMAGE_BUTTON))
		{
			ImageButton imageButton = createImageButton(isHeaderCell, 
				strControlID, value, actionType, action, form, target, renderOuterPage);
			if (imageButton != null)	
				imageButton.invokeBuilder();;
		}
	}
	
	/**
	 * Header and data cells share this method. Data cells additionally get the row identifier
	 * mapping when the metadata names a row identifier tag.
	 */
	private Link createLink(boolean isHeaderCell, String controlID, String text, 
		String actionType, String action, String form, String target, boolean renderOuterPage)
	{
		Link link = new Link(builderCall, genContext);
		if (link != null)
		{
			link.setText(text);
			
			// MODEL_LINK and EXT_LINK produce a "link" action. Every other type, including null
			// from an untranslated value, produces "form".
			if ((actionType != null) && 
				(actionType.equals("MODEL_LINK") || actionType.equals("EXT_LINK") ) )
				link.setActionType("link");
			else
				link.setActionType("form");
			
			link.setAction(action);
			link.setPageLocation(createPageLocation(controlID));
			link.setName(controlID);
			
			boolean isModelAction = false;
			// Null, MODEL_FORM and MODEL_LINK count as model actions; EXT_FORM, EXT_LINK and
			// RUN_SCRIPT do not.
			if ((actionType == null) || actionType.equals("MODEL_FORM") || actionType.equals("MODEL_LINK"))
				isModelAction = true;
			link.setIsModelAction(isModelAction);
			// The target is set only when it is non-empty, and the form whenever it is non-null.
			if (target != null && target.length() != 0)
				link.setTarget(target);
			
			if (form != null)
				link.setForm(form);
			link.setRenderOuterPage(renderOuterPage);
			
			// if cell is for a data row then we need to create input mapping for the row identifier 
			if (!isHeaderCell)
			{
				String rowIDTagName = getRowIDTagName();
				if (rowIDTagName != null && rowIDTagName.length() != 0)
				{
					link.setInputMappings(getInputMappings(rowIDTagName));
					// Early argument evaluation is switched on together with the row identifier
					// mapping.
					link.setEarlyArgumentEvaluation(true);
				}
			}
		}
		return link;
	}

	/**
	 * Follows the same action-type, model-action, target, form and row-identifier rules as
	 * createLink. The cell value becomes the button label.
	 */
	private Button createButton(boolean isHeaderCell, String controlID,
		String label, String actionType, String action, String form, String target,
		boolean renderOuterPage)
	{
		Button button = new Button(builderCall, genContext);
		if (button != null)
		{
			button.setLabel(label);
			
			// Same link/form choice as for links: only MODEL_LINK and EXT_LINK yield "link".
			if ((actionType != null) && 
				(actionType.equals("MODEL_LINK") || actionType.equals("EXT_LINK") ) )
				button.setActionType("link");
			else
				button.setActionType("form");
			
			button.setAction(action);
			button.setPageLocation(createPageLocation(controlID));
			button.setName(controlID);
			
			boolean isModelAction = false;
			if ((actionType == null) || actionType.equals("MODEL_FORM") || actionType.equals("MODEL_LINK"))
				isModelAction = true;
			button.setIsModelAction(isModelAction);
			if (target != null && target.length() != 0)
				button.setTarget(target);
			
			if (form != null)
				button.setForm(form);	
			button.setRenderOuterPage(renderOuterPage);
			
			// if cell is for a data row then we need to create input mapping for the row identifier
			if (!isHeaderCell)
			{
				// Only data cells get the hidden row identifier. Header buttons are left without
				// input mappings.
				String rowIDTagName = getRowIDTagName();
				if (rowIDTagName != null && rowIDTagName.length() != 0)
				{
					button.setInputMappings(getInputMappings(rowIDTagName));
					button.setEarlyArgumentEvaluation(true);
				}
			}
				
		}
		return button;
	}
	
	/**
	 * Same rules as createLink, with the cell value used as the button's image.
	 */
	private ImageButton createImageButton(boolean isHeaderCell, String controlID,
		String imageURL, String actionType, String action, String form, String target,
		boolean renderOuterPage)
	{
		ImageButton button = new ImageButton(builderCall, genContext);
		if (button != null)
		{
			button.setImage(imageURL);
			
			if ((actionType != null) && 
				(actionType.equals("MODEL_LINK") || actionType.equals("EXT_LINK") ) )
				button.setActionType("link");
			else
				button.setActionType("form");
			
			button.setAction(action);
			button.setPageLocation(createPageLocation(controlID));
			button.setName(controlID);
			
			boolean isModelAction = false;
			// Null, MODEL_FORM and MODEL_LINK make a model action; the remaining codes make an
			// external one.
			if ((actionType == null) || actionType.equals("MODEL_FORM") || actionType.equals("MODEL_LINK"))
				isModelAction = true;
			button.setIsModelAction(isModelAction);
			if (target != null && target.length() != 0)
				button.setTarget(target);
			
			if (form != null)
				button.setForm(form);
			button.setRenderOuterPage(renderOuterPage);
			
			// if cell is for a data row then we need to create input mapping for the row identifier
			if (!isHeaderCell)
			{
				// The row identifier tag is looked up in the metadata again on each call.
				String rowIDTagName = getRowIDTagName();
				if (rowIDTagName != null && rowIDTagName.length() != 0)
				{
					button.setInputMappings(getInputMappings(rowIDTagName));
					button.setEarlyArgumentEvaluation(true);
				}
			}
		}
		return button;
	}
	
	private IXml getInputMappings(String rowIDTagName)
	{
		// Builds a single mapping named "hiddenRowIdentifier" of type String. Its value is taken
		// from the current loop row, for example "${Variables/ordersLoopVar/id}" for table
		// "orders" and row tag "id".
		IXml inputMappings = XmlUtil.create("InputMappings");
		if (inputMappings != null)
		{
			IXml xIM = inputMappings.addChildElement("InputMapping");
			xIM.setText("Name", "hiddenRowIdentifier");
			StringBuffer value = new StringBuffer();
			value.append("${Variables/");
			value.append(bi_TableName);
			value.append("LoopVar");
			value.append("/");
			value.append(rowIDTagName);
			value.append("}");
			xIM.setText("Value", value.toString());
			xIM.setText("Type", "String");
		}
		return inputMappings;
	}	
		
	/**
	 * @param columnNumber
	 * @param isCol1GroupBy
	 */
	private void addTableDataAttributes(String columnNumber, boolean isCol1GroupBy)
	{
		// Attributes target the column's "colNVis" control, or "col1GroupBy" when column 1 groups
		// rows. Each setter is named after that ID plus a suffix, for example "col3VisAlign".
		String controlID = null;
		if (isCol1GroupBy)
			controlID = "col1GroupBy";
		else
			controlID = new StringBuffer().append("col").append(columnNumber).append("Vis").toString();
			
		// Each attribute is set only when its input is non-empty. "Replace" overwrites any
		// existing value of that attribute.
		if ((bi_Align != null) && (bi_Align.length() != 0))
		{
			AttributeSetter setter = new AttributeSetter(builderCall, genContext);
			if (setter != null)
			{				
				setter.setAttributeName("align");
				setter.setAttributeValue(bi_Align);
				setter.setHandleExisting("Replace");
				setter.setPageLocation(createPageLocation(controlID));
				setter.setName(new StringBuffer().append(controlID).append("Align").toString());
				setter.invokeBuilder();				
			}
		}
		
		if ((bi_Valign != null) && (bi_Valign.length() != 0))
		{
			AttributeSetter setter = new AttributeSetter(builderCall, genContext);
			if (setter != null)
			{				
				setter.setAttributeName("valign");
				setter.setAttributeValue(bi_Valign);
				setter.setHandleExisting("Replace");
				setter.setPageLocation(createPageLocation(controlID));
				setter.setName(new StringBuffer().append(controlID).append("Valign").toString());
				setter.invokeBuilder();				
			}
		}
		
		if ((bi_StyleClass != null) && (bi_StyleClass.length() != 0))
		{
			AttributeSetter setter = new AttributeSetter(builderCall, genContext);
			if (setter != null)
			{				
				setter.setAttributeName("class");
				setter.setAttributeValue(bi_StyleClass);
				setter.setHandleExisting("Replace");
				setter.setPageLocation(createPageLocation(controlID));
				setter.setName(new StringBuffer().append(controlID).append("Class").toString());
				setter.invokeBuilder();				
			}			
		}
		
			
	}

	
	/**
	 * @param columnNumber
	 * @param isCol1GroupBy
	 */
	private void addVisibilitySetter(String columnNumber, boolean isCol1GroupBy)
	{
		// Uses the same target control ID as addTableDataAttributes. The setter is named with the
		// ID itself, for example "col3Vis".
		String controlID = null;
		if (isCol1GroupBy)
			controlID = "col1GroupBy";
		else
			controlID = new StringBuffer().append("col").append(columnNumber).append("Vis").toString();
			
		VisibilitySetter vSetter = new VisibilitySetter(builderCall, genContext);
		if (vSetter != null)
		{
			// support true values
			vSetter.setComparisonType("HideWhenFalse");
			vSetter.setFirstValue(bi_VisibilitySetterValue);
			vSetter.setPageLocation(createPageLocation(controlID));
			vSetter.setName(controlID);
			vSetter.invokeBuilder();
		}
	}
	
	/**
	 * Obtain the table metadata stored in the "TableMetadata" variable
	 * @return IXml metadata
	 */
	private IXml getMetadata()
	{
		// Returns null when the variable is not defined, and every metadata lookup then yields
		// null or false.
		IXml metadata = null;
		Variable metadataVar = webApp.getVariable("TableMetadata");
		if (metadataVar != null)
			metadata = (IXml)metadataVar.getValue();
		return metadata;
	}
	
	// locate the control by name on the table page
	private Object createPageLocation(String controlName)
	{
		// Locates a control by its name on the table page, for example "col2Data".
		return PageLocationConstructor.addSearch(basePageLocation, 
			"NameSearch", controlName);
	}
}
