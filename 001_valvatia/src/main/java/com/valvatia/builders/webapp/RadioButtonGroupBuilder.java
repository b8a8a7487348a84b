package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.RadioButtonGroup;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.util.JSPUtils;

/**
 * This builder convert one or more HTML <Input type= radio> tags into a repeated table
 */

public class RadioButtonGroupBuilder extends BaseWebAppControlBuilder implements IExemplar {

  /**
   * MANUAL is the LookupTable value meaning "no lookup table". setInputs compares it
   * case-insensitively, so "none" also turns the lookup off.
   */
  public static interface STATICS extends RadioButtonGroup.BuilderStaticValues {
    String MANUAL = "None";
    String MANUAL_VISIBLE = Messages.getString("RadioButtonGroupBuilder.None_1"); //$NON-NLS-1$
  }
  
  // Builder inputs
  String id = null;      
  String name = null;
  String value = null;   
  String options = null;
  String textKey = null;
  String valueKey = null;
  String selectedValue = null;
  String orientation = null;

  /**
   * These imports let the generated scriptlets name RepeatedRegion and RadioBoxMethods without a
   * package.
   */
  protected void handlePage (Page page) {
    JSPUtils.addImportsDirective (page, "com.valvatia.builders.webapp.methods.RepeatedRegion");
    JSPUtils.addImportsDirective (page, "com.valvatia.builders.webapp.methods.RadioBoxMethods");
  }


  /**
   * Constructs the HTML Content needed to repeat the table, find any JSP markup necessary
   * to bind to the properties and create the table.
   */
  protected void handleControl (Page page, IXml element) {
    // setInputs must run first, because every helper below reads id, options, keys and orientation
    // from the fields it fills.
    setInputs();
    element.setName ("table"); //$NON-NLS-1$
    // Read the table's own name before constructElement renames it to id_Table. This value becomes
    // the shared name of every radio input, which is what groups them.
    name = element.getAttribute ("name"); //$NON-NLS-1$

    // Only the exact, case-sensitive text "vertical" gives one row per item. Any other value lays
    // the items out horizontally.
    boolean bVertical = orientation.equals ("vertical"); //$NON-NLS-1$
    if (bVertical == true) {
      handleVertical (element);
    } else {
      handleHorizontal (element);
    }
  }
  
  protected void handleVertical (IXml element) {
    constructElement (element, element, true);
  }

  /**
   * Horizontal layout uses a single row, and each repeated item adds one cell to it.
   */
  protected void handleHorizontal (IXml element) {
    IXml tr = element.addChildElement ("tr");
    addTrName (tr);

    constructElement (tr, element, false);
  }

  protected void constructElement (IXml base, IXml element, boolean vertical) {
    IXml child = base.addChildElement("HTMLContent"); //$NON-NLS-1$
    // This opening brace is closed by the final "<% } %>" written in addRepeatEnd. It keeps the
    // Java locals named id and idRepeat inside this table's block.
    child.addCDATASection ("<% { %>"); //$NON-NLS-1$
    
    addKeys (child);
    
    child = base.addChildElement("HTMLContent"); //$NON-NLS-1$
    addRepeatJSP (child);
      
    IXml xmlSpan = base.addChildElement ("span"); //$NON-NLS-1$
    IXml xmlTD = null;
    // Vertical layout wraps every repeated cell in its own row.
    if (vertical == true) {   // Add a <tr name="id_Row"> for Static editing purposes.
      IXml tr = xmlSpan.addChildElement ("tr"); //$NON-NLS-1$
      addTrName (tr);
      xmlTD = tr.addChildElement ("td"); //$NON-NLS-1$
    } else {
      xmlTD = xmlSpan.addChildElement ("td");
    }
    
    addRepeatName (xmlSpan);
    addTdName (xmlTD);
    addInputXml (xmlTD);
    addLabelSection (xmlTD);
    
    child = base.addChildElement ("HTMLContent"); //$NON-NLS-1$
    addRepeatEnd (child);
    
    element.setAttribute ("name", new StringBuffer ().append (id).append ("_Table").toString ()); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /** 
   * Get the input values from the BuilderInputs into instance variables
   */
  protected void setInputs () {
    // These are the input defaults. Note that SelectionOptions defaults to the four-letter text
    // "null", not to a null reference.
    id = getBuilderInputs ().getString ("Name", "radiobox"); //$NON-NLS-1$ //$NON-NLS-2$
    options = getBuilderInputs ().getString ("SelectionOptions", "null"); //$NON-NLS-1$ //$NON-NLS-2$
    textKey = getBuilderInputs ().getString ("TextKey", ""); //$NON-NLS-1$ //$NON-NLS-2$
    valueKey = getBuilderInputs ().getString ("ValueKey", ""); //$NON-NLS-1$ //$NON-NLS-2$
    selectedValue = getBuilderInputs ().getString ("SelectedValue", ""); //$NON-NLS-1$ //$NON-NLS-2$
    orientation = getBuilderInputs ().getString ("Orientation", "vertical"); //$NON-NLS-1$ //$NON-NLS-2$
    
    // Level-2 messages only report the problem; generation carries on with the value as given.
    if (containsSpecialCharacters(options)) {
    	builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("RadioButtonGroupBuilder.RadioGroupData_contains_special_characters")); //$NON-NLS-1$
    }

    if (containsSpecialCharacters(selectedValue)) {
      builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("RadioButtonGroupBuilder.SelectedValue_contains_special_characters")); //$NON-NLS-1$
    }

    // the old builder inputs may have not made use of the default group behavior,
    // or left it out entirely by unchecking the default in the dialog (so
    // the list could be empty), so we must make sure we put in a selected control value
    if ((selectedValue == null) || (selectedValue.length () == 0)) {
      // An empty SelectedValue falls back to the older "Value" input, which may also be empty.
      selectedValue = getBuilderInputs ().getString ("Value", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    // See if we WANT to look this thing up...
    // add in the call to the get lu table method from the select list...
    //   options = "${MethodCall/aMethodName2}"
    String lookupTableName = getBuilderInputs().getString("LookupTable", null); //$NON-NLS-1$
    // A lookup table replaces all three data inputs with method references. For example, "Colors"
    // gives options "${MethodCall/ColorsGetLookupTable}" and textKey
    // "${MethodCall/ColorsGetLabelTagName}". If the method is missing, this only warns and the
    // reference is still produced.
    if (lookupTableName != null && !lookupTableName.equalsIgnoreCase(STATICS.MANUAL)) {
      String getLookupTableMethod = StringUtil.strcat(lookupTableName, "GetLookupTable"); //$NON-NLS-1$
      if (webApp.getMethod(getLookupTableMethod) == null) {
        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("RadioButtonGroupBuilder.LU_not_found")); //$NON-NLS-1$
      }
      options = StringUtil.strcat("${MethodCall/", getLookupTableMethod, "}"); //$NON-NLS-1$ //$NON-NLS-2$
      textKey = StringUtil.strcat("${MethodCall/", lookupTableName, "GetLabelTagName", "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      valueKey = StringUtil.strcat("${MethodCall/", lookupTableName, "GetValueTagName", "}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    // call "generateIndirectReference" on all the builder inputs
    options = generateIndirectReference (options, "Object"); //$NON-NLS-1$    
    textKey = generateIndirectReference (textKey, "String"); //$NON-NLS-1$    
    valueKey = generateIndirectReference (valueKey, "String"); //$NON-NLS-1$   
    selectedValue = generateIndirectReference (selectedValue, "String"); //$NON-NLS-1$   
  }

  protected void addInputXml (IXml xmlTD) {
    IXml xmlInput = XmlUtil.create("INPUT"); //$NON-NLS-1$
    xmlInput.setAttribute ("type", "radio"); //$NON-NLS-1$ //$NON-NLS-2$
    xmlInput.setAttribute ("name", name); //$NON-NLS-1$
    // For example, with id "radiobox" this becomes "<%=
    // radiobox.getValue(radioboxRepeat.getCurrentItem()) %>". The result is also stored in the
    // value field.
    value = StringUtil.strcat("<%= ", id, ".getValue(", id, "Repeat.getCurrentItem()) %>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    xmlInput.setAttribute ("value", value); //$NON-NLS-1$
    
    String checkedName = StringUtil.strcat("<%= ", id, ".getCheckedName(", id, "Repeat.getCurrentItem()) %>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    String checkedAttribute = StringUtil.strcat("<%= ", id, ".getCheckedAttribute(", id,     //$NON-NLS-1$
      "Repeat.getCurrentItem()) %>"); //$NON-NLS-1$
    // The attribute name here is itself a JSP expression, so both the name and the value of the
    // checked marker are decided per item at run time.
    xmlInput.setAttribute (checkedName, checkedAttribute);
    
    xmlTD.addChildElement (xmlInput);
  }
  
  protected void addKeys (IXml child) {
    // id is used verbatim as a Java variable name. It must be a legal identifier and must not be
    // declared twice in the same scope.
    String script = StringUtil.strcat(
      "<% \n", //$NON-NLS-1$
      "RadioBoxMethods ", id, " = new RadioBoxMethods();\n", //$NON-NLS-1$ //$NON-NLS-2$
      id, ".setTextKey(", textKey, ");\n",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      id, ".setValueKey(", valueKey, ");\n", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
      id, ".setSelectedValue(", selectedValue, ");\n", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      " %>"); //$NON-NLS-1$
    child.addCDATASection (script);
  }

  /**
   * Creates the beginning java code for a repeated region.  This should be called before
   * the static code begins (such as the open <tr> or <table>) and must eventually be
   * closed with a call to addRepeatEnd()
   * 
   * Note that in order to set properties at runtime we need to generate a new RepeatedRegion
   * object and have it iterate over the pieces we want to repeat
   * 
   * @param child
   */
  protected void addRepeatJSP (IXml child) {
    // The loop variable is named id + "Repeat". The while block is left open here and closed by
    // addRepeatEnd.
    String script = StringUtil.strcat(
      "<% \n", //$NON-NLS-1$
      "RepeatedRegion ", id, "Repeat = new RepeatedRegion();\n", id, "Repeat.setSourceList(", options, ");\n",   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
      "while (", id, "Repeat.hasNext()) {\n", " %>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    child.addCDATASection (script);
  }


  protected void addRepeatName (IXml repeat) {
    String repeatName = StringUtil.strcat (id, "_Repeat"); //$NON-NLS-1$
    repeat.setAttribute ("name", repeatName); //$NON-NLS-1$
  }

  protected void addTdName (IXml td) {
    String tdName = StringUtil.strcat (id, "_Column"); //$NON-NLS-1$
    td.setAttribute ("name", tdName); //$NON-NLS-1$
  }

  protected void addTrName (IXml tr) {
    String trName = StringUtil.strcat (id, "_Row"); //$NON-NLS-1$
    tr.setAttribute ("name", trName); //$NON-NLS-1$
  }

  protected void addLabelSection (IXml td) {
    String label = StringUtil.strcat("<%= ", id, ".getLabel(", id, "Repeat.getCurrentItem()) %>");
    IXml labelNode = td.addChildWithText("span", label); //$NON-NLS-1$
    String labelName = StringUtil.strcat(id, "_Label");
    labelNode.setAttribute("name", labelName); //$NON-NLS-1$
  }

  protected void addRepeatEnd (IXml child) {
    // next() must run before the brace closes the while block, or hasNext() would never advance.
    String endRepeat = StringUtil.strcat("<% ", id, "Repeat.next(); } %>"); 
    child.addCDATASection (endRepeat);
    // This guys is here to close the repeat if there were no items.
    // the RepeatedObject won't come back to the java scriptlet in this case.
    child.addCDATASection ("<% } %>"); //$NON-NLS-1$
  }
  
  public Object newInstance() {
    return new RadioButtonGroupBuilder();
  }
}
