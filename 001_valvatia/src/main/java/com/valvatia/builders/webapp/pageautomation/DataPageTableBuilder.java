/*
 * Reads the builder inputs for a data-page table, finds the target container element and rebuilds
 * its columns. It can add a counter column, a delete column (button, link or checkbox) and extra
 * named columns. It then either reorders and configures every column from the ChildrenInfo XML, or
 * places the added columns Before, After or Last. Finally it stores the container properties for
 * row create and delete methods, paging and empty-data handling. doBuilderCall must run first
 * because it fills the fields that processElement and the private helpers read. Most input
 * problems become warnings on the builder call; the one exception is a bean class that fails to
 * load in createAddedColumn, which is rethrown.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.api.DataPageTableModifier;
import com.valvatia.builders.webapp.pageautomation.content.BeanLeaf;
import com.valvatia.builders.webapp.pageautomation.content.BeanReference;
import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.PageDataLeaf;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataPageTableBuilder extends PageAutomationBuilderBase
  implements PageAutomationBuilder, IExemplar {

  protected String name;
  protected IXml childrenInfo;
  protected String deleteColumnStyle;
  /**
   * The delete and create fields keep these defaults unless the delete style is something other
   * than "No Delete Column". gatherDeleteMethodType may also reset deleteMethodType to "None".
   */
  protected String deleteLinkText = null;
  protected String deleteButtonText = null;
  protected String deleteMethodType = "None";
  protected String deleteMethod = null;
  /**
   * Read only for the byKey delete types, so it stays null for every other type and the key-field
   * check in processContainer is skipped.
   */
  protected String keyField = null;
  protected String createMethod = null;
  protected boolean addCounterColumn;
  /**
   * Trimmed names after the reserved-name check, or the shared empty list when no AddOtherColumns
   * input is given.
   */
  protected List addedColumns;
  /**
   * When true, ChildrenInfo decides the order and settings of all columns; when false,
   * placeAddedColumns decides where the new columns go.
   */
  protected boolean manageColumns;
  protected String placeAddedColumns = null;
  protected String counterColumnHead = null;
  protected String deleteColumnHead = null;
  protected String dataPagingPageSize= null;
  /**
   * Stays null unless paging is enabled and AutomaticReset is true, so the PagingAutoReset
   * property is only written in that case.
   */
  protected Boolean pagingAutoReset = null;
  protected String emptyDataAction=null;
  /**
   * Read only when EmptyDataAction is "CustomLocationHidden"; otherwise null is stored for
   * CustomHideLocation.
   */
  protected String customHideLocation=null;
  protected String emptyDataMessage=null;
  protected String emptyDataMessageLocation=null;

  // Constants for specialized processing.
  private static final String COLUMN_NAME="Name";
  /**
   * Child element names read from each row of the ChildrenInfo XML.
   */
  private static final String COLUMN_HEADING="Heading";
  private static final String COLUMN_WIDTH="Width";
  private static final String COLUMN_ALIGN="Alignment";
  private static final String COLUMN_SORT="Sortable";
  private static final String COLUMN_STATUS="Status";
  
  /**
   * Values of a row's Status element; any other value leaves the display mode unchanged.
   */
  private static final String CHISVAL_DONT_CHANGE="Do Not Change";
  private static final String CHISVAL_SHOW="Show";
  private static final String CHISVAL_HIDE="Hide";
  
  private static final String NO_COLUMN_STYLE="No Delete Column";
  private static final String BUTTON_STYLE="Button";
  private static final String CHECKBOX_STYLE="Checkboxes";
  private static final String LINK_STYLE="Link";
  private static final String CREATE_METHODS_ONLY_STYLE="CreateMethodsOnly";
  
  
  public void doBuilderCall(GenContext genContext,AutomationHelper helper,
      BuilderCall builderCall, BuilderInputs builderInputs) 
  {
    // Runs first; every later step reads the inherited genContext, helper, builderCall and
    // builderInputs fields.
    super.doBuilderCall(genContext,helper,builderCall,builderInputs);

    String defaultName = null;
    name = builderInputs.getString("Name", null);
    String singleField = builderInputs.getString("SingleField", null);
    childrenInfo = builderInputs.getXml("ChildrenInfo", null);
    addCounterColumn = builderInputs.getBoolean("AddCounterColumn", false);
    String addOtherColumns = builderInputs.getString("AddOtherColumns", null);
    deleteColumnStyle = builderInputs.getString("DeleteColumnStyle", 
      NO_COLUMN_STYLE);
    // CreateMethodsOnly also reads these inputs, because it writes the same row-method properties
    // without adding a column.
    if (!deleteColumnStyle.equalsIgnoreCase(NO_COLUMN_STYLE)) {
      deleteLinkText = builderInputs.getString("DeleteLinkText", null);
      deleteButtonText = builderInputs.getString("DeleteButtonText", null);
      deleteMethodType = builderInputs.getString("DeleteMethodType", "None");
      deleteMethod = builderInputs.getString("DeleteMethod", null);
      createMethod = builderInputs.getString("CreateMethod", null);
    } 
    manageColumns = builderInputs.getBoolean("ManageColumns", true);
    // Custom headings and placement are read only when ChildrenInfo is not managing the columns.
    if (!manageColumns) {
      counterColumnHead = builderInputs.getString("CounterColumnHead", null);
      deleteColumnHead = builderInputs.getString("DeleteColumnHead", null);
      placeAddedColumns = builderInputs.getString("PlaceAddedColumns", null);
    }
    
    /*
     * Data paging support
     */
    boolean enableDataPaging = builderInputs.getBoolean("EnableDataPaging",
        false);
    if (enableDataPaging) {
      dataPagingPageSize = builderInputs.getString("DataPagingPageSize",
          null);

      boolean b = builderInputs.getBoolean("AutomaticReset", false);
      if (b) pagingAutoReset = Boolean.TRUE;
    }
    
    
    //Gather the Added Columns and pre-validate their name. 
    gatherAddOtherColumns(addOtherColumns);
    //Gather the Delete Method Type and pre-validate the method or key field. 
    gatherDeleteMethodType();

    /*
     * Support for Empty Data action
     */
    emptyDataAction = builderInputs.getString("EmptyDataAction",
        "HeadersMessage");
    emptyDataMessage = builderInputs.getString("EmptyDataMessage",null);
    emptyDataMessageLocation = builderInputs.getString("CustomMessageLocation",null);
    // The custom hide location applies only to this one action value.
    if (emptyDataAction.equalsIgnoreCase("CustomLocationHidden")) {
      customHideLocation = builderInputs.getString("CustomHideLocation",null);
    }
    
    
    // processElement does all the container rewriting. The found element's name is still used as
    // DefaultName even when that element is not a container.
    Element element = processElement(singleField);
    if (element != null) {
      defaultName = element.getName();
    }

    // DefaultName is written back to the inputs only at design time.
    if (genContext.isDesignTime()) 
      builderInputs.setString("DefaultName", defaultName);
  }
  
  //Gather the Added Columns and pre-validate their name. 
  private void gatherAddOtherColumns(String addOtherColumns) {
    // For example, "a, b" splits on commas into "a" and "b", and each name is trimmed and passed
    // through the reserved-name check. The builder call is passed to that check at design time and
    // null at run time.
    if (addOtherColumns == null) {
      addedColumns = Collections.EMPTY_LIST;
    } else {
      String[] array = StringUtil.tokenize(addOtherColumns, ",", false);
      addedColumns = new ArrayList();
      for (int i = 0; i < array.length; i++) {
        String colName = array[i].trim();
        colName = DataPageBuilder.checkReservedName(colName, genContext.isDesignTime()? builderCall :  null);
        addedColumns.add(colName);
      }
    } 
  }
  
  //Gather the Delete Method Type and pre-validate the method or key field. 
  private void gatherDeleteMethodType() {
    // The byKey types need both a delete method and a KeyField, and fall back to "None" with a
    // warning if either is missing. The byOrdinal types need only the method. Any other value,
    // including "None", is left alone.
    if ("byKeyNoRemove".equals(deleteMethodType) ||
        "byKeyRemove".equals(deleteMethodType)) {
      keyField = builderInputs.getString("KeyField", null);
      if (deleteMethod != null && deleteMethod.length() != 0) {
        if (keyField == null || keyField.length() == 0) {
          builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Res.getString("DataPageTableBuilder.Key_Field_not_specified,_changing___Delete_Method_Type___to___None.__6"));
          deleteMethodType = "None";
        } else {
          checkMethod(deleteMethod, Res.getString("DataPageTableBuilder.Delete_7"));
        }
      } else {
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Res.getString("DataPageTableBuilder.Delete_Row_Method_not_specified,_changing___Delete_Method_Type___to___None.__5"));
        deleteMethodType = "None";
      }
    } else if ("byOrdinalNoRemove".equals(deleteMethodType) ||
        "byOrdinalRemove".equals(deleteMethodType)) {
      if (deleteMethod != null && deleteMethod.length() != 0) {
        checkMethod(deleteMethod, Res.getString("DataPageTableBuilder.Delete_9"));
      } else {
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Res.getString("DataPageTableBuilder.Delete_Row_Method_not_specified,_changing___Delete_Method_Type___to___None.__8"));
        deleteMethodType = "None";
      } 
    }
  }

  // Warns if the named method is not an action of type 2, 3 or 4 in the web app.
  private void checkMethod(String methodName, String methodType) {
    // methodType is only a label for the warning text; the check itself looks only at the action
    // type of the named method in the web app.
    int actionType = helper.getWebApp().getActionType(methodName);
    if (actionType != WebApp.METHOD_ACTION
      && actionType != WebApp.LINKED_MODEL_ACTION
      && actionType  != WebApp.LJO_METHOD_ACTION) {
      String msg = StringUtil.printf(
        Res.getString("DataPageTableBuilder.{0}_Method___{1}___not_found._10"),
        methodType, methodName);
      builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
    }
  }
  
  /**
   * Has three outcomes. A locator that is not found gives a warning and returns null. A container
   * is checked for being hidden and then rebuilt. Any other element gives an error and is returned
   * without processing.
   */
  protected Element processElement(String locator) {
    Element element = helper.findElement(locator);
    if (element == null) {
      String msg = StringUtil.printf(Res.getString("DataPageTableBuilder.0"), locator);
      builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
    }
    else if (element instanceof Container) {
        // Warn if the element has been hidden before being used in automation.
        String msg = AutomationHelper.checkIfElementHidden(element, locator);
        if (msg != null) {
          builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        }
        Container container = (Container) element;
      processContainer(container);
    }
    else {
      String msg = StringUtil.printf(Res.getString("DataPageTableBuilder.1"), locator);
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
    }
    return element;
  }

  /**
   * Column changes work on the live children list and a name-keyed map of it. Container properties
   * are written at the end. The order matters: the counter goes in first so its index can shift
   * where later columns are inserted.
   */
  private void processContainer(Container container) {
    container.setBuilderCall(builderCall);
    addTemplateInfoToElement(container);

    List children = container.getChildren();

    // Add the counter column as the first child.

    int insertionIndex = 0;
    
    // Keyed by child name, so columns added by an earlier run of this builder are found and reused
    // instead of duplicated.
    Map chMap = new HashMap();
    Iterator iter = children.iterator(); 
    while (iter.hasNext()) {
      Element item = (Element)iter.next();
      chMap.put(item.getName(), item);
    }

    if (addCounterColumn) {
      // For example, a container named "orders" gets the counter column "orders_Counter".
      String counterColumnName = new StringBuffer()
        .append(container.getName())
        .append(Fields.COUNTER_SUFFIX).toString();
      // If it already exists (e.g., edit data page table and ran builder again), do not create it.
      if (chMap.get(counterColumnName) == null) {
        Leaf counter = new Leaf(helper.getWebApp(), builderCall, container, counterColumnName, "positiveInteger");
        counter.setIsSpecialCounter(true);
        AutomationHelper.assignNodes(counter, container.getPage(), counterColumnName, false);
        counter.putLocalProperty("IsPostGeneratedElement", Boolean.TRUE);
        if (counterColumnHead != null) {
          counter.setLabel(counterColumnHead);
        }
        chMap.put(counterColumnName, counter);
        // Put at index 0, and insertionIndex moves to 1 so that Before-placed columns follow the
        // counter. If the counter already exists, insertionIndex stays 0.
        children.add(insertionIndex++, counter);
      }
    }


    // Add the delete column.
    Leaf delete = null;
    String deleteColumnName = null;
    boolean createMethods = false;
    // CreateMethodsOnly adds no column but still causes the row-method properties to be written
    // below.
    if (deleteColumnStyle.equals(CREATE_METHODS_ONLY_STYLE)) {
      createMethods = true;
    }
    else if (!deleteColumnStyle.equals(NO_COLUMN_STYLE)) {
      // For example, a container named "orders" gets the delete column "orders_PageAutoDelete".
      deleteColumnName = new StringBuffer()
      .append(container.getName())
      .append("_PageAutoDelete").toString();
      delete = (Leaf)chMap.get(deleteColumnName);
      // If it already exists (e.g., editing the data page table and ran builder again), do not create it.
      if (delete == null) {
        delete = addDeleteColumn(container, deleteColumnName);
      }
      if (deleteColumnHead != null) {
        delete.setLabel(deleteColumnHead);
      }
    }

    if (manageColumns) {
      // Remove all children, then add them back in based on the ChildrenInfo xml.

      if (delete != null) {
        // A newly built delete column is not yet in children or the map, so it is added to the map
        // here, where processChildrenInfoTable can place it or append it.
        chMap.put(deleteColumnName, delete);
      }
      
      processChildrenInfoTable(container, chMap);
    }
    else {
      // Add them back in their place.
      if (placeAddedColumns != null && !placeAddedColumns.equalsIgnoreCase("After")) {
        if (placeAddedColumns.equalsIgnoreCase("Before")) {
          insertAddedColumns(container, children, insertionIndex);

          // add delete at end.
          if (delete != null && !children.contains(delete)) {
            children.add(delete);
          }
          
        }
        else if (placeAddedColumns.equalsIgnoreCase("Last")) {

          if (delete != null && !children.contains(delete)) {
            children.add(delete);
          }

          insertionIndex = children.size();  // one past last
          insertAddedColumns(container, children, insertionIndex);

        }
      }
      else {
        insertionIndex = children.size();  // one past last
        insertAddedColumns(container, children, insertionIndex);
        if (delete != null && !children.contains(delete)) {
          children.add(delete);
        }
      }
    }
    
    // Runs when a delete column exists or the style is CreateMethodsOnly. For bean containers the
    // delete type is forced to byOrdinalNoRemove, whatever the input says.
    if (createMethods || delete != null) {
      // Change the properties to add the create method option, keeping the data from the dialog.
      container.putLocalProperty("CreateRowMethods", Boolean.TRUE);
      if (container.getBooleanProperty("IsBean", false)) {
        container.putLocalProperty("DeleteMethodType", 
          "byOrdinalNoRemove");
      }
      else {
        container.putLocalProperty("DeleteMethodType", deleteMethodType);
      }
      container.putLocalProperty("DeleteMethod", deleteMethod);
      container.putLocalProperty("KeyField", keyField);
      container.putLocalProperty("CreateMethod", createMethod);

      if (genContext.isDesignTime() && createMethod != null && createMethod.length() != 0) {
        checkMethod(createMethod, Res.getString("DataPageTableBuilder.Add_Row_16"));
      }

      // A key field containing "${" is left unchecked; otherwise it must be a direct child of the
      // container.
      if (genContext.isDesignTime() && keyField != null && keyField.indexOf("${") == -1 && container.findChild(keyField) == null) {
        String msg = StringUtil.printf(
          Res.getString("DataPageTableBuilder.Keyfield_named___{0}___was_not_found_in___{1}.__18"),
          keyField,
          container.getName());
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
      }
    }
    //
    // Set the "paging" properties
    //
    container.setDataPagingPageSize(dataPagingPageSize);
    if (pagingAutoReset != null) container.putLocalProperty("PagingAutoReset", pagingAutoReset);
    //
    // Set the "empty data" properties
    //
    if (emptyDataAction != null) {
      // The four empty-data properties are written together, so values left unset are stored as
      // null.
      container.putLocalProperty("EmptyDataAction",emptyDataAction);
      container.putLocalProperty("EmptyDataMessage",emptyDataMessage);
      container.putLocalProperty("CustomHideLocation",customHideLocation);
      container.putLocalProperty("EmptyDataMessageNamedLocation",emptyDataMessageLocation);
    }
  } 


  /**
   * insertionIndex is advanced after each insert so the columns keep their input order. For
   * example, starting at 1 with [a, b], a goes to index 1 and b to index 2.
   */
  private void insertAddedColumns(Container container, List children, int insertionIndex) { 
    Iterator iterator = addedColumns.iterator();
    while(iterator.hasNext()) 
    {
      String addName = (String) iterator.next();
      Leaf leaf = createAddedColumn(container, addName, builderCall);
      children.add(insertionIndex++, leaf);
    }
  }

  private void processChildrenInfoTable(Container container, Map chMap) {
    // The children are rebuilt from scratch in ChildrenInfo row order. Each row removes its entry
    // from chMap, so only columns no row named are left over for the append at the end.
    container.getChildren().clear();

    for (IXml node = childrenInfo.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
      String colName = node.getText(COLUMN_NAME);
      if (colName == null || colName.length() == 0) continue;

      Element child = (Element)chMap.remove(colName);
      if (child == null) {
        // A name that is neither an existing child nor an added column is warned about and
        // skipped. If a row names the same added column twice, a second leaf is created, because
        // the first entry was already removed from the map.
        if (!addedColumns.contains(colName)) {
          String warning = StringUtil.printf(Res.getString("unknown_column_referenced"),colName);
          builderCall.addMessage(BuilderCall.SEVERITY_WARNING,warning);
          continue;
        }
        child = createAddedColumn(container, colName, builderCall);
      }

      container.addChild(child);

      String status = node.getText(COLUMN_STATUS);
      // "Counter Column" only marks Leaf children, and "Hide Conditionally" and unknown statuses
      // keep the current display mode.
      if (status != null && !status.equals(CHISVAL_DONT_CHANGE)) {
        if (status.equals(CHISVAL_SHOW))
          child.setDisplayMode(DataDefinitionElement.DISPLAY_AUTO);
        else if (status.equals(CHISVAL_HIDE))
          child.setDisplayMode(DataDefinitionElement.DISPLAY_NONE);
        else if(status.equals("Counter Column")) {
          //Set the flag only if it was a Leaf...
          if(child instanceof Leaf)
          {
            ((Leaf)child).setIsSpecialCounter(true);
          }
        }else if(status.equals(Fields.CHISVAL_CONDITIONAL)) {
          // Leave as is.
          
        }
      }

      String heading = node.getText(COLUMN_HEADING);
      // Heading is copied to both label and default label even when the row has none, which sets
      // both to null.
      child.setLabel(heading);
      child.setDefaultLabel(heading);

      String width = node.getText(COLUMN_WIDTH);
      if (width != null && width.length() != 0) {
        child.putLocalProperty("ColumnWidth", width);
      }

      String align = node.getText(COLUMN_ALIGN);
      // A width or alignment is stored only when present, and "Default" alignment stores nothing.
      if (align != null && align.length() != 0 && !align.equals("Default")) {
        child.putLocalProperty("ColumnAlignment", align);
      }

      String sortable = node.getText(COLUMN_SORT);
      // translate to what we write
      sortable = convertSortType(sortable);
      
      if (sortable != null) {
        // Post-generated columns cannot be sorted.
        if (child.getBooleanProperty("IsPostGeneratedElement", false)) {
          String warning = StringUtil.printf(
            Res.getString("sorting_not_allowed"),colName);
          builderCall.addMessage(BuilderCall.SEVERITY_WARNING,warning);
        } else {
          child.putLocalProperty("ColumnSortType", sortable);
        }
      }
    }

    // When done updating, put the remaining children back.
    if (!chMap.isEmpty()) {
      builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Res.getString("Some_children_do_not"));
      Iterator iter1 = chMap.values().iterator();  
      while (iter1.hasNext()) {
        Element ch = (Element)iter1.next();
        container.addChild(ch);
      }
    }
  }

  /**
   * Convert values from UI to find the values used by the code.
   */
  public static String convertSortType(String sortable) {
    // For example, "number" becomes "Numbers" and "Case Insensitive String" becomes
    // "CaseInsensitive". Any other non-empty value becomes "CaseSensitive". null means no sort
    // property is written.
    if (sortable == null || sortable.length() == 0 || sortable.equalsIgnoreCase("Not Sortable"))
      return null;

    if (sortable.equalsIgnoreCase("Date")) {
      sortable = "Date";
    }
    else if (sortable.equalsIgnoreCase("Number")) {
      sortable = "Numbers";
    }
    else if (sortable.equalsIgnoreCase("Case Insensitive String")) {
      sortable = "CaseInsensitive"; 
    }
    else {
      sortable = "CaseSensitive";
    }
    return sortable;
  }

  /**
   * A BeanReference container gets a BeanLeaf built from the bean class loaded by name; other
   * containers get a plain string Leaf whose data source extension is the column name. A
   * class-load failure is reported as an error and then rethrown wrapped, which stops the builder.
   */
  public static Leaf createAddedColumn(Container container, String colName, BuilderCall builderCall) 
  {
    Leaf insChild = null;
    WebApp webApp = container.getWebApp();
    if (container instanceof BeanReference) {
      try {
        String classname = ((BeanReference)container).getClassname();
        Class beanClass = DynamicClassLoader.loadClass(classname);
        insChild = new BeanLeaf(webApp, builderCall, container, colName,
          "string", beanClass, null);
      }
      catch (Exception e) {
        builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Res.getString("DataPageTableBuilder.Failed_to_add_additional_column__22") + e.toString());
        throw new WrappedException(e);
      }
    }
    else {
      insChild = new Leaf(webApp, builderCall, container, colName,
        "string");
      insChild.setDataSourceExtension(colName);
    }
    // minOccurs 0 marks the column as optional. prepareGeneratedLeaf then gives it a blank control
    // and the generated flag.
    insChild.setMinOccurs(0);
    prepareGeneratedLeaf(insChild,container.getPage(),true);
    return insChild;
  }

  /**
   * This function is used to finish the construction of generated leaf nodes - 
   * set the the "IsPostGeneratedElement" tag and assign the nodes to the 
   * screenflow. 
   */
  public static void prepareGeneratedLeaf(Leaf insChild,Page page,boolean setBlank) {
    // createAddedColumn always passes true, so added columns start with a blank control type.
    if (setBlank)  {
      insChild.setControlType(Element.CT_BLANK);
    }
    insChild.putLocalProperty("IsPostGeneratedElement",Boolean.TRUE); 
    AutomationHelper.assignNodes(insChild,page,insChild.getName(),false);
  }
  

  /**
   * Button and link columns both call the action "<container>_Remove" with the counter argument
   * named "<container>_Remove_Arg1", for example "orders_Remove_Arg1", and are display-only. The
   * checkbox style instead flags the container and adds a boolean input that is kept out of the
   * model. Any other style returns null.
   */
  private Leaf addDeleteColumn(Container container, String deleteColumnName) {
    Leaf delete = null;
    if (deleteColumnStyle.equals(BUTTON_STYLE)) {
      delete = new Leaf(helper.getWebApp(), builderCall, container, deleteColumnName, "string");
      delete.setControlType(Element.CT_BUTTON);
      delete.putLocalProperty("ButtonLabelSource",
        "Specify");
      delete.putLocalProperty("ButtonLabel", deleteButtonText);
      delete.putLocalProperty("ActionType", 
        "IfInForm");
      delete.putLocalProperty("IsModelAction", "true");
      delete.putLocalProperty("RenderOuterPage", "true");
      String removeMethodName;
      removeMethodName = new StringBuffer()
      .append(container.getName())
      .append("_Remove").toString();  
      delete.putLocalProperty("Action", removeMethodName);
      delete.putLocalProperty("ActionArgCounterName", 
        new StringBuffer().append(removeMethodName).append("_Arg1").toString());

      delete.setInputOutputType(PageDataLeaf.IOT_DISPLAY);
    }
    else if (deleteColumnStyle.equals(LINK_STYLE)) {
      delete = new Leaf(helper.getWebApp(), builderCall, container, deleteColumnName, "string");
      delete.setControlType(Element.CT_LINK);
      delete.putLocalProperty("LinkTextSource",
        "Specify");
      delete.putLocalProperty("LinkText", deleteLinkText);
      delete.putLocalProperty("ActionType", 
        "IfInForm");
      delete.putLocalProperty("IsModelAction", "true");
      delete.putLocalProperty("RenderOuterPage", "true");
      String removeMethodName = 
        new StringBuffer().append(container.getName())
        .append("_Remove").toString();
      delete.putLocalProperty("Action", removeMethodName);
      delete.putLocalProperty("ActionArgCounterName",
        new StringBuffer().append(removeMethodName).append("_Arg1").toString());

      delete.setInputOutputType(PageDataLeaf.IOT_DISPLAY);
    }
    else if (deleteColumnStyle.equals(CHECKBOX_STYLE)) {
      container.putLocalProperty("ContainerUsingCheckboxes", Boolean.TRUE);
      delete = new Leaf(helper.getWebApp(), builderCall, container, deleteColumnName, "boolean");
      delete.setControlType(Element.CT_CHECKBOX);
      delete.setInputOutputType(PageDataLeaf.IOT_INPUT);
      delete.setDataSourceOverride("false"); // not contained in model
    }
    if (delete != null) {
      AutomationHelper.assignNodes(delete, container.getPage(), deleteColumnName, false);
      delete.putLocalProperty("IsPostGeneratedElement",Boolean.TRUE);
      delete.setMinOccurs(0);
    }
    return delete;
  }



  /**
   * Returns a new builder whose fields are all at their defaults.
   */
  public Object newInstance() { return new DataPageTableBuilder(); }


  /**
   * COUNTER_SUFFIX names the counter column, and CHISVAL_CONDITIONAL is the ChildrenInfo status
   * that leaves the display mode as it is.
   */
  public static interface Fields extends DataPageTableModifier.BuilderStaticValues {
   public static final String COUNTER_SUFFIX = "_Counter";
   public static final String CHISVAL_CONDITIONAL = "Hide Conditionally";
  }
}
