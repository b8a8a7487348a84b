/*
 * Builds a JSP scriptlet that creates a FormattedTextMethods object, gives it the element's input
 * name, the value reference and any non-empty format options, and prints its formatted text. The
 * scriptlet is added inside the target element, or replaces it when ReplaceTargetElement is true.
 */
package com.valvatia.builders.webapp;

import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

public class FormattedTextBuilder extends TextBuilder implements IExemplar {

  protected void handleControl(Page page, IXml element) {
	// Runs before the name attribute is read, so the name used in the generated code is the one
	// the fixed-up element carries.
	fixupElement(element);
	String inputName = element.getAttribute("name");
    String id = getBuilderInputs().getString("Name", "formattedText");
    String value = getBuilderInputs().getString("Value", "");
    String editable = getBuilderInputs().getString("Editable", "");
    String type = getBuilderInputs().getString("Type", "");
    String dateInputFormat = getBuilderInputs().getString("DateInputFormat", "");
    String dateOutputFormat = getBuilderInputs().getString("DateOutputFormat", "");
    String numberOutputFormat = getBuilderInputs().getString("NumberOutputFormat", "");

	value = generateIndirectReference(value, "String");
	
    String clsName = "com.valvatia.builders.webapp.methods.FormattedTextMethods";
    // The Name input becomes a local variable name in the generated Java. For example,
    // "formattedText" gives "FormattedTextMethods formattedText = new ...();". The surrounding
    // braces keep that variable scoped to this block.
    String code = StringUtil.strcat("<% {\n", clsName, " ", id, " = new ", clsName, "();\n");    
    code = StringUtil.strcat(code, id, ".setName(\"", inputName, "\");\n");
    // The value is not quoted because it is the generated reference expression. The optional
    // settings below are quoted as string literals.
    code = StringUtil.strcat(code, id, ".setValue(", value, ");\n");
    // Empty or missing options produce no setter call.
    if (editable != null && editable.length() > 0) {
      code = StringUtil.strcat(code, id, ".setEditable(\"", editable, "\");\n");
    }
    if (type != null && type.length() > 0) {
      code = StringUtil.strcat(code, id, ".setType(\"", type, "\");\n");
    }
    if (dateInputFormat != null && dateInputFormat.length() > 0) {
      code = StringUtil.strcat(code, id, ".setDateInputFormat(\"", dateInputFormat, "\");\n");
    }
    if (dateOutputFormat != null && dateOutputFormat.length() > 0) {
      code = StringUtil.strcat(code, id, ".setDateOutputFormat(\"", dateOutputFormat, "\");\n");
    }
    if (numberOutputFormat != null && numberOutputFormat.length() > 0) {
      code = StringUtil.strcat(code, id, ".setNumberOutputFormat(\"", numberOutputFormat, "\");\n");
    }
    code = StringUtil.strcat(code, "out.print(", id, ".getFormattedText());\n} %>");

    boolean replaceTarget = builderInputs.getBoolean("ReplaceTargetElement", false);
    IXml codeNode = XmlUtil.createRawTextElement(code); 
    if (replaceTarget) {
      replaceElement(element, codeNode);
    } else {      
      element.addChildElement(codeNode);
    } 
  }

  public Object newInstance() {
    return new FormattedTextBuilder();
  }
}
