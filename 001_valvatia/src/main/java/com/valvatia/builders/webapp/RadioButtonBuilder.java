/*
 * Turns the matched page element into a radio input and adds JSP code, placed as an attribute
 * name, that creates a RadioButtonMethods object at request time, gives it the selected value and
 * the button's value, and prints its checked attribute and checked value.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Page;

public class RadioButtonBuilder extends BaseWebAppControlBuilder implements IExemplar {

  protected void handleControl(Page page, IXml element) {
    // The id becomes a local Java variable name in the generated scriptlet, so it must be a valid
    // identifier.
    String id = getBuilderInputs().getString("Name", "radiobutton");

    String selectedValue = getPageIndirectInput("SelectedValue", "");
    String value = getBuilderInputs().getString("Value", null);
    // With no Value input, the element's existing value attribute is used; otherwise the
    // page-indirect Value overwrites that attribute.
    if (value == null || value.length() == 0) {
      value = element.getAttribute("value");
    } else {
      value = getPageIndirectInput("Value", "");
      element.setAttribute("value", value);
    }

    if (containsSpecialCharacters(selectedValue)) {
      builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("RadioButtonBuilder.SelectedValue_contains_special_characters"));
    }

    // The surrounding braces give the generated local variable its own scope, so a repeated id
    // does not clash with another declaration on the page.
    String getCheckedAttribute = "<% { %>";
    String clsName = "com.valvatia.builders.webapp.methods.RadioButtonMethods";
    getCheckedAttribute += StringUtil.strcat("<% ", clsName, " ", id, " = new ", clsName, "(); %>");

    if  (selectedValue != null && selectedValue.length() > 0) {
      getCheckedAttribute += StringUtil.strcat("<% ", id, ".setSelectedValue(", getJavaFromJSP(selectedValue), "); %>");
    }
    if  (value != null && value.length() > 0) {
      getCheckedAttribute += StringUtil.strcat("<% ", id, ".setValue(", getJavaFromJSP(value), "); %>");
    }
    getCheckedAttribute +=  StringUtil.strcat("<%= ", id, ".getCheckedAttribute() %>");
    getCheckedAttribute +=  StringUtil.strcat("<%= ", id, ".getCheckedValue() %>");
    getCheckedAttribute += "<% } %>";

    element.setName("input");
    element.setAttribute("type", "radio");
    // The whole scriptlet is placed as an attribute name with an empty value, so it is written out
    // inside the input tag.
    element.setAttribute(getCheckedAttribute, "");
  }


  // In order to have an exemplar.
  public Object newInstance() {
    return new RadioButtonBuilder();
  }
}
