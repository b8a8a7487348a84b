/*
 * Generates, at build time, the page markup and server-side handler for one named menu. It emits a
 * JSP scriptlet that numbers the menu within the request and runs its load handler, an anchor
 * image, several client script slots filled from webapp variables, a linked MenuMethods object,
 * and a generated handler method that calls MenuMethods.initMenu. The static helpers run at
 * request time inside the generated page and share a per-request counter stored as a request
 * attribute. updateImageID must run before getImageIndex or getImageID read that counter.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationConstructor;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

import javax.servlet.http.HttpServletRequest;

/**
 * All generated names are keyed by the Name input, so two menus with the same Name would produce
 * the same variable and method names.
 */
public class MenuBuilder extends BaseWebAppControlBuilder implements IExemplar {

  /**
   * Request attribute holding how many menus have been initialized so far in the current request;
   * getImageIndex and getImageID both read it.
   */
  private static final String IMG_INDEX_ATTR = "valvatia.MenuImageIndex";
  /**
   * Request attribute that updateImageID fills with the anchor image name, e.g. MenuAnchorImage2.
   */
  private static final String IMG_NAME_ATTR = "valvatia.MenuAnchorImage";
  
  public void doBuilderCall
  (GenContext genContext,
   WebApp webApp,
   BuilderCall builderCall,
   BuilderInputs builderInputs,
   PageLocation parentLocation) {
    String builderName = builderInputs.getString("Name", "");
    // For Name "Main" the handler is "MainOnLoadHandler", which is the method added at the end of
    // this call and the one invoked by the scriptlet below.
    String initHandler = builderName + "OnLoadHandler";
    // Generate the call to the menu initialization
    BuilderInputs inputs = genContext.makeBuilderInputs();
    // The scriptlet bumps the request's menu counter before calling the handler, because the
    // handler body reads that counter through getImageIndex.
    PageLocation pl = PageLocationConstructor.addInsert(parentLocation, "Before", "MenuAnchorInitializer");
    inputs = genContext.makeBuilderInputs();
    inputs.setObject("PageLocation", pl);
    String initCode = StringUtil.strcat("<% com.valvatia.builders.webapp.MenuBuilder.updateImageID(request); webAppAccess.processAction(\"",
       initHandler, "\"); %>");
    inputs.setString("Text", initCode);
    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.TextBuilder", inputs);
    
    // Create image tag that will be used as menu anchor
    webApp.addVariable(builderName+"MenuImageSrc", "String");
    // The image's src comes from the MenuImageSrc variable at run time, and its name attribute is
    // set from the current counter, e.g. MenuAnchorImage1, the same index the handler passes to
    // initMenu.
    pl = PageLocationConstructor.addInsert(parentLocation, "Before", "MenuAnchorImage");
    inputs = genContext.makeBuilderInputs();
    inputs.setObject("PageLocation", pl);
    inputs.setString("ImageName", 
        "${Variables/"+builderName+"MenuImageSrc}");
    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.ImageBuilder", inputs);
    // Set the name attribute for the image
    inputs = genContext.makeBuilderInputs();
    inputs.setObject("PageLocation", pl);
    inputs.setString("AttributeName", "name");
    String getImgCode = "<%= " + "com.valvatia.builders.webapp.MenuBuilder.getImageID(request)" + " %>";
    inputs.setString("AttributeValue", getImgCode);
    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.AttributeSetterBuilder", inputs);


    // Create the SCRIPT that will make the code available
    webApp.addVariable(builderName+"MenuOffsetScript", "String");    
    // Each of the following script blocks takes its inline content from a per-menu variable, so
    // the content is decided at run time rather than at generation.
    pl = PageLocationConstructor.addInsert(parentLocation, "Before", StringUtil.strcat(builderName, "MenuOffsetScript"));
    inputs = genContext.makeBuilderInputs();
    inputs.setObject("PageLocation", pl);
    
    inputs.setString("Script", "${Variables/"+builderName+"MenuOffsetScript}");  
    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.ClientJavaScriptBuilder", inputs);    

    // Create the SCRIPT that will specify menu parameters (like border style, etc.)
    webApp.addVariable(builderName+"MenuPageParamsScript", "String");    
    pl = PageLocationConstructor.addInsert(parentLocation, "Before", StringUtil.strcat(builderName, "MenuPageParamsScript"));
    inputs = genContext.makeBuilderInputs();
    inputs.setObject("PageLocation", pl);
    
    inputs.setString("Script", "${Variables/"+builderName+"MenuPageParamsScript}");  
    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.ClientJavaScriptBuilder", inputs);    

    // Create the SCRIPT that will hold the menu array
    webApp.addVariable(builderName+"MenuArrayScript", "String");    
    pl = PageLocationConstructor.addInsert(parentLocation, "Before", StringUtil.strcat(builderName, "MenuArrayScript"));
    inputs = genContext.makeBuilderInputs();
    inputs.setObject("PageLocation", pl);
    
    inputs.setString("Script", "${Variables/"+builderName+"MenuArrayScript}");  
    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.ClientJavaScriptBuilder", inputs);    

    // Create the SCRIPT tag whose src is the menu loader script
    webApp.addVariable(builderName+"MenuLoaderScript", "String");    
    // The loader and browser-specific scripts are emitted empty and instead get their src
    // attribute, replacing any existing one, from a per-menu variable.
    pl = PageLocationConstructor.addInsert(parentLocation, "Before", StringUtil.strcat(builderName, "MenuLoaderScript"));
    inputs = genContext.makeBuilderInputs();
    inputs.setObject("PageLocation", pl);
    
    inputs.setString("Script", "");    
    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.ClientJavaScriptBuilder", inputs);    
    inputs = genContext.makeBuilderInputs();
    inputs.setObject("PageLocation", pl);
    inputs.setString("AttributeName", "src");
    inputs.setString("AttributeValue", 
        "${Variables/"+builderName+"MenuLoaderScript}");
    inputs.setString("HandleExistingValue", "Replace");
    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.AttributeSetterBuilder", inputs);    

    webApp.addVariable(builderName+"MenuBrowserSpecificScript", "String");    
    pl = PageLocationConstructor.addInsert(parentLocation, "Before", StringUtil.strcat(builderName, "MenuBrowserSpecificScript"));
    inputs = genContext.makeBuilderInputs();
    inputs.setObject("PageLocation", pl);
    
    inputs.setString("Script", "");    
    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.ClientJavaScriptBuilder", inputs);    
    inputs = genContext.makeBuilderInputs();
    inputs.setObject("PageLocation", pl);
    inputs.setString("AttributeName", "src");
    inputs.setString("AttributeValue", 
        "${Variables/"+builderName+"MenuBrowserSpecificScript}");
    inputs.setString("HandleExistingValue", "Replace");
    genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.AttributeSetterBuilder", inputs);    

    // Add the menu methods linked object
    webApp.addLinkedObjectVariable(builderName+"MenuMethods", "com.valvatia.builders.webapp.methods.MenuMethods");

    // MenuData has no default; orientation defaults to vertical and the theme to an empty string.
    String menuData = builderInputs.getString("MenuData", null);
    String theme = builderInputs.getString("MenuThemeFile", "");
    String orientation = builderInputs.getString("MenuOrientation", "vertical");
    String topPosition = builderInputs.getString("MenuTopPosition", null);
    String leftPosition = builderInputs.getString("MenuLeftPosition", null);

    // Menu Handler:
    theme = webApp.generateIndirectReference(theme, "String");
    // Each input is turned into reference text (MenuData as XMLData, the rest as String) and
    // spliced verbatim into the generated handler source below.
    menuData = webApp.generateIndirectReference(menuData, "XMLData");
    orientation = webApp.generateIndirectReference(orientation, "String");
    topPosition = webApp.generateIndirectReference(topPosition, "String");
    leftPosition = webApp.generateIndirectReference(leftPosition, "String");

    String onLoadHandlerBody = "";
    onLoadHandlerBody += "{\n";
    // The handler reads the counter set by the scriptlet's updateImageID call; without that call
    // the attribute is null and toString fails.
    onLoadHandlerBody += "  String unique = com.valvatia.builders.webapp.MenuBuilder.getImageIndex(webAppAccess.getHttpServletRequest());\n";
    onLoadHandlerBody += "  com.valvatia.builders.webapp.methods.MenuMethods helper ";
    onLoadHandlerBody += "= new com.valvatia.builders.webapp.methods.MenuMethods();\n";
    onLoadHandlerBody += "  helper.initMenu( webAppAccess, ";
    onLoadHandlerBody += "\""+builderName+"\", ";
    onLoadHandlerBody += theme+", ";
    onLoadHandlerBody += menuData+", ";
    onLoadHandlerBody += orientation+", ";
    onLoadHandlerBody += topPosition+", ";
    onLoadHandlerBody += leftPosition+", ";
    onLoadHandlerBody += "unique);\n";
    onLoadHandlerBody += "}\n";

    // This method name must match the initHandler string embedded in the scriptlet generated at
    // the top.
    Method m = webApp.addMethod(initHandler);
    m.setBody(onLoadHandlerBody);
  }

  /**
   * Increments the per-request counter, starting from 0 when absent. For example, the first call
   * in a request stores 1 and the name MenuAnchorImage1 and returns "1"; the next call stores 2.
   */
  public static String updateImageID(HttpServletRequest request) {

    Integer ixObj = (Integer)request.getAttribute(IMG_INDEX_ATTR);
    if (ixObj == null) ixObj = new Integer(0);
    
    int i = ixObj.intValue();
    Integer val = new Integer(++i);
    request.setAttribute(IMG_INDEX_ATTR, val);

    String name = StringUtil.strcat("MenuAnchorImage", val.toString());
    request.setAttribute(IMG_NAME_ATTR, name);
    
    return val.toString();
  }

  /**
   * Returns the counter as text, so it requires a prior updateImageID call in the same request.
   */
  public static String getImageIndex(HttpServletRequest request) {
    return request.getAttribute(IMG_INDEX_ATTR).toString();
  }
  
  /**
   * Builds the anchor image name from the current counter, e.g. MenuAnchorImage3 after three
   * updateImageID calls.
   */
  public static String getImageID(HttpServletRequest request) {
   return "MenuAnchorImage"+request.getAttribute(IMG_INDEX_ATTR); 
  }
  public Object newInstance() {
    return new MenuBuilder();
  }
}
