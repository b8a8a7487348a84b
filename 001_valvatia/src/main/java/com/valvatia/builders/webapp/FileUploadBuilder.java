/*
 * Turns the target element into a file input and appends two JSP scriptlets to its parent. One
 * scriptlet enables upload into the SubFolder reference, and the other sets whether exception
 * responses are allowed. The builder then finds the nearest enclosing form and makes it a
 * multipart POST. handleConstruction only adds a warning when the upload configuration property is
 * not true.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;

public class FileUploadBuilder extends BaseWebAppControlBuilder implements IExemplar {

  protected void handleControl(Page page, IXml element) {
    element.setName("input");
    element.setAttribute("type", "FILE");

    String subfolder = getBuilderInputs().getString("SubFolder", "");
    subfolder = webApp.generateIndirectReference(subfolder, "String");
    String code = StringUtil.strcat(
      "<% com.valvatia.webapp.util.FileUpload.allowFileUpload(webAppAccess, ",
      subfolder, "); %>");
    IXml codeNode = XmlUtil.createRawTextElement(code); 
    element.getParentElement().addChildElement(codeNode);

    boolean processErrors = getBuilderInputs().getBoolean("ProcessErrors", false);
    String exceptionFlagCode = StringUtil.strcat(
      "<% com.valvatia.webapp.util.FileUpload.setAllowExceptionResponse(webAppAccess, ",
      String.valueOf(processErrors), "); %>");
    IXml exceptionFlagCodeNode = XmlUtil.createRawTextElement(exceptionFlagCode); 
    element.getParentElement().addChildElement(exceptionFlagCodeNode);    

    // Must have enctype="multipart/form-data" on form, so go looking
    // for it.
    IXml parent = element.getParentElement();
    // The tag name is compared ignoring case, so FORM and form both match. If no ancestor is a
    // form, no enctype or method is set.
    while (parent != null &&
      ! parent.getName().equalsIgnoreCase("form"))
        parent = parent.getParentElement();

    if (parent != null) {
      parent.setAttribute("enctype", "multipart/form-data");
      parent.setAttribute("method", "POST");
    }        
  }
  
  public void handleConstruction() {
    if (! BSConfig.getPropertyBoolean("valvatia.upload.enabled")) {
      builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString ("FileUploadBuilder.File_upload_not_enabled_n_15")); //$NON-NLS-1$
    }
  }

  public Object newInstance() {
    return new FileUploadBuilder();
  }

}
