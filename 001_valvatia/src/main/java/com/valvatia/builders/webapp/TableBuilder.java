package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.AttributeSequencer;
import com.valvatia.builders.webapp.api.AttributeSetter;
import com.valvatia.builders.webapp.api.EventHandler;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.LinkedJavaObject;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Variable;

import java.util.StringTokenizer;


public class TableBuilder extends BaseWebAppControlBuilder implements IExemplar
{

  private static final String DEFAULT_TABLE_PAGE = "factory/pages/table_page.htm";

  public static final int DEFAULT_MAX_COLUMN_COUNT = 10;

  private int maximumColumnCount = DEFAULT_MAX_COLUMN_COUNT; // May be changed by the MaximumColumnCount input

  //---------------------------------------------------------------------------
  // Input parameter name constants

  public static final String BI_NAME = "Name";
  public static final String BI_SOURCE_DATA = "SourceData";
  public static final String BI_COLUMNS = "Columns";
  public static final String BI_ROW_INDEX = "RowIndex";
  public static final String BI_ROW_COUNT = "RowCount";
  public static final String BI_GROUP_BY_FIRST_COLUMN = "GroupByFirstColumn";
  public static final String BI_DATA_ROW_INDENT = "DataRowIndent";
  public static final String BI_TABLE_STYLE_CLASS = "TableStyleClass";
  public static final String BI_TITLE_BAR_STYLE_CLASS = "TitleBarStyleClass";
  public static final String BI_TITLE_BAR_COLOR = "TitleBarColor";
  public static final String BI_ALTERNATING_ROW_STYLE_CLASSES = "AlternatingRowClasses";
  public static final String BI_ALTERNATING_ROW_COLORS = "AlternatingRowColors";
  public static final String BI_HIDDEN_ROW_ID_TAG = "HiddenRowIDTag";
  public static final String BI_TABLE_WIDTH = "TableWidth";
  public static final String BI_BORDER_WIDTH = "BorderWidth";
  public static final String BI_HTML_PAGE = "HTMLPage";
  public static final String BI_MAXIMUM_COLUMN_COUNT = "MaximumColumnCount";

  //---------------------------------------------------------------------------
  // Generated object name suffix constants

  protected static final String GEN_SUFFIX_LOOP_VAR = "LoopVar";
  protected static final String GEN_SUFFIX_LOOP_COUNTER = "LoopCounter";
  protected static final String GEN_SUFFIX_TABLE_PAGE = "TablePage";
  protected static final String GEN_SUFFIX_INSERTED_PAGE = "InsertedPage";
  protected static final String GEN_SUFFIX_METADATA = "Metadata";

  protected static final String GEN_SUFFIX_TABLE_DATA = "TableData";

  public static final String GEN_SUFFIX_GROUP_BY = "GroupBy";

  protected static final String GEN_SUFFIX_PROCESS_SOURCE_DATA = "ProcessSourceData";

  private static final String GEN_SUFFIX_OUTPUT_VARIABLE_NAME = "OutputVariable";

  public static final String GEN_SUFFIX_COLUMN_NAMES = "ColumnNames";

  //---------------------------------------------------------------------------
  // Metadata tag/attribute constants

  public static final String VARNAME_TABLE_METADATA = "TableMetadata";
  public static final String META_TAG_METADATA = "Metadata";
  public static final String META_TAG_TABLE_BUILDER = "TableBuilder";
  public static final String META_TAG_SOURCE_DATA = "SourceData";
  public static final String META_TAG_COLUMN_NAMES = "ColumnNames";
  public static final String META_TAG_ROW_IDENTIFER = "RowIdentifier";
  public static final String META_TAG_TABLE_PAGE_NAME = "TablePageName";
  public static final String META_TAG_GROUP_BY_FIRST_COLUMN = "GroupByFirstColumn";
  public static final String META_TAG_MAXIMUM_COLUMN_COUNT = "MaximumColumnCount";
  public static final String META_TAG_COLUMN_BUILDERS = "TableColumnBuilders";
  public static final String META_ATTR_NAME = "name";

  //---------------------------------------------------------------------------
  // Internal string constants

  private static final String HTML_GROUP_BY_SPAN = "groupBySpan";
  private static final String HTML_COL_1_VIS = "col1Vis";

  //---------------------------------------------------------------------------
  // LJO-related constants
  private static final String LJO_NAME = "TableMethods";
  private static final String LJO_CLASS_NAME = "com.valvatia.builders.webapp.methods.TableMethods";

  //---------------------------------------------------------------------------
  // Instance variables

  // Input values-------------------------------------------------------------
  private String bi_Name = null;
  private String bi_SourceData = null;
  private String bi_Columns = null;
  private String bi_RowIndex = null;
  private String bi_RowCount = null;
  private String bi_GroupByFirstColumn = null;
  private String bi_DataRowIndent = null;
  private String bi_TableStyleClass = null;
  private String bi_TitleBarStyleClass = null;
  private String bi_TitleBarColor = null;
  private String bi_AlternatingRowStyleClasses = null;
  private String bi_AlternatingRowColors = null;
  private String bi_TableWidth = null;
  private String bi_BorderWidth = null;
  private String bi_HiddenRowIDTag = null;
  private String bi_HtmlPage = null;
  private String bi_MaximumColumnCount = null;

  // Status values------------------------------------------------------------
  private String tablePageName = null;
  private PageLocation basePageLocation = null;

  //===========================================================================
  
  public Object newInstance() {
    // A fresh instance holds only default state, including a maximum column count of 10.
    return new TableBuilder();
  }


  protected void handleConstruction() {

    // Make sure our inputs are legal
    getInputs();
    // Problems are only recorded as builder messages. Construction continues with whatever values
    // were read.
    validateInputs();

    // If the ColumnNames attribute is not specified, use all top-level child
    // elements of the first object in the SourceData list.
    if (bi_Columns == null || bi_Columns.length() == 0) {
        // This must run before registerTableBuilder, so the derived list is what gets stored under
        // ColumnNames. If the source data cannot be resolved, the result is "".
        // handlePostConstruction then takes the buildAllDefaultColumns path instead.
        bi_Columns = getSourceDataColumns();
    }

    // Create a HTML page for our table
    tablePageName = addTablePage();

    // Create the page location to be used for the build() phase **MUST BE DONE AFTER CREATING THE PAGE!**
    basePageLocation = PageLocationConstructor.createPageLocation(webApp, tablePageName);

    // Register our builder in the metadata variable
    boolean duplicateName = !registerTableBuilder();
    if (duplicateName) {
        String msg = Messages.getString("TableBuilder.The_Table_builder_name_already_exists._44");  //$NON-NLS-1$
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        return;
    }

    // Create a LinkedJavaObject that can be used by our event handlers
    addLinkedObject();

    // Create a method call and event handler to process our source XML data
    // for our table
    addProcessSourceDataCalls();

  } // handleConstruction()

  //========================================================================
  
  protected void handlePostConstruction() {

    // Make sure these builders are executed first, because some of their
    // actions need to be the most deeply nested.
    addRepeatedRegion();
    addDataGrouping();

    // Make sure these builders are executed middle, so that calls to the
    // VisibilityBuilder have a correct insertion point for their parent (i.e.
    // we reuse a span in the HTML and the first IVB doesn't sufficiently alter
    // the HTML to make the second IVB call behave unexpectedly)
    addIndentation();

    // Make sure these insert builders are executed last, to ensure placement AFTER
    // the build action for the inserted page
    addTableAttributes();
    addAlternatingRowAttributes();
    addTitleBarAttributes();

    if (bi_Columns != null && bi_Columns.length() != 0) {
        buildDefaultColumns();
    } else {
        buildAllDefaultColumns();
    }

  } // handlePostConstruction()

  //========================================================================
  // getInputs()
  //========================================================================

  /**
   * get all of the input arguments
   */
  private void getInputs()
  {
    bi_Name = getInput(BI_NAME);
    bi_SourceData = getInput(BI_SOURCE_DATA);
    bi_Columns = getInput(BI_COLUMNS);
    bi_RowIndex = getInput(BI_ROW_INDEX);
    bi_RowCount = getInput(BI_ROW_COUNT);
    bi_GroupByFirstColumn = getInput(BI_GROUP_BY_FIRST_COLUMN);
    bi_DataRowIndent = getInput(BI_DATA_ROW_INDENT);
    bi_TableStyleClass = getInput(BI_TABLE_STYLE_CLASS);
    bi_TitleBarStyleClass = getInput(BI_TITLE_BAR_STYLE_CLASS);
    bi_TitleBarColor = getInput(BI_TITLE_BAR_COLOR);
    bi_AlternatingRowStyleClasses = getInput(BI_ALTERNATING_ROW_STYLE_CLASSES);
    bi_AlternatingRowColors = getInput(BI_ALTERNATING_ROW_COLORS);
    bi_HiddenRowIDTag = getInput(BI_HIDDEN_ROW_ID_TAG);
    bi_TableWidth = getInput(BI_TABLE_WIDTH);
    bi_BorderWidth = getInput(BI_BORDER_WIDTH);
    bi_HtmlPage = getInput(BI_HTML_PAGE);
    bi_MaximumColumnCount = getInput(BI_MAXIMUM_COLUMN_COUNT);

    // Clean the comma separated list
    if (bi_Columns != null && bi_Columns.indexOf(" ") != -1) {
        char[] charArray = bi_Columns.toCharArray();
        StringBuffer cleanList = new StringBuffer();
        for (int i = 0; i < charArray.length; i++) {
            if (charArray[i] != ' ') {
                cleanList.append(charArray[i]);
            }
        }
        bi_Columns = cleanList.toString();
        charArray = null;
        cleanList = null;
    }

  } // getInputs()

  //========================================================================
  // getInput()
  //========================================================================

  /**
   * get a single input argument
   */
  private String getInput(String name)
  {
    String value = null;

    if (name != null && name.length() != 0) {
        value = builderInputs.getString(name,null);
        if (value != null) {
            // Inputs are trimmed, so a value of only spaces counts as empty in every length check.
            value = value.trim();
        }
    }
    return value;

  } // getInput()

  //========================================================================
  // validateInputs()
  //========================================================================

  /**
   * ensure that the inputs provided to this builder are valid
   */
  private void validateInputs()
  {
    String msg;
    int intRowIndex, intRowCount, intDataRowIndent;
    int intTableWidth, intBorderWidth;
    String strTableWidth;

    // Builder name must be present
    if (bi_Name == null || bi_Name.length() == 0) {
        msg = Messages.getString("TableBuilder.Missing_builder_name._46");  //$NON-NLS-1$
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    }

    // Source Data must be present
    if (bi_SourceData == null || bi_SourceData.length() == 0) {
        msg = Messages.getString("TableBuilder.Missing_source_data._47");  //$NON-NLS-1$
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    }

    // If the row index is present, must be a parsable, non-negative integer
    if (bi_RowIndex != null && bi_RowIndex.length() > 0 && bi_RowIndex.indexOf("${") < 0) {
        // A value that does not parse leaves -1 here. The range check below then fires as well, so
        // text such as "abc" produces two messages. Values containing "${" are references resolved
        // later, so they are not checked at all. The same pattern applies to the row count,
        // indent, table width and border width checks.
        intRowIndex = -1;
        try {
            intRowIndex = Integer.parseInt(bi_RowIndex);
        } catch (NumberFormatException e) {
            msg = Messages.getString("TableBuilder.Row_index_is_not_a_parsable_integer._49");  //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
        if (intRowIndex < 0) {
            msg = Messages.getString("TableBuilder.Row_index_must_be_greater_than_or_equal_to_zero._50");  //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
    }

    // If the row count is present, it must be parsable and non-negative
    if (bi_RowCount != null && bi_RowCount.length() > 0 && bi_RowCount.indexOf("${") < 0) {
        intRowCount = -1;
        try {
            intRowCount = Integer.parseInt(bi_RowCount);
        } catch (NumberFormatException e) {
            msg = Messages.getString("TableBuilder.Row_count_is_not_a_parsable_integer._52");  //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
        if (intRowCount < 0) {
            msg = Messages.getString("TableBuilder.Row_count_must_be_greater_than_or_equal_to_zero._53");  //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
    }

    // If the data row indent is present, must be a parsable, positive integer greater than zero
    if (bi_DataRowIndent != null && bi_DataRowIndent.length() > 0 && bi_DataRowIndent.indexOf("${") < 0) {
        intDataRowIndent = -1;
        try {
            intDataRowIndent = Integer.parseInt(bi_DataRowIndent);
        } catch (NumberFormatException e) {
            msg = Messages.getString("TableBuilder.Data_Row_Indent_is_not_a_parsable_integer._55"); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
        // A literal "0" is reported here. addIndentation still handles "0" by hiding the indent
        // column, because construction is not stopped by this message.
        if (intDataRowIndent < 1) {
            msg = Messages.getString("TableBuilder.Data_Row_Indent_must_be_greater_than_zero_(or_blank)._56");  //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
    }


    // If the table width is present, must be a parsable, positive integer greater than zero.
    // Up to one percent sign at the end is allowed
    if (bi_TableWidth != null && bi_TableWidth.length() > 0 && bi_TableWidth.indexOf("${") < 0) {
        intTableWidth = -1;
        strTableWidth = null;
        // At most one trailing "%" is stripped before parsing. "50%" is checked as 50. "%" alone
        // becomes "", which fails to parse and also fails the range check. The unmodified value,
        // including "%", is what is applied to the width attribute.
        if (bi_TableWidth.endsWith("%")) {
            strTableWidth = bi_TableWidth.substring(0, bi_TableWidth.length()-1);
        } else {
            strTableWidth = bi_TableWidth;
        }
        try {
            intTableWidth = Integer.parseInt(strTableWidth);
        } catch (NumberFormatException e) {
            msg = Messages.getString("TableBuilder.Table_Width_is_not_a_parsable_integer._59");  //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
        if (intTableWidth < 1) {
            msg = Messages.getString("TableBuilder.Table_Width_must_be_greater_than_or_equal_to_one_(or_blank)._60");  //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
    }

    // If the table border width is present, must be a parsable, positive integer greater than zero
    if (bi_BorderWidth != null && bi_BorderWidth.length() > 0 && bi_BorderWidth.indexOf("${") < 0) {
        intBorderWidth = -1;
        try {
            intBorderWidth = Integer.parseInt(bi_BorderWidth);
        } catch (NumberFormatException e) {
            msg = Messages.getString("TableBuilder.Border_Width_is_not_a_parsable_integer._62");  //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
        if (intBorderWidth < 1) {
            msg = Messages.getString("TableBuilder.Border_Width_must_be_greater_than_or_equal_to_one_(or_blank)._63");  //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
    }

    // Verify the value of the maximum column count
    if (bi_MaximumColumnCount != null && bi_MaximumColumnCount.length() > 0) {
        // The return skips parsing, so maximumColumnCount keeps its default of 10. Unlike the
        // other numeric inputs, this one has no "${" exemption, so a reference fails to parse.
        if (bi_HtmlPage == null || bi_HtmlPage.length() == 0) {
            msg = Messages.getString("TableBuilder.Maximum_Column_Count_must_be_associated_with_a_custom_HTML_page._64");  //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            return;
        }

        try {
            // If parsing fails, maximumColumnCount keeps its previous value, normally 10. Only one
            // message is then added, because that value passes the range check.
            maximumColumnCount = Integer.parseInt(bi_MaximumColumnCount);
        } catch (NumberFormatException e) {
            msg = Messages.getString("TableBuilder.Maximum_Column_Count_is_not_a_parsable_integer._65");  //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
        // A negative count is reported but still used. limit becomes zero or less, so no columns
        // are built and hideUnusedColumns hides nothing. The count is also written into the
        // metadata as is.
        if (maximumColumnCount < 0) {
            msg = Messages.getString("TableBuilder.Maximum_Column_Count_must_be_greater_than_or_equal_to_zero._66");  //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
    }

  } // validateInputs()

  //========================================================================
  // addLinkedObject()
  //========================================================================

  /**
   * This method creates a LinkedJavaObject builder that can be used by our
   * event handlers.  It does so only if there isn't a variable with the name
   * that our linked object will use.
   */

  private void addLinkedObject()
  {
    LinkedJavaObject builder;

    // If a variable with the same name doesn't exist, create our linked object
    if (null == webApp.getVariable( LJO_NAME )) {
        builder = new LinkedJavaObject(builderCall, genContext);
        if (builder != null) {
            builder.setName(LJO_NAME);
            builder.setClassName(LJO_CLASS_NAME);
            builder.invokeBuilder();
            builder = null;
        }
    }

  } // addLinkedObject()

  //========================================================================
  // addTablePage()
  //========================================================================

  /**
   * Add page you use to render the table.
   * Use the default page provided by the builder if the html page argument
   * wasn't specified.
   */
  private String addTablePage()
  {
    String pageURL;
    ImportedPage importPage;
    InsertedPage insertedPage;
    String pageName;
    String msg;

    // The bundled default page is used unless a custom HTML page is given. Only a custom page may
    // set a maximum column count.
    pageURL = DEFAULT_TABLE_PAGE;
    if (bi_HtmlPage != null && bi_HtmlPage.length() != 0) {
        pageURL = bi_HtmlPage;
    }
    
    // Create an imported page for the table
    pageName = new StringBuffer().append(bi_Name).append(GEN_SUFFIX_TABLE_PAGE).toString();
    importPage = new ImportedPage(builderCall, genContext);
    if (importPage != null) {
        importPage.setName(pageName);
        importPage.setURL(pageURL);
        importPage.setAbsoluteURLs(true);
        importPage.invokeBuilder();
        importPage = null;

        // Now insert the table on the page
        insertedPage = new InsertedPage(builderCall, genContext);
        if (insertedPage != null) {
            // pageLocation is this builder's own page location input. The imported table page is
            // inserted there.
            insertedPage.setPageLocation(pageLocation);
            insertedPage.setPage(pageName);
            insertedPage.setName(new StringBuffer().append(bi_Name).append(GEN_SUFFIX_INSERTED_PAGE).toString());
            insertedPage.invokeBuilder();
            insertedPage = null;
            return pageName;
        } else {
            msg = Messages.getString("TableBuilder.Unable_to_add_an_InsertedPage_builder_call_for_builder__68");  //$NON-NLS-1$
            msg = new StringBuffer().append(msg).append(builderCall.getBuilderDef().getID()).toString();
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }

    } else {
        msg = Messages.getString("TableBuilder.Unable_to_add_an_ImportedPage_builder_call_for_builder__67");  //$NON-NLS-1$
        msg = new StringBuffer().append(msg).append(builderCall.getBuilderDef().getID()).toString();
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    }
    // null means the page was not added. handleConstruction still passes this value on to the page
    // location and the metadata.
    return null;

  } // addTablePage()

  //========================================================================
  // addRepeatedRegion()
  //========================================================================

  /**
   * uses RepeatedRegion builders to generate the rows of the table.  These
   * calls use the full rowIndex/rowCount feature of the RepeatedRegion
   * builder, which creates and updates loop variables
   */
  private void addRepeatedRegion() {

    RepeatedRegion repeatedRegion;
    String msg;

    // Create the repeated region builder
    repeatedRegion = new RepeatedRegion(builderCall, genContext);
    if (repeatedRegion == null) {
        msg = Messages.getString("TableBuilder.Unable_to_add_a_RepeatedRegion_builder_call_to_the_model._69");  //$NON-NLS-1$
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        return;
    }

    // Set the basic values
    repeatedRegion.setSourceList(bi_SourceData);

    // Add a variable for the loop variable (e.g. iterators[$index] in JSP)
    String loopVarName = new StringBuffer().append(bi_Name)
            .append(GEN_SUFFIX_LOOP_VAR).toString();
    // The loop variable is named after the builder, for example "ordersLoopVar".
    // buildDefaultColumn builds its data references against this exact name.
    Variable loopVar = webApp.addVariable(loopVarName, "XMLData");
    msg = StringUtil.printf(Messages.getString("TableBuilder.Repeated_region_loop_variable_for__70"), bi_Name); //$NON-NLS-1$
    loopVar.putProperty("Information", msg);
    loopVar.setValue(null); // This will get updated on each iteration
    repeatedRegion.setLoopVariable(loopVarName);

    // Add a variable for the loop counter ($index in JSP)
    String loopCounterVarName = new StringBuffer().append(bi_Name)
            .append(GEN_SUFFIX_LOOP_COUNTER).toString();
    // The counter name, for example "ordersLoopCounter", is also used inside the GroupBy reference
    // in addDataGrouping. Changing one requires changing the other.
    Variable loopCounterVar = webApp
            .addVariable(loopCounterVarName, "Integer");
    msg = StringUtil.printf(Messages.getString("TableBuilder.Repeated_region_loop_counter_variable_for__72"), bi_Name); //$NON-NLS-1$
    loopCounterVar.putProperty("Information", msg);
    repeatedRegion.setCountVariable(loopCounterVarName);

    // Note that we don't bother with the SkipCount or MaxIndex if these attributes are blank
    if (bi_RowIndex != null && bi_RowIndex.length() != 0) {
        repeatedRegion.setSkipCount(bi_RowIndex);
    }
    if (bi_RowCount != null && bi_RowCount.length() != 0) {
        repeatedRegion.setMaxIndex(bi_RowCount);
    }

    // Act on the span that we're using as our main row in the HTML page
    repeatedRegion.setPageLocation(createPageLocation("dataRowRepeat"));
    repeatedRegion.setName("dataRowRepeat");

    // Generate the model
    repeatedRegion.invokeBuilder();
    repeatedRegion = null;

  } // addRepeatedRegion()

  //========================================================================
  // addAlternatingRowAttributes()
  //========================================================================

  /**
   * Add the alternating row colors (if provided)
   */
  private void addAlternatingRowAttributes() {

    AttributeSequencer attrSeq;

    // If necessary, add an AttributeSequencer call to set the alternating row colors
    if (bi_AlternatingRowColors != null && bi_AlternatingRowColors.length() != 0) {

        attrSeq = new AttributeSequencer(builderCall, genContext);
        if (attrSeq != null) {
            attrSeq.setName("rowColor");
            attrSeq.setAttributeName("bgcolor");
            attrSeq.setAttributeValues(bi_AlternatingRowColors);
            attrSeq.setPageLocation(createPageLocation("rowColor"));
            attrSeq.invokeBuilder();
            attrSeq = null;
        }

    }

    // If necessary, add an AttributeSequencer call to set the alternating row style classes
    if (bi_AlternatingRowStyleClasses != null && bi_AlternatingRowStyleClasses.length() != 0) {

        attrSeq = new AttributeSequencer(builderCall, genContext);
        if (attrSeq != null) {
            attrSeq.setName("rowClass");
            attrSeq.setAttributeName("class");
            attrSeq.setAttributeValues(bi_AlternatingRowStyleClasses);
            // Both sequencers target the same element, the one named "rowColor". The style classes
            // therefore cycle on the same row element as the colors.
            attrSeq.setPageLocation(createPageLocation("rowColor"));
            attrSeq.invokeBuilder();
            attrSeq = null;
        }

    }

  } // addAlternatingRowAttributes()

  //========================================================================
  // addTitleBarAttributes()
  //========================================================================

  /**
   * Add the title bar attributes (if provided)
   */
  private void addTitleBarAttributes() {

    AttributeSetter setter;

    if (bi_TitleBarColor != null && bi_TitleBarColor.length() != 0) {

         setter = new AttributeSetter(builderCall, genContext);
         if (setter != null) {
             setter.setName("titleBarColor");
             setter.setAttributeName("bgcolor");
             setter.setAttributeValue(bi_TitleBarColor);
             setter.setHandleExisting("Replace");
             setter.setPageLocation(createPageLocation("titleBar"));
             setter.invokeBuilder();
             setter = null;
         }
    }

    if (bi_TitleBarStyleClass != null && bi_TitleBarStyleClass.length() != 0) {

         setter = new AttributeSetter(builderCall, genContext);
         if (setter != null) {
             setter.setName("titleBarClass");
             setter.setAttributeName("class");
             setter.setAttributeValue(bi_TitleBarStyleClass);
             setter.setHandleExisting("Replace");
             setter.setPageLocation(createPageLocation("titleBar"));
             setter.invokeBuilder();
             setter = null;
         }
    }

  } // addTitleBarAttributes()

  //========================================================================
  // addDataGrouping()
  //========================================================================

  /**
   * When data grouping is on, this method hides the first column and creates
   * a variable used to show the data grouping span only for rows that are
   * marked as such.  Otherwise the data grouping span is always hidden.
   */
  private void addDataGrouping() {

    VisibilitySetter vSetter;
    StringBuffer groupByVarRef;

    // If the data grouping feature is on...
    if (bi_GroupByFirstColumn != null && bi_GroupByFirstColumn.equals("true")) {
        // Generate a variable to hold a list of true/false's that indicate whether
        // the current row should include the data grouping span
        IXml groupBy = XmlUtil.create(GEN_SUFFIX_GROUP_BY);
        String groupByVarName = new StringBuffer().append(bi_Name).append(GEN_SUFFIX_GROUP_BY).toString();
        Variable groupByVar = webApp.addVariable(groupByVarName, "XMLData");
        if (groupByVar != null) {
            groupByVar.setValue(groupBy);
            String msg = StringUtil.printf(Messages.getString("TableBuilder.GroupBy_visibility_setter_(row)_values_for__92"), bi_Name);
            groupByVar.putProperty("Information", msg);
        }
        groupByVarRef = new StringBuffer();
        groupByVarRef.append("${Variables/");
        groupByVarRef.append(groupByVarName);
        // The reference is nested, so the row index follows the repeated region's loop counter.
        // For a table named "orders" it reads
        // "${Variables/ordersGroupBy/Row[${Variables/ordersLoopCounter}]}". The counter name must
        // match the one created in addRepeatedRegion.
        groupByVarRef.append("/Row[${Variables/");
        groupByVarRef.append(bi_Name);
        groupByVarRef.append(GEN_SUFFIX_LOOP_COUNTER);
        groupByVarRef.append("}]}");


        // ...hide the placeholder for the data grouping field if the value
        // for the current iteration is not true
        vSetter = new VisibilitySetter(builderCall, genContext);
        if (vSetter != null) {
            vSetter.setName(HTML_GROUP_BY_SPAN);
            // The group-by span is shown only for rows whose GroupBy entry is exactly the string
            // "true".
            vSetter.setComparisonType("HideWhenNotEqual");
            vSetter.setFirstValue(groupByVarRef.toString());
            vSetter.setSecondValue("true");
            vSetter.setPageLocation(createPageLocation(HTML_GROUP_BY_SPAN));
            vSetter.invokeBuilder();
            vSetter = null;
        }
        groupByVarRef = null;

        // Hide the 1st column if the data grouping feature is on, since it
        // holds the placeholder that will be populated if necessary by the
        // data grouping column
        vSetter = new VisibilitySetter(builderCall, genContext);
        if (vSetter != null) {
            vSetter.setName(HTML_COL_1_VIS);
            vSetter.setComparisonType("HideAlways");
            vSetter.setPageLocation(createPageLocation(HTML_COL_1_VIS));
            vSetter.invokeBuilder();
            vSetter = null;
        }

    // ...otherwise, hide the data grouping span
    } else {

        vSetter = new VisibilitySetter(builderCall, genContext);
        if (vSetter != null) {
            vSetter.setName(HTML_GROUP_BY_SPAN);
            vSetter.setComparisonType("HideAlways");
            vSetter.setPageLocation(createPageLocation(HTML_GROUP_BY_SPAN));
            vSetter.invokeBuilder();
            vSetter = null;
        }

    }

  } // addDataGrouping()

  //========================================================================
  // addIndentation()
  //========================================================================

  /**
   * This method sets the width attribute of the column that will contain
   * the data row indent.
   */
  private void addIndentation() {

    AttributeSetter setter;
    VisibilitySetter vSetter;

    // Add a call to set the value of the width attribute if necessary
    if (bi_DataRowIndent != null && bi_DataRowIndent.length() != 0 && !bi_DataRowIndent.equals("0")) {
        setter = new AttributeSetter(builderCall, genContext);
        if (setter != null) {
            setter.setName("indentWidth");
            setter.setAttributeName("width");
            setter.setAttributeValue(bi_DataRowIndent);
            setter.setHandleExisting("Replace");
            setter.setPageLocation(createPageLocation("indent"));
            setter.invokeBuilder();
            setter = null;
        }

        // If the value of the width attribute is specified using a reference,
        // hide the indent span when the referenced value is equal to zero.
        if (bi_DataRowIndent.startsWith("${")) {
            vSetter = new VisibilitySetter(builderCall, genContext);
            if (vSetter != null) {
                vSetter.setName("indentVis");
                vSetter.setComparisonType("HideWhenEqual");
                vSetter.setFirstValue("0");
                vSetter.setSecondValue(bi_DataRowIndent);
                vSetter.setPageLocation(createPageLocation("indent"));
                vSetter.invokeBuilder();
                vSetter = null;
            }
        }

    // If the value of the width attribute is empty or zero, hide the
    // column containing the indent
    } else {
        vSetter = new VisibilitySetter(builderCall, genContext);
        if (vSetter != null) {
            vSetter.setName("indentVis");
            vSetter.setComparisonType("HideAlways");
            vSetter.setPageLocation(createPageLocation("indent"));
            vSetter.invokeBuilder();
            vSetter = null;
        }
    }

  } // addIndentation()

  //========================================================================
  // addProcessSourceDataCalls()
  //========================================================================

  /**
   * adds a method call and an event handler to trigger the call for the
   * on page load event of a table's html page.  The result of the call
   * is stored in a hidden output variable.
   */
  private void addProcessSourceDataCalls() {

      String methodCallName, outputVariableName, originalSource;
      ActionListAction action;
      EventHandler eventHandler;
      String msg;
      Variable outVar;

      // Precompute the name of our method call and the variable that will hold its result
      methodCallName = new StringBuffer().append(bi_Name).append(GEN_SUFFIX_PROCESS_SOURCE_DATA).toString();
      outputVariableName = new StringBuffer().append(bi_Name).append(GEN_SUFFIX_OUTPUT_VARIABLE_NAME).toString();

      // Our SourceData attribute is going to be overridden with a reference to
      // the variable that will hold the output of the method call. Make sure to
      // save the source data for later use in this method.
      originalSource = bi_SourceData;
      // From here on, bi_SourceData refers to the processed output rather than the value the user
      // entered, for example "${Variables/ordersOutputVariable}". registerTableBuilder has already
      // stored the original value in the metadata. The repeated region built in
      // handlePostConstruction iterates over this rewritten reference. If registration failed,
      // construction returns before this point and bi_SourceData keeps the original value.
      bi_SourceData = new StringBuffer("${Variables/").append(outputVariableName).append("}").toString();

      // Generate the variable that will hold the output of the method call.
      // Don't re-create the variable if it already exists.
      if (null == webApp.getVariable(outputVariableName)) {
          outVar = webApp.addVariable(outputVariableName, "XMLData");
          outVar.setHidden(true);

      }

      // Generate the method call.  If the method call already exists, it does nothing.
      if (null == webApp.getAction(methodCallName)) {
          action = webApp.addMethodCall(methodCallName, "TableMethods.processSourceData");
          if (action != null) {
              // The original sourceData will be the 1st arg
              String sourceDataRef = webApp.generateIndirectReference(originalSource,"XMLData");
              action.addArgumentSource(sourceDataRef);
              // The builder name will be the 2nd arg
              String nameRef = webApp.generateIndirectReference(bi_Name,"String");
              action.addArgumentSource(nameRef);
              // The output variable ID will be the 3rd arg
              action.addArgumentSource(new StringBuffer("\"").append(outputVariableName).append("\"").toString());
              msg = StringUtil.printf(Messages.getString("TableBuilder.Method_call_for__119"), bi_Name);  //$NON-NLS-1$
              action.putProperty("Information", msg);
          }
      }

      // Generate the event handler to trigger the method call
      eventHandler = new EventHandler(builderCall, genContext);
      if (eventHandler != null) {
          eventHandler.setName(new StringBuffer().append(tablePageName).append(GEN_SUFFIX_PROCESS_SOURCE_DATA).toString());
          eventHandler.setActionName(methodCallName);
          eventHandler.setEventName(new StringBuffer("Page:").append(tablePageName).append(":OnPageLoad").toString());
          eventHandler.invokeBuilder();
          eventHandler = null;
      }

  } // addProcessSourceDataCalls()

  //========================================================================
  // addTableAttributes()
  //========================================================================

  /**
   * Add the table-wide attributes (if provided)
   */
  private void addTableAttributes() {

    AttributeSetter setter;

    if (bi_TableWidth != null && bi_TableWidth.length() != 0) {

         setter = new AttributeSetter(builderCall, genContext);
         if (setter != null) {
             setter.setName("dataTableWidth");
             setter.setAttributeName("width");
             setter.setAttributeValue(bi_TableWidth);
             setter.setHandleExisting("Replace");
             setter.setPageLocation(createPageLocation("dataTable"));
             setter.invokeBuilder();
             setter = null;
         }
    }

    if (bi_BorderWidth != null && bi_BorderWidth.length() != 0) {

         setter = new AttributeSetter(builderCall, genContext);
         if (setter != null) {
             setter.setName("dataTableBorder");
             setter.setAttributeName("border");
             setter.setAttributeValue(bi_BorderWidth);
             setter.setHandleExisting("Replace");
             setter.setPageLocation(createPageLocation("dataTable"));
             setter.invokeBuilder();
             setter = null;
         }
    }

    if (bi_TableStyleClass != null && bi_TableStyleClass.length() != 0) {

         setter = new AttributeSetter(builderCall, genContext);
         if (setter != null) {
             setter.setName("dataTableClass");
             setter.setAttributeName("class");
             setter.setAttributeValue(bi_TableStyleClass);
             setter.setHandleExisting("Replace");
             setter.setPageLocation(createPageLocation("dataTable"));
             setter.invokeBuilder();
             setter = null;
         }
    }

  } // addTableAttributes()

  //========================================================================
  // buildDefaultColumns()
  //========================================================================

  /**
   * generates the columns of the table using the default builders
   */
  private void buildDefaultColumns()
  {
    StringTokenizer listTokenizer;
    int colNum;
    String tagName;
    String columnBuilderList;
    boolean dataGroupingEnabled;
    int limit; // One past the last column number to build

    dataGroupingEnabled = false;
    if (bi_GroupByFirstColumn != null && bi_GroupByFirstColumn.equals("true")) {
        dataGroupingEnabled = true;
    }

    // For each column name in our list and for each column up to our limit,
    // create the default builders unless a TableColumn builder handles the
    // column, using the standard instance names
    columnBuilderList = getTableColumnBuilderList();
    colNum = 1;
    // Columns 1 through maximumColumnCount are built. With the default of 10 and a list of 12
    // names, only the first 10 are used. With 3 names, colNum ends at 4, and hideUnusedColumns(3)
    // hides col4Vis through col10Vis.
    limit = maximumColumnCount + 1;

    // Use default column builders.
    listTokenizer = new StringTokenizer(bi_Columns, ",");
    // Loop through the list of column names and create the columns for them.
    while (listTokenizer.hasMoreElements() && colNum < limit) {
        tagName = (String)listTokenizer.nextElement();
        // A column claimed by a TableColumn builder still uses up its column number. Only its
        // default header and data texts are skipped. The list is the comma-separated text stored
        // under TableColumnBuilders for this table name.
        if (columnBuilderList == null || !listContainsName(columnBuilderList, tagName)) {
            buildDefaultColumn(colNum, tagName, dataGroupingEnabled);
        }
        colNum++;
    }
    listTokenizer = null;

    // If the page has more columns than the list, hide the remaining columns.
    hideUnusedColumns(colNum - 1);

  } // buildDefaultColumns()

  //========================================================================
  // buildAllDefaultColumns()
  //========================================================================

  /**
   * generates all of the columns of the table using the default builders,
   * even if any of the columns do not have data.  A visibility setter is
   * added for each column to hide it when it has no column name.
   */
  private void buildAllDefaultColumns()
  {
    int colNum;
    String columnNamesVarName;
    boolean dataGroupingEnabled;
    int limit; // One past the last column number to build
    IXml columns;
    Variable columnNamesVar;
    StringBuffer columnNameRefPrefix; // prefix of a reference to an element within the column names variable
    StringBuffer columnNameRef; // full reference within the column names variable
    StringBuffer controlID;
    String strControlID;
    VisibilitySetter vSetter;
    String msg;

    dataGroupingEnabled = false;
    if (bi_GroupByFirstColumn != null && bi_GroupByFirstColumn.equals("true")) {
        dataGroupingEnabled = true;
    }

    // Create the variable to hold the column names, if it doesn't exist.
    // If it does, nothing is built here.
    columnNamesVarName = new StringBuffer().append(bi_Name).append(GEN_SUFFIX_COLUMN_NAMES).toString();
    columnNamesVar = webApp.getVariable(columnNamesVarName);
    // When the column names variable already exists, this method builds nothing: no column texts
    // and no visibility setters.
    if (columnNamesVar == null) {
        columnNamesVar = webApp.addVariable(columnNamesVarName, "XMLData");
        msg = StringUtil.printf(Messages.getString("TableBuilder.Column_names_for_the__137"), bi_Name);  //$NON-NLS-1$
        columnNamesVar.putProperty("Information", msg);

        // Initialize the variable
        columns = XmlUtil.create("Columns");

        // Extra name in the variable, to allow indexing at [1]
        columns.addChildWithText("Name", "false");

        // For each column up to our limit, append a Name element to the column
        // names document and build the column's texts, referring to that element.
        colNum = 1;
        limit = maximumColumnCount + 1;
        columnNameRefPrefix = new StringBuffer();
        columnNameRefPrefix.append("${Variables/");
        columnNameRefPrefix.append(bi_Name);
        columnNameRefPrefix.append(GEN_SUFFIX_COLUMN_NAMES);
        columnNameRefPrefix.append("/Name[");
        while (colNum < limit) {
            columns.addChildWithText("Name", "false");
            columnNameRef = new StringBuffer();
            columnNameRef.append(columnNameRefPrefix.toString());
            columnNameRef.append(colNum);
            columnNameRef.append("]}");
            // Here tagName is itself a reference, for example
            // "${Variables/ordersColumnNames/Name[2]}". The header shows the referenced name. The
            // data text becomes a nested reference,
            // "${Variables/ordersLoopVar/${Variables/ordersColumnNames/Name[2]}}".
            buildDefaultColumn(colNum, columnNameRef.toString(), dataGroupingEnabled);

            // Unless this is the 1st column in the data grouping case,
            // hide the column when its name is false
            if (colNum != 1 || !dataGroupingEnabled) {
                vSetter = new VisibilitySetter(builderCall, genContext);
                if (vSetter != null) {
                    controlID = new StringBuffer(8);
                    controlID.append("col");
                    controlID.append(colNum);
                    controlID.append("Vis");

                    strControlID = controlID.toString();
                    vSetter.setName(strControlID);
                    // The column stays visible only while its Name entry holds something other
                    // than false. Every entry starts as "false".
                    vSetter.setComparisonType("HideWhenFalse");
                    vSetter.setFirstValue(columnNameRef.toString());
                    vSetter.setPageLocation(createPageLocation(strControlID));
                    vSetter.invokeBuilder();
                    vSetter = null;
                    controlID = null;
                }
            }

            colNum++;
            columnNameRef = null;
        }
        
        columnNamesVar.setValue(columns);
        columns = null;
        columnNameRefPrefix = null;

    }
  } // buildAllDefaultColumns()

  //========================================================================
  // buildDefaultColumn()
  //========================================================================

  /**
   * Build the header and data for a single column
   */
  private void buildDefaultColumn(int colNum, String tagName, boolean dataGroupingEnabled)
  {
    Text text;
    String strControlID;
    StringBuffer dataRef;
    StringBuffer controlID;

    // Unless this is the 1st column in the data grouping case, create the header
    if (colNum != 1 || !dataGroupingEnabled) {
        // Create header text
        text = new Text(builderCall, genContext);
        if (text != null) {
            if (tagName != null) text.setText(tagName);
            // Initial capacities fit two-digit column numbers exactly. "col10Header" is 11
            // characters, "col10Data" is 9 and "col10Vis" is 8. Larger numbers just grow the
            // buffer.
            controlID = new StringBuffer(11);
            controlID.append("col");
            controlID.append(colNum);
            controlID.append("Header");

            strControlID = controlID.toString();
            text.setPageLocation(createPageLocation(strControlID));
            text.setName(strControlID);
            text.invokeBuilder();
            text = null;
            controlID = null;
        }
    }

    // Create data text
    text = new Text(builderCall, genContext);
    if (text != null) {

        // Compute dataRef
        dataRef = new StringBuffer();
        // With no tag name, the data text is set to the empty string.
        if (tagName != null) {
            dataRef.append("${Variables/");
            dataRef.append(bi_Name);
            dataRef.append(GEN_SUFFIX_LOOP_VAR);
            dataRef.append("/");
            dataRef.append(tagName);
            dataRef.append("}");
        }

        controlID = new StringBuffer(9);
        controlID.append("col");
        controlID.append(colNum);
        controlID.append("Data");

        strControlID = controlID.toString();
        text.setText(dataRef.toString());
        text.setPageLocation(createPageLocation(strControlID));
        text.setName(strControlID);
        text.invokeBuilder();
        text = null;
        dataRef = null;
        controlID = null;
    }

  } // buildDefaultColumn()

  //========================================================================
  // hideUnusedColumns()
  //========================================================================

  /**
   * Hide all of the unused columns
   */
   private void hideUnusedColumns(int numberOfColumns)
   {
     int colNum;
     VisibilitySetter vSetter;
     StringBuffer controlID;
     String strControlID;

     // Hides columns numberOfColumns+1 through maximumColumnCount. Nothing is hidden when every
     // column was used or the count is zero.
     colNum = numberOfColumns+1;
     while (colNum <= maximumColumnCount) {
         controlID = new StringBuffer(8);
         controlID.append("col");
         controlID.append(colNum);
         controlID.append("Vis");

         strControlID = controlID.toString();
         vSetter = new VisibilitySetter(builderCall, genContext);
         if (vSetter != null) {
             vSetter.setName(strControlID);
             vSetter.setComparisonType("HideAlways");
             vSetter.setPageLocation(createPageLocation(strControlID));
             vSetter.invokeBuilder();
             vSetter = null;
         }

         colNum++;
         controlID = null;
     }

  } // hideUnusedColumns()

  //========================================================================
  // getOrCreateMetadataVariable()
  //========================================================================

  /**
   * This method returns the metadata variable for this application.  If the
   * variable does not yet exist, it is created along with the document
   * element for the DOM tree.
   */
  private Variable getOrCreateMetadataVariable()
  {
    Variable metadataVar;
    IXml value;
    StringBuffer info;

    // Get the metadata variable
    metadataVar = webApp.getVariable(VARNAME_TABLE_METADATA);
    if (metadataVar == null) {
        // Create the metadata variable and its DOM tree (should only happen once, upon the first call for a table builder)
        metadataVar = webApp.addVariable(VARNAME_TABLE_METADATA, "XMLData");
        value = XmlUtil.create(META_TAG_METADATA);
        metadataVar.setValue(value);
        info = new StringBuffer();
        info.append("Metadata for the ");
        info.append(bi_Name);
        info.append(" Table builder");
        metadataVar.putProperty("Information", info.toString());
        info = null;
    }
    return metadataVar;

  } // getOrCreateMetadataVariable()

  //========================================================================
  // getMetadata()
  //========================================================================

  /**
   * This method returns the metadata for an application that supports at
   * least one TableBuilder.  If the metadata variable doesn't exist, this
   * method returns null.
   */
  private IXml getMetadata()
  {
    IXml metadata = null;
    Variable metadataVar;

    // Get the metadata variable
    metadataVar = webApp.getVariable(VARNAME_TABLE_METADATA);
    if (metadataVar != null) {
        // Get the DOM tree
        metadata = (IXml)metadataVar.getValue();
    }
    return metadata;

  } // getMetadata()

  //========================================================================
  // getTableColumnBuilderList()
  //========================================================================

  /**
   * This method returns the list of TableColumn builder IDs for a Table
   * builder instance.  If there isn't metadata at all, this method
   * returns null.
   */
  private String getTableColumnBuilderList()
  {
    String list = null;
    IXml metadata;
    StringBuffer xpath;

    // Get the DOM tree
    metadata = getMetadata();
    if (metadata != null) {
        // Compute the xpath string
        xpath = new StringBuffer();
        // The path starts at the document element,
        // "Metadata/TableBuilder[@name='orders']/TableColumnBuilders", to reach this table's
        // entry.
        xpath.append(META_TAG_METADATA);
        xpath.append("/");
        xpath.append(META_TAG_TABLE_BUILDER);
        xpath.append("[@");
        xpath.append(META_ATTR_NAME);
        xpath.append("='");
        xpath.append(bi_Name);
        xpath.append("']/");
        xpath.append(META_TAG_COLUMN_BUILDERS);
        list = metadata.getText(xpath.toString());
        xpath = null;
    }
    return list;

  } // getTableColumnBuilderList()

  //========================================================================
  // registerTableBuilder()
  //========================================================================

  /**
   * This method adds a table builder instance to the table builder metadata
   * variable (which is created if necessary).  If this builder already
   * has an entry in the metadata (determined by its name), this method
   * does nothing.
   *
   * returns true if the builder is successfully registered; false if an
   * entry for this builder already exists.
   */
  private boolean registerTableBuilder()
  {
    boolean canRegister = true;
    Variable metadataVar;
    IXml metadata;
    IXml builder;
    StringBuffer xpath;

    metadataVar = getOrCreateMetadataVariable();
    metadata = (IXml)metadataVar.getValue();
    xpath = new StringBuffer();
    xpath.append(META_TAG_TABLE_BUILDER);
    xpath.append("[@");
    xpath.append(META_ATTR_NAME);
    xpath.append("='");
    xpath.append(bi_Name);
    xpath.append("']");
    // The builder's name is the key. A second Table builder with the same name in one web
    // application is rejected.
    builder = metadata.findElement(xpath.toString());
    xpath = null;
    if (builder != null) {
        canRegister = false;
    } else {
        builder = XmlUtil.create(META_TAG_TABLE_BUILDER);
        builder.setAttribute(META_ATTR_NAME,bi_Name);
        // At this point bi_SourceData still holds the original input, and bi_Columns holds the
        // cleaned or derived list.
        builder.addChildWithText(META_TAG_SOURCE_DATA,bi_SourceData);
        builder.addChildWithText(META_TAG_COLUMN_NAMES, bi_Columns);
        builder.addChildWithText(META_TAG_ROW_IDENTIFER,bi_HiddenRowIDTag);
        builder.addChildWithText(META_TAG_TABLE_PAGE_NAME,tablePageName);
        builder.addChildWithText(META_TAG_GROUP_BY_FIRST_COLUMN,bi_GroupByFirstColumn);
        builder.addChildWithText(META_TAG_MAXIMUM_COLUMN_COUNT, String.valueOf(maximumColumnCount));
        // Created empty. getTableColumnBuilderList reads its text as the comma-separated list of
        // TableColumn builders for this table.
        builder.addChildElement(META_TAG_COLUMN_BUILDERS);
        metadata.addChildElement(builder);
    }
    return canRegister;

  } // registerTableBuilder()

  //========================================================================
  // listContainsName()
  //========================================================================

  /**
   * This method returns true if the provided list of comma separated names
   * contains the provided name.
   */
  private boolean listContainsName(String list, String name)
  {
    boolean contains = false;
    int start;
    int end;
    int listLength;
    int nameLength;

    if (list != null && name != null) {
        listLength = list.length();
        nameLength = name.length();
        if (listLength != 0 && nameLength != 0) {
            start = list.indexOf(name);
            while (start != -1 && !contains) {
                end = start + nameLength;
                // A match counts only when the name is bounded by the list's start or end, or by
                // commas. In "OrderID" the name "ID" is not found.
                if (
                    // Is the name at the front or directly behind a comma?
                    (start == 0 || list.charAt(start-1) == ',') &&
                    // Is the name at the end or directly in front of a comma?
                    (end == listLength || list.charAt(end) == ',')
                    ) {
                    contains = true;
                }
                start = list.indexOf(name, start + 1);
            }
        }
    }
    return contains;

  } // listContainsName()

  //========================================================================
  // createPageLocation()
  //========================================================================

  /**
   * Create a page location given a control name
   */
  private Object createPageLocation(String controlName)
  {
    // Each control is found by name inside this table's imported page.
    return PageLocationConstructor.addSearch(basePageLocation, "NameSearch", controlName);

  } // createPageLocation()


  //========================================================================
  // getSourceDataColumns()
  //========================================================================

   /**
    * This method returns a list of the names of all of the columns
    * associated with the source data for a table.  If the source data
    * isn't properly formatted or if the source data variable doesn't yet
    * exist, this method returns an empty string.
    */
   private String getSourceDataColumns()
   {
     Variable dataVar;
     String varRef;
     String varName;
     String varPath;
     String strIndex, newVarPath;
     IXml data;
     int slashPos;
     int indexStartPos, indexEndPos;
     String msg;

     if (bi_SourceData != null && bi_SourceData.startsWith("${Variables/") && bi_SourceData.endsWith("}")) {

         // Remove the leading "${Variables/" and trailing "}"
         varRef = bi_SourceData.substring(12,bi_SourceData.length()-1);

         varName = null;
         varPath = null;

         // Get the index of the next slash
         slashPos = varRef.indexOf("/");
         if (slashPos == -1) {
             // The string contains no slashes, so the variable name is
             // the entire string
             varName = varRef;
         } else {
             // The string contains slashes.
             varName = varRef.substring(0,slashPos);
             varPath = varRef.substring(slashPos+1);
         }

         // Verify that we have a variable name
         if (varName != null && varName.length() != 0) {

             // Get the variable
             dataVar = webApp.getVariable(varName);
             if (dataVar != null) {
                data = (IXml)dataVar.getValue();

                // If we have a path to drill down, drill it down
                if (varPath != null && varPath.length() != 0 && data != null) {

                    indexStartPos = varPath.indexOf("[${Variables/");
                    indexEndPos = varPath.indexOf("]");
                    if (indexStartPos != -1 && indexEndPos > indexStartPos) {
                        // The reference inside the brackets is cut out by fixed offsets. 13 skips
                        // the characters of "[${Variables/", and indexEndPos-1 drops the "}" in
                        // front of "]". For "Row[${Variables/idx}]/Item", varName becomes "idx".
                        // The replacement only happens when the first "]" in the path comes after
                        // "[${Variables/".
                        varName = varPath.substring(indexStartPos+13,indexEndPos-1);
                        strIndex = getSourceDataArrayIndex(varName);

                        // Remove the ${Variables/foo} construct from the path
                        // and replace it with the value of the array index
                        newVarPath = new StringBuffer()
                            .append(varPath.substring(0,indexStartPos+1))
                            .append(strIndex)
                            .append(varPath.substring(indexEndPos))
                            .toString();
                        varPath = newVarPath;
                        newVarPath = null;
                    }

                    // Drill down the path to get a reference to the XML data
                    data = data.findElement(varPath);
                    if (data == null) {
                        msg = Messages.getString("TableBuilder.SourceData_does_not_evaluate_to_any_data.__As_a_result_TableColumn_builder_calls_cannot_be_used_with_this_table._176");  //$NON-NLS-1$
                        // This is reported at level 2, unlike the level 1 messages elsewhere.
                        // Processing continues, and the resulting column list is "".
                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                    }
                }
                // When the variable exists but holds no value, this returns "".
                return getAllColumnNames(data);

             }

         }

     }
     return "";

   } // getSourceDataColumns()

   /**
    * Returns the value of the named index variable if it is a non-negative
    * integer; otherwise reports an error and returns an empty string.
    */
   private String getSourceDataArrayIndex(String varName) {
    Variable indexVar;
    String strIndex;
    String msg;
    int intIndex;
    Object objIndex;

    indexVar = getWebApp().getVariable(varName);
    // The value is read through toString, so an Integer 3 becomes "3" before parsing.
    objIndex = indexVar == null ? null : indexVar.getValue();
    strIndex = objIndex == null ? "" : objIndex.toString();
    try {
        intIndex = Integer.parseInt(strIndex);
        if (intIndex >= 0) {
            return strIndex;
        } else {
            msg = StringUtil.printf(Messages.getString("TableBuilder.SourceData_contains_an_array_index_that_is_a_negative_value.__See_Variable_BuilderCall____178"), varName); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
        }
    } catch (NumberFormatException e) {
        msg = StringUtil.printf(Messages.getString("TableBuilder.SourceData_contains_an_array_index_that_cannot_be_parsed.__See_Variable_BuilderCall____181"), varName); //$NON-NLS-1$
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    }
    return "";
   }
   
   /**
    * This method returns a list of the names of all of the columns
    * in an XML document.  All children of the first row in the
    * document that are elements will be added.  Text and attributes
    * are ignored.
    */
   private String getAllColumnNames(IXml sourceData)
   {
     StringBuffer list;
     IXml row;
     IXml column;
     boolean addComma;

     list = new StringBuffer();
     addComma = false;

     if (sourceData != null) {
        // The first child element of the source data is taken as the first row. Its child element
        // names become the columns. <Orders><Order><ID/><Total/></Order></Orders> gives
        // "ID,Total". A repeated child name appears twice, and no rows gives "".
        row = sourceData.getFirstChildElement();
        if (row != null) {
            column = row.getFirstChildElement();
            while (column != null) {
                if (addComma) {
                    list.append(",");
                } else {
                    addComma = true;
                }
                list.append(column.getName());

                column = column.getNextSiblingElement();
            }
        }
    }

    return list.toString();
   } // getAllColumnNames()


} // TableBuilder
