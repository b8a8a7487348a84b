/*
 * Turns the target element into a hidden input whose value comes from the Value input. When
 * AlsoDisplayValue is true and the element has a parent, the original element becomes a SPAN that
 * shows the value, and a new hidden input is inserted right after it.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.HiddenInput;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

public class HiddenInputBuilder extends TextBuilder implements IExemplar  {

  protected void handleControl(Page page, IXml element) {
    boolean alsoDisplayText = builderInputs.getBoolean("AlsoDisplayValue", false);
    String value = builderInputs.getString("Value", "");

    // With no parent, the display request is ignored and the element itself becomes the hidden
    // input.
    if (alsoDisplayText) {
      IXml parent = element.getParentElement();
      if (parent != null) {
        IXml textNode = element;
        textNode.setName("SPAN");
        processText(textNode, value, true, false, null);
        element = XmlUtil.create("input");
        parent.insertBefore(element, 
                            textNode.getNextSiblingElement());
        // The hidden input takes the original name, and the span gets the suffix. For example,
        // "total" leaves the input as "total" and the span as "total_text".
        String name = textNode.getAttribute("name");
        element.setAttribute("name", name);
        //Rename the display span so it does not share
        //the hidden input's name.
        String textNodeName = StringUtil.strcat(name, NAME_APPEND_TEXT);
        textNode.setAttribute("name", textNodeName);
      }
    }

    element.setName("input");
    element.setAttribute("type", "hidden");

    // No value attribute is written when Value is empty.
    if (value != null && value.length() > 0) {
      element.setAttribute("value", getPageIndirectInput ("Value", "")); 
    }
  }

  public Object newInstance() {
    return new HiddenInputBuilder();
  }

  public static final String NAME_APPEND_TEXT = "_text";

  private interface Consts 
    extends 
      HiddenInput.BuilderStaticValues {
  }
}
