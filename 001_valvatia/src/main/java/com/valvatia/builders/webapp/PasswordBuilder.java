/*
 * Turns the matched page element into an input of type password, whose value attribute comes from
 * the page-level Value input and is empty by default.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Page;

public class PasswordBuilder extends BaseWebAppControlBuilder implements IExemplar
{


  protected void handleControl(Page page, IXml element)
  {
    element.setName("input");
    element.setAttribute("type","password");
    element.setAttribute("value",getPageIndirectInput("Value",""));
  }






  public Object newInstance()
  {
    return new PasswordBuilder();
  }
}
