/*
 * Turns the element into a JavaScript script tag and fills it through the base class's
 * insertContent, which reads the three input names that the constructor sets.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BasePageContentInserterBuilder;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

public class ClientJavaScriptBuilder
     extends BasePageContentInserterBuilder implements
                                                   IExemplar
{
  /**
   * These fields tell insertContent which builder inputs choose the source type, the external
   * location and the literal script text.
   */
  public ClientJavaScriptBuilder()
  {
    this.sourceTypeInputName        = "ScriptSourceType";
    this.externalLocationInputName  = "ScriptExternalLocation";
    this.explicitTextInputName      = "Script";
  }



  protected void handleControl(Page page, IXml element)
  {
    element.setName("script");
    element.setAttribute("language", "JavaScript");

    insertContent(page, element);
  }



  public Object newInstance()
  {
    return new ClientJavaScriptBuilder();
  }
}
