/*
 * Generates a portlet frame around an embedded model. doBuilderCall imports a portlet HTML
 * template and inserts it at the given location, then fills its named spots with title text, a
 * repeated set of buttons rendered as JSP expressions, a model container and a client script.
 * Visibility and the script come from generated method calls on a linked object named _portlet,
 * keyed by the portlet's unique ID: "closed" hides the whole portlet, while "minimized" hides only
 * the container. The _portlet object and the PortletButtonAction event are shared by all calls in
 * a model, and each is added only when not yet present.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ClientJavaScript;
import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.ModelContainer;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.methods.PortletContainer;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

public class PortletContainerBuilder implements WebAppControlBuilder, IExemplar
{
  public static String LJO_NAME = "_portlet";
  public static String LJO_CLASS = "com.valvatia.builders.webapp.methods.PortletContainer";
  /**
   * Argument schema for the PortletButtonAction event. It is parsed once at class load into
   * eventArgumentTypes, and that parsed tree is passed whenever the event is declared.
   */
  private static final String EVENT_ARGUMENT_TEXT = "<Arguments>"+
                                                    "<Argument>"+
                                                    "<Name>portletID</Name>"+
                                                    "<Type>String</Type>"+
                                                    "</Argument>"+
                                                    "<Argument>"+
                                                    "<Name>buttonName</Name>"+
                                                    "<Type>String</Type>"+
                                                    "</Argument>"+
                                                    "<Argument>"+
                                                    "<Name>eventOrigin</Name>"+
                                                    "<Type>com.valvatia.builders.webapp.methods.PortletContainer.EventOrigin</Type>"+
                                                    "</Argument>"+
                                                    "</Arguments>";
  private static IXml eventArgumentTypes;

  static
  {
    try
    {
      eventArgumentTypes = XmlUtil.parseXml(EVENT_ARGUMENT_TEXT);
    }
    catch (Exception e)
    {
      System.out.println(Messages.getString("PortletContainerBuilder.INTERNAL_ERROR__unable_to_parse_portlet_XML_17"));
    }
  }

  //*************************
  //primary methods
  //*************************

  public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs,
    PageLocation pageLocation)
  {
    //get inputs
    String name = builderInputs.getString("Name","PortletContainer");
    // The ID defaults to the Name input and is turned into a String reference. The same id is
    // passed to the button, visibility and script calls so the runtime object can tell portlets
    // apart.
    String id = builderInputs.getString("UniqueID",name);
    id = webApp.generateIndirectReference(id,"String");
    String pageName=name+"PortletPage";
    String importedPageURL = builderInputs.getString("ImportedPageName","/portlet/portlet.htm");
    // As the theme name is used to build up path names later, it must be "quoted" before being embedded in generative
    // code.
    String theme = builderInputs.getString("Theme","exampletheme");
    // A literal theme (one without "${") is loaded at generation time, then has its backslashes
    // doubled so it survives being embedded in generated code; a theme given as a reference is
    // left as is.
    if (theme != null && theme.indexOf("${") < 0)
    {
      PortletContainer.loadTheme(null,theme);
      theme = quoteFilename(theme);
    }
    theme = webApp.generateIndirectReference(theme,"Object");
    String buttonList = builderInputs.getString("SelectedButtonList","");

    //
    //setup Linked Object
    //
    String ljoName = LJO_NAME;
    // Name of the per-portlet visibility action list, e.g. "_OrdersGetPortletVisibility" for Name
    // "Orders"; both visibility setters read it through ${MethodCall/...}.
    String portletVisibility = "_"+name+"GetPortletVisibility";
    // Only need to create one LJO for the page, and should be created only when needed. Using
    // same name for LJO each time builder is called should only create one LJO.
    if (webApp.getVariable(ljoName) == null)
    {
      Variable ljo = webApp.addLinkedObjectVariable(ljoName, LJO_CLASS);
      ljo.setHidden(true);
    }

    //
    //Import the page
    //
    ImportedPage impPg = new ImportedPage(builderCall,genContext);
    impPg.setName(pageName);
    impPg.setURL(importedPageURL);
    impPg.setAbsoluteURLs(true);
    impPg.setPreserveAppContext(true);
    impPg.invokeBuilder();

    //
    //Insert the page actions
    //
    Page portletPage = webApp.getPage(pageName);
    // A missing or empty imported page stops generation with an exception naming the URL, before
    // anything is inserted.
    if (portletPage == null)
      throw new RuntimeException(Messages.getString("PortletContainerBuilder.Unable_to_import__33")+importedPageURL);
    IXml pageContents = portletPage.getContents();
    if (pageContents == null || pageContents.getChildren().size() == 0)
    {
      throw new RuntimeException(Messages.getString("PortletContainerBuilder.Missing_or_empty_file___34")+importedPageURL);
    }
    InsertedPage connector = new InsertedPage(builderCall,genContext);
    connector.setPageLocation(pageLocation);
    connector.setPage(pageName);
    connector.setContainActions(true);
    connector.invokeBuilder();
    //hide the portlet when it is closed
    VisibilitySetter openClosed = new VisibilitySetter(builderCall,genContext);
    openClosed.setPageLocation(pageLocation);
    openClosed.setComparisonType("HideNever");
    openClosed.setComparisonType("HideWhenEqual");
    // Hides the whole inserted portlet when the visibility call returns "closed".
    openClosed.setFirstValue("${MethodCall/"+portletVisibility+"}");
    openClosed.setSecondValue("closed");
    openClosed.invokeBuilder();

    //Passed on Params for text
    Text titleText = new Text(builderCall,genContext);
    titleText.setPageLocation("Page "+pageName+" NameSearch TitleText");
    titleText.setText(builderInputs.getString("TitleText",""));
    titleText.setReplaceContents(true);
    titleText.invokeBuilder();

    //Buttons
    String loopVarName = name+"ButtonLoopVar";
    webApp.addVariable(loopVarName, "XMLData");
    RepeatedRegion btns = new RepeatedRegion(builderCall,genContext);
    btns.setPageLocation("Page "+pageName+" NameSearch CommandButtons");
    // SelectedButtonList is used as given as the source list, and the XMLData loop variable holds
    // one button per iteration.
    btns.setSourceList(buttonList);
    btns.setLoopVariable(loopVarName);
    btns.invokeBuilder();
    Text btn = new Text(builderCall,genContext);
    btn.setPageLocation("Page "+pageName+" NameSearch Button");
    String methCall = "webAppAccess.callMethod(\"_portlet.getButtonHTML\"";
    // Builds a JSP expression that asks _portlet for one button's HTML, using the theme and id
    // references built above. For example: <%= webAppAccess.callMethod("_portlet.getButtonHTML",
    // <theme>, <id>, webAppAccess.getVariables().getXml("OrdersButtonLoopVar").getText()) %>.
    String code = StringUtil.strcat("<%= ", methCall, ", ", theme);
    code = StringUtil.strcat(code, ", ", id, ", ");
           code = StringUtil.strcat(code, "webAppAccess.getVariables().getXml(\"");
           code = StringUtil.strcat(code, loopVarName, "\").getText()) %>");

    btn.setText(code);
    btn.setReplaceContents(true);
    btn.invokeBuilder();

    // Clean ModelContainer info.
    Text empty = new Text(builderCall,genContext);
    // Clears the template's placeholder content at the ModelContainer location before the model
    // container is added there.
    empty.setPageLocation("Page "+pageName+" NameSearch ModelContainer");
    empty.setText("");
    empty.setReplaceContents(true);
    empty.invokeBuilder();

    //set up a model container
    ModelContainer cntnr = new ModelContainer(builderCall,genContext);
    // Here Name defaults to "Portlet", and UniqueID is passed as the raw input rather than as the
    // generated reference used elsewhere.
    cntnr.setName(builderInputs.getString("Name","Portlet"));
    cntnr.setPageLocation("Page "+pageName+" NameSearch ModelContainer");
    cntnr.setModelName(builderInputs.getString("ModelName",""));
    cntnr.setProfileName(builderInputs.getString("ProfileName",""));
    cntnr.setErrorModelName(builderInputs.getString("ErrorModelName",""));
    cntnr.setInitializationData(builderInputs.getString("InitializationData",""));
    cntnr.setMultiInstance(builderInputs.getBoolean("MultiInstance",false));
    cntnr.setInheritProfile(builderInputs.getBoolean("InheritProfile",true));
    cntnr.setUniqueID(builderInputs.getString("UniqueID",name));
    cntnr.invokeBuilder();

    //make the container hidden if we're minimized
    VisibilitySetter minMax = new VisibilitySetter(builderCall,genContext);
    minMax.setPageLocation("Page "+pageName+" NameSearch ModelContainer");
    minMax.setComparisonType("HideNever");
    minMax.setComparisonType("HideWhenEqual");
    minMax.setFirstValue("${MethodCall/"+portletVisibility+"}");
    // Uses the same visibility call but compares it with "minimized" and applies only to the
    // container, so a minimized portlet keeps its frame and buttons.
    minMax.setSecondValue("minimized");
    minMax.invokeBuilder();

    // Method call to get portlet visibility.
    ActionListAction visMC = webApp.addMethodCall(portletVisibility,"_portlet.getPortletVisibility");
    // The id reference is the only argument, and the action list is hidden.
    visMC.addArgumentSource(id);
    webApp.getActionList(portletVisibility).setHidden(true);
    
    // Method call to get portlet client-side script.
    String getPortletScript = "_" + name + "GetPortletScript";
    ActionListAction scptMC = webApp.addMethodCall(getPortletScript,"_portlet.getSetupScript");
    scptMC.addArgumentSource(id);
    webApp.getActionList(getPortletScript).setHidden(true);

    // Add Client-side JavaScript
    ClientJavaScript scpt = new ClientJavaScript(builderCall,genContext);
    scpt.setPageLocation("Page "+pageName+" NameSearch ButtonAction");
    // The ButtonAction location gets the script returned by _portlet.getSetupScript for this id.
    scpt.setScript("${MethodCall/"+getPortletScript+"}");
    scpt.invokeBuilder();
    
    // Declare the portlet button action event once per model.
    if(webApp.getMethod("firePortletButtonAction") == null)
    {
      EventDeclaration decl = new EventDeclaration(builderCall,genContext);
      String eventName = "PortletButtonAction";
      decl.setName(eventName);
      decl.setEventName(eventName);
      decl.setArguments(eventArgumentTypes);
      decl.invokeBuilder();
    }
  }

  private String quoteFilename(String path)
  {
    // Doubles each backslash and copies every other character unchanged, so a\b becomes a\\b. The
    // buffer starts at twice the input length, which is the most the output can need.
    StringBuffer sb = new StringBuffer(path.length()*2);
    for (int i = 0; i < path.length(); i++)
    {
      char c = path.charAt(i);
      if (c == '\\')
        sb.append('\\');
      sb.append(c);
    }
    return sb.toString();
  }


  public Object newInstance()
  {
    return new PortletContainerBuilder();
  }
}
