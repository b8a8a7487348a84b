/*
 * Turns the target element into a frame whose src is the URL of the named action, and reports an
 * error if no ActionName is given.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

public class FrameBuilder extends BaseWebAppControlBuilder implements IExemplar {

  protected void handleControl(Page page, IXml element) {
    element.setName("frame");
    String actionName = getBuilderInputs().getString("ActionName", null);
    if (actionName == null) {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
           Messages.getString("FrameBuilder.Action_Name_required_3"));
      return;
    }
    // The URL is computed when the page is served. For example, ActionName "main" gives
    // webAppAccess.getActionURL("main").
    element.setAttribute("src", "<%=webAppAccess.getActionURL(\"" + actionName + "\")%>");
  }

  public Object newInstance() {
    return new FrameBuilder();
  }
}
