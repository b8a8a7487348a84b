/*
 * Sets field types on page elements chosen by locator, then generates a hidden web-app method
 * that, when the web app loads, sets date and time formats and adds extra date parsers on every
 * StandardFormatter variable. doBuilderCall stores the helper, call and inputs in fields first,
 * because processElement, manageFormatFields, manageOneFormatField and addRequestedDateParsers
 * read them later. For each row of the type table it translates the type label, applies it to the
 * matching element and builds a default name from the element names. The generated method body is
 * built in one buffer and is added only when a format or parser input is present.
 */
package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.builders.webapp.pageautomation.content.Container;
import com.valvatia.builders.webapp.pageautomation.content.Element;
import com.valvatia.builders.webapp.pageautomation.content.Leaf;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This builder sets the type of fields and the date and time formats.
 * 
 */
public class DataPageFormatterBuilder implements PageAutomationBuilder, IExemplar  {
  
  /**
   * Maps the type labels of the type table to schema type names; a label missing from the map
   * gives null, and processElement passes that null on to setType.
   */
  protected static Map translateTableTypeToSchemaType;

  static {
    Map tMap = new HashMap();
    tMap.put(DataPageFormatterBuilder.Fields.TYPEVAL_BOOLEAN, "boolean");
    tMap.put(DataPageFormatterBuilder.Fields.TYPEVAL_FLOAT, "float");
    tMap.put(DataPageFormatterBuilder.Fields.TYPEVAL_INTEGER, "integer");
    tMap.put(DataPageFormatterBuilder.Fields.TYPEVAL_STRING, "string");
    tMap.put(DataPageFormatterBuilder.Fields.TYPEVAL_DATE, "date");
    tMap.put(DataPageFormatterBuilder.Fields.TYPEVAL_DATETIME, "dateTime");
    tMap.put(DataPageFormatterBuilder.Fields.TYPEVAL_TIME, "time");
    translateTableTypeToSchemaType = tMap;
  }
  
  protected String name;
  protected IXml parsers;
  protected AutomationHelper helper;
  protected BuilderCall builderCall;
  protected BuilderInputs builderInputs;

  
  public interface Fields {
	public final static String NAME                  = "Name";
	public final static String TYPE_MODIFICATIONS    = "TypeModifications";
	public final static String REQUESTED_PARSERS      = "RequestedParsers";
	
	public final static String TMLABEL_FIELD         = "Field";
	public final static String TMLABEL_TYPE          = "Type";
	
	public final static String DATE_FORMAT  		  = "DateFormat";
	public final static String TIME_FORMAT  		  = "TimeFormat";
	public final static String DATETIME_FORMAT  	  = "DateTimeFormat";
	
	public final static String DATE_SAMPLE  		  = "DateSample";
	public final static String TIME_SAMPLE  		  = "TimeSample";
	public final static String DATETIME_SAMPLE  	  = "DateTimeSample";
	
	public final static String DTFVAL_NONE           = "[No Formatting]";
	public final static String DTFVAL_USER           = "[The Server's Default]";
	
	public final static String TYPEVAL_STRING         = "String";
	public final static String TYPEVAL_INTEGER        = "Integer";
	public final static String TYPEVAL_FLOAT          = "Floating Point";
	public final static String TYPEVAL_BOOLEAN        = "Boolean";
	public final static String TYPEVAL_DATE           = "Date";
	public final static String TYPEVAL_TIME           = "Time";
	public final static String TYPEVAL_DATETIME       = "DateTime";

  }
  

  public void doBuilderCall(GenContext genContext, AutomationHelper helper, BuilderCall builderCall, 
																		  BuilderInputs builderInputs) {
	this.helper = helper;
	this.builderCall = builderCall;
	this.builderInputs = builderInputs;
	name = builderInputs.getString(Fields.NAME, null);
	IXml locations = builderInputs.getXml(Fields.TYPE_MODIFICATIONS, null);
	parsers = builderInputs.getXml(Fields.REQUESTED_PARSERS, null);

	String defaultName = null;
	if (locations != null) {
	  for (IXml node = locations.getFirstChildElement(); node != null; node = node.getNextSiblingElement()) {
	    String locator = node.getText(Fields.TMLABEL_FIELD);
	    String type = node.getText(Fields.TMLABEL_TYPE);
	    // For example "Floating Point" becomes "float"; an unknown label becomes null.
	    type = (String) translateTableTypeToSchemaType.get(type);

	    Element element = processElement(locator, type);

	    // Set default flow name.
		if (element != null) {
	      // Names are joined with underscores in table order, so elements "a" then "b" give "a_b".
	      // Rows whose locator matched nothing are skipped, but a Container still counts even
	      // though its type was not set.
	      if (defaultName == null) {
	        defaultName = element.getName();
          }
		  else {
		    defaultName = StringUtil.strcat(defaultName, "_", element.getName());
		  }
	    }
	  } // end for
	  
	  // DefaultName is written back into the inputs only at design time, and it stays null if no
	  // row matched an element.
	  if (genContext.isDesignTime()) {
		builderInputs.setString("DefaultName", defaultName);
      }
	} // end if locations not null
					
	// Runs even when there is no type table, because format inputs do not depend on it.
	manageFormatFields();
  } // end doBuilderCall
	  
  /**
   * Returns the element found for the locator, or null after adding a warning. A Container is
   * returned unchanged with a warning, so the caller still adds its name to the default name.
   */
  protected Element processElement(String locator, String type) {
	  
	// Find element represented by locator.
	Element element = helper.findElement(locator);
	if (element == null) {
	  String msg = StringUtil.printf(Res.getString("Field_selector_error"), locator);
	  builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
	}
	
	// If element is found, set it to the type specified.
    else {
	  if (element instanceof Leaf) {
	    Leaf leaf = (Leaf)element;
	    leaf.setType(type);
	  }
	  else if (element instanceof Container) {
		String msg = StringUtil.printf(Res.getString("cannot_set_type"), element.getName(), type);
	    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
	  }
    }
	return element;
  }

	/**
	 * Get variables that are StandardFormatters and put their values into a list.
	 */
	public static Iterator findStandardFormatters(WebAppAccess webAppAccess) {
		// Called from the generated method at run time. It collects the values of variables whose
		// object class name is exactly the StandardFormatter class, in the order the variables
		// iterator gives them.
		Collection result = new ArrayList();
		Variables variables = webAppAccess.getVariables();
		for (Iterator iter = variables.getIterator(); iter.hasNext(); ) {
		  String varName = (String)iter.next();
		  Variable var = variables.getVariable(varName);
		  if ("com.valvatia.builders.webapp.pageautomation.StandardFormatter".equals(var.getObjectClassName()))
			result.add(var.getValue());
		}
		return result.iterator();
	}

	protected void manageFormatFields() {
	  StringBuffer buffer = new StringBuffer();
	  // The while loop and block opened here are closed only when setAny is true; otherwise the
	  // buffer is dropped and no method is added.
	  buffer.append(
	"{\n" +
	"  Iterator iter = DataPageFormatterBuilder.findStandardFormatters(webAppAccess);\n" +
	"  while (iter.hasNext()) {\n" +
	"    StandardFormatter formatter = (StandardFormatter)iter.next();\n");
	
	  boolean setAny = false;
	  // Uses |= rather than || so every call runs and appends its line, even after an earlier call
	  // returned true.
	  setAny |= manageOneFormatField(buffer, Fields.DATE_FORMAT, "Date Only");
	  setAny |= manageOneFormatField(buffer, Fields.TIME_FORMAT, "Time Only");
	  setAny |= manageOneFormatField(buffer, Fields.DATETIME_FORMAT, "DateTime");
	  setAny |= addRequestedDateParsers(buffer);
	  
	  if (setAny) { // Create code for adding an extra date/time format.
	    buffer.append(
	    "  }\n" +  // while loop
	    "}");
	
	    WebApp webApp = helper.getWebApp();
	    // Add event to webapp that is executed when the webapp is loaded.
		// Used to set the selected date/time formats on each standard formatter.
	    String methodName = webApp.generateUniqueName("_setSelectedFormats");
	    Method method = webApp.addMethod(methodName);
	    method.setBody(buffer.toString());
	    method.setHidden(true);
	    method.addImport("com.valvatia.builders.webapp.pageautomation.StandardFormatter");
	    method.addImport("com.valvatia.builders.webapp.pageautomation.DataPageFormatterBuilder");
	    // The generated method is registered as a listener on OnWebAppLoad, so its formatter setup
	    // runs when the web app is loaded.
	    webApp.addEventListener("OnWebAppLoad", methodName);
	  }
	}
	  
	/**
	 * Adds code to set a format string 
	 * @param buffer
	 * @param fieldName
	 * @param name
	 * @return true if a format was set
	 */
	protected boolean manageOneFormatField(StringBuffer buffer, String fieldName, String name) {
	  
	  // Example: a DateFormat of "[The Server's Default]" appends setFormatString("Date Only",
	  // "[The Server's Default]"). Any other non-blank value is passed through
	  // generateIndirectReference and inserted as the generated expression.
	  String format = builderInputs.getString(fieldName, null);
	  // If format is really blank or [No Formatting], don't set it.
	  if (format == null || format.length() == 0 || format.equalsIgnoreCase(Fields.DTFVAL_NONE))
		return false; // nothing set

	  // Build java code to add format.
	  buffer.append("    formatter.setFormatString(\"").append(name).append("\", ");
	  // The test ignores case, but the generated code always uses the constant's exact spelling.
	  if (format.equalsIgnoreCase(Fields.DTFVAL_USER))
	    buffer.append("\"" + Fields.DTFVAL_USER + "\"");
	  else {
	    format = helper.getWebApp().generateIndirectReference(format, Fields.TYPEVAL_STRING);
	    buffer.append(format);
	  }
	  buffer.append(");\n");
	  return true;
	}

	protected boolean addRequestedDateParsers(StringBuffer buffer) {
	  boolean result = false;
	  if (parsers != null) {
	    // Returns true whenever the parsers input exists, even if every entry is blank, so the
	    // load method is still generated with no addFormat lines.
	    result = true;
	    List parserList = parsers.getChildren();
	    IXml element = null;
	    String parser = null;
	    for (Iterator iter = parserList.iterator(); iter.hasNext(); ) {
	      element = (IXml)iter.next();
	      parser = element.getText();
	      // Blank or empty parser entries add no code.
	      if (parser != null && parser.length() > 0) {
		    buffer.append("    formatter.addFormat(");
		    parser = helper.getWebApp().generateIndirectReference(parser, Fields.TYPEVAL_STRING);
		    buffer.append(parser);
		    buffer.append(");\n");
	      }
	    }
	  }
	  return result;
	}

  /**
   * Returns a new builder whose fields stay null until doBuilderCall runs.
   */
  public Object newInstance() {
	return new DataPageFormatterBuilder();
  }

}
