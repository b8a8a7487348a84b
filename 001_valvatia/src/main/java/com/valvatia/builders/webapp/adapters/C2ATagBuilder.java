/*
 * Generates portlet cooperation markup and property-broker actions for a web app, choosing the
 * work by the TagType input. C2AProperty and C2AProperties add C2A encode tags to page elements
 * and describe outputs for the WSDL. PBLink and PBAction generate an action method that copies
 * output values into the request, and PBLink also wraps an element in a link that is shown only
 * while wires are active. doBuilderCall converts PBLink and C2AProperty inputs into each other's
 * form to suit the target environment before handing off to the base class. The handle methods
 * share the outputs map, linkTarget and elementList, so construction must fill them before
 * handleControl and handleValidation read them.
 */
package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.adapters.methods.C2AInfo;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.builders.webapp.pagelocation.PageLocationEntry;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.MapOfLists;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.XmlText;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.PageImpl;
import com.valvatia.webapp.util.JSPUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class C2ATagBuilder extends BaseWebAppControlBuilder
{
  /**
   * Prefix of every generated action method name; getActionName appends "_" and the Name input to
   * it.
   */
  private static final String PB_LINK_ACTION = "pbAction";
  /**
   * Keys of the attribute table in getTagAttributes, compared with the local name of each
   * collected element during validation.
   */
  private static final String ENCODE_PROPERTIES = "encodeProperties";
  private static final String ENCODE_PROPERTY = "encodeProperty";

  // property names
  public static final String C2A_SOURCE = "C2ASourceProperty";
  
  // from the property sheet
  public static final String TAG_TYPE = "TagType";
  /**
   * Builder input names; the OUTPUT_* names and VALUE also serve as child element names inside
   * each OutputDefinitions entry.
   */
  public static final String VALUE = "Value";
  public static final String INPUT_TYPE_NAME = "C2AInputTypeName";
  public static final String NAMESPACE = "C2ANamespace";
  public static final String BROADCAST = "C2ABroadcast";
  public static final String MARKUP_WHEN_NESTED = "C2AGenerateMarkupWhenNested";
  public static final String OUTPUT_NAME = "C2AOutputName";
  public static final String OUTPUT_TYPE_NAME = "C2AOutputTypeName";
  public static final String OUTPUT_TYPE = "C2AOutputType";
  public static final String OUTPUT_CAPTION = "C2AOutputCaption";
  public static final String OUTPUT_DEFINITIONS = "OutputDefinitions";
  public static final String CAPTION = "C2ACaption";
  public static final String DESCRIPTION = "C2ADescription";
  public static final String RESOURCE_FILE = "C2AResource";
    
  // values for TAG_TYPE
  public static final String C2A_PROPERTY = "C2AProperty";
  /**
   * C2AProperty adds one encodeProperty tag, C2AProperties turns the element into an
   * encodeProperties tag, PBLink builds an action plus a conditional link, and PBAction builds
   * only the action.
   */
  public static final String C2A_PROPERTIES = "C2AProperties";
  public static final String PROPERTY_BROKER_LINK = "PBLink";
  public static final String PROPERTY_BROKER_ACTION = "PBAction";

  /**
   * Encode tags made at design time, kept on this instance so handleValidation can check their
   * attributes.
   */
  private List elementList = new ArrayList();
  /**
   * Shared by all instances and filled lazily on first use by getTagAttributes.
   */
  private static MapOfLists tagAttributes = null;
  
  /**
   * Element the generated Link builder writes into through PseudoPageLocation; addLinkToElement
   * then places it in the page under the active-wires branch.
   */
  private IXml linkTarget = XmlUtil.create("linkTarget");
  /**
   * Output name to value map from addPropertyBrokerAction; it stays null until handleConstruction
   * runs for PBLink or PBAction.
   */
  Map outputs = null;
  
  // ------------------------------------------------------------------------
   
  public void doBuilderCall( GenContext genContext, 
                             WebApp     webApp, 
                             BuilderCall builderCall, 
                             BuilderInputs  builderInputs, 
                             PageLocation       pageLocation )
  {
    String tagType = builderInputs.getString(TAG_TYPE, C2A_PROPERTY);
    // PBAction never reaches the base class, so the context fields that the other methods read are
    // set here.
    if (tagType.equals(PROPERTY_BROKER_ACTION)) {
      this.genContext      = genContext;
      this.builderCall     = builderCall;
      this.builderInputs   = builderInputs;
      this.webApp          = webApp;

      String phase = genContext.getGenerationPhase();
      if ("Construction".equals(phase))
      {
        String actionName = getActionName();
        addPropertyBrokerAction(actionName);
        // Queues this same call for the Validation phase, which leads to handleValidation; without
        // it, no WSDL is saved for an action-only call.
        genContext.deferBuilderCall("Validation", builderCall);      
      }
      else if ("Validation".equals(phase))
      {
        handleValidation();
      }
    }
    else {
      // Translate the input parameters between Wps and jsr
      if ((tagType.equals(PROPERTY_BROKER_LINK)) && PortletAdapterBuilder.onWPS(genContext)) {   
        // Translate from a Link (jsr) type to Property (wps)
        // Change of tag type from PBLink to C2AProperty
        builderInputs.setString(TAG_TYPE, C2A_PROPERTY);
        
        // translate the output definitions of the link type to the inputs of the property type
        IXml outputs = builderInputs.getXml( OUTPUT_DEFINITIONS, null );
        // The tag type has already been switched, so with no definitions the call goes on as
        // C2AProperty with whatever single-output inputs it had.
        if (outputs==null || outputs.getFirstChildElement()==null)
          // if there is no previous setting for outputDefinitions, don't bother
          // continuing the translation for C2A tag type
          ;
        else {
          IXml output = outputs.getFirstChildElement();
          String outputName = output.getText(OUTPUT_NAME);
          String outputType = output.getText(OUTPUT_TYPE);
          String outputTypeName = output.getText(OUTPUT_TYPE_NAME);
          String outputCaption = output.getText(OUTPUT_CAPTION);
          String value = output.getText(VALUE);
          builderInputs.setString(OUTPUT_NAME, outputName);
          builderInputs.setString(OUTPUT_TYPE, outputType);
          // The property form reads its type name from C2AInputTypeName, which
          // addEncodePropertyTag requires.
          builderInputs.setString(INPUT_TYPE_NAME, outputTypeName);
          builderInputs.setString(OUTPUT_CAPTION, outputCaption);
          builderInputs.setString(VALUE, value);
        }
      }
      else if ((tagType.equals(C2A_PROPERTY)) && PortletAdapterBuilder.onJSR168(genContext)) {   
        // Translate from a Property (wps) type to Link (jsr)
        // Change of tag type from C2AProperty to PBLink
        builderInputs.setString(TAG_TYPE, PROPERTY_BROKER_LINK);

        // translate the inputs of the property type to the output definitions of the link type
        IXml outputs = XmlUtil.create("top");
        IXml output = outputs.addChildElement("OutputDefinition");
        String outputName = builderInputs.getString(OUTPUT_NAME, null);
        String outputType = builderInputs.getString(OUTPUT_TYPE, "xsd:string");
        String outputTypeName = builderInputs.getString(INPUT_TYPE_NAME, null);
        String outputCaption = builderInputs.getString(OUTPUT_CAPTION, null);
        String value = builderInputs.getString(VALUE, null);
        output.addChildWithText(OUTPUT_NAME, outputName);
        output.addChildWithText(OUTPUT_TYPE, outputType);
        output.addChildWithText(OUTPUT_TYPE_NAME, outputTypeName);
        output.addChildWithText(OUTPUT_CAPTION, outputCaption);
        output.addChildWithText(VALUE, value);
        // Replaces any OutputDefinitions the call already had.
        builderInputs.setXml(OUTPUT_DEFINITIONS, outputs);
      }
      // The local tagType still holds the value from before the conversion, but every handle
      // method re-reads TAG_TYPE and so sees the converted one.
      super.doBuilderCall(genContext, webApp, builderCall, builderInputs, pageLocation);
    }  
  }  
  
  /**
   * Creates the action method and link for the broker types, or records WSDL data for a single
   * property. C2AProperties adds nothing at this stage.
   */
  protected void handleConstruction()
  {
    String actionName = getActionName();
    String tagType = builderInputs.getString(TAG_TYPE, C2A_PROPERTY);

    if (tagType.equals(PROPERTY_BROKER_LINK) || tagType.equals(PROPERTY_BROKER_ACTION))
    {
      // Kept in the field because addLinkToElement later needs the same output names.
      outputs = addPropertyBrokerAction(actionName);
      
      // link to action
      IXml inputMapping = XmlUtil.create("top");
      // ACTION_NAME comes first, then one mapping per output. For example, an output "city" with
      // value "x" yields the mappings ACTION_NAME=pbAction_n and city=x.
      addMapping( inputMapping, "ACTION_NAME", actionName);
      Iterator keys = outputs.keySet().iterator();
      while ( keys.hasNext() ) {
        String outputName = (String) keys.next();
        String value = (String) outputs.get(outputName);
        addMapping( inputMapping, outputName, value );
      }

      // addLink acts only for PBLink, so for PBAction the mappings are built but no link is made.
      addLink(actionName, tagType, inputMapping, linkTarget);
    }
    else if (tagType.equals(C2A_PROPERTY))
    {
      addC2AWsdl(actionName);
    }      
  }
  
  /**
   * Adds the tag library directives and the portletAPI init tag that C2A markup needs. This
   * happens only on WPS or at design time, and only for the two C2A tag types.
   */
  protected void handlePage(Page page)
  {
    // Determine if we're generating to a WPS5 or JSR168 environment, and generate taglib directive only if on WPS
    boolean onWPS = PortletAdapterBuilder.onWPS(genContext);    
    if (onWPS || genContext.isDesignTime() ) {
      String tagType = builderInputs.getString(TAG_TYPE, C2A_PROPERTY);
      if (tagType.equals(C2A_PROPERTY) || tagType.equals(C2A_PROPERTIES))
      {
        // need to insert taglib directive into page so C2A markup is processed
        JSPUtils.addTagLibDirective(page, "/WEB-INF/tld/c2a.tld", "C2A");
        
        // need to insert init tag into page so portlet renderRequest and renderResponse are available
        JSPUtils.addTagLibDirective(page, "/WEB-INF/tld/portlet.tld", "portletAPI");
        // The init tag makes the portlet request and response available to the C2A tags further
        // down the page.
        JSPUtils.addContentToPageHeader(page, "<portletAPI:init/>\n");
      }
    }
  }

  /**
   * Adds the link or C2A tag for one page element chosen by the page location.
   */
  protected void handleControl(Page page, IXml element)
  {
    String tagType = builderInputs.getString(TAG_TYPE, C2A_PROPERTY);
    
    // Link wrapping happens in every environment, unlike the C2A tags below.
    if (tagType.equals(PROPERTY_BROKER_LINK))
      addLinkToElement(element);

    // Determine if we're generating to a WPS5 or JSR168 environment, and generate tags only if on WPS
    boolean onWPS = PortletAdapterBuilder.onWPS(genContext);
    if (onWPS || genContext.isDesignTime() ) {
      if (tagType.equals(C2A_PROPERTY) || tagType.equals(C2A_PROPERTIES))
      {
        if (tagType.equals(C2A_PROPERTY))
          addEncodePropertyTag(element);
        else
          addEncodePropertiesTag(element);
      }
      // Set for every tag type, PBLink included, whenever on WPS or at design time.
      genContext.addExternalModelProperty(C2ATagBuilder.C2A_SOURCE, "true");
    }
  }
  
  /**
   * Replaces the element's children with a JSP if/else. When the areWiresActive check passes, the
   * children appear inside linkTarget; otherwise they appear unchanged.
   */
  private void addLinkToElement(IXml element)
  {
    if (outputs == null)
      return;
    
    // link to action
    List children = element.getChildren();
    element.removeChildren();
    
    StringBuffer text = new StringBuffer("com.valvatia.methods.adapters.events.PropertyBrokerManager.areWiresActive(request, ");
    Iterator keys = outputs.keySet().iterator();
    // With several outputs, the names are passed as an array, e.g. new String[] {"a","b"}; with
    // one output, as a single string "a". Hashtable iteration order is not defined, so the array
    // order may differ from the definition order.
    if (outputs.size()>1) {
      text.append("new String[] {");
      while ( keys.hasNext() ) {
        String outputName = (String) keys.next();
        text.append("\"");
        text.append(outputName);
        text.append("\"");
        if (keys.hasNext())
          text.append(",");
      }
      text.append("}");
    }
    else {
      if (keys.hasNext()) {
        String outputName = (String) keys.next();
        text.append("\"");
        text.append(outputName);
        text.append("\"");
      }
    }
    text.append(")");

    // Resulting layout: the opening if scriptlet, linkTarget holding clones of the children, an
    // else scriptlet, a second set of clones, then the closing brace.
    element.addCDATASection(new StringBuffer().append("<% if(").append(text).append("){ %>\n").toString());
    addChildElements(linkTarget, children);  
    element.addChildElement(linkTarget);
    element.addCDATASection("\n<% }else{ %>\n");    
    addChildElements(element, children);  
    element.addCDATASection("\n<% } %>\n");
  }

  /**
   * Clones each child, so the same original nodes can be added under two parents.
   */
  private void addChildElements(IXml target, List children) {
    Iterator elements = children.iterator();
    while (elements.hasNext()) {
      IXml child = (IXml) elements.next();
      target.addChildElement(child.cloneElement());
    }
  }

  /**
   * Without a type name or a namespace, an error is reported and no tag is added. The name,
   * broadcast and markup attributes are optional.
   */
  protected void addEncodePropertyTag(IXml element)
  {
    boolean broadcast = builderInputs.getBoolean(C2ATagBuilder.BROADCAST, false);
    boolean markup = builderInputs.getBoolean(C2ATagBuilder.MARKUP_WHEN_NESTED, false);
    String type = builderInputs.getString(C2ATagBuilder.INPUT_TYPE_NAME, null);
    String namespace = builderInputs.getString(C2ATagBuilder.NAMESPACE, null);
    
    if (type == null)
    {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("C2ATagBuilder.Missing___Output_Type_Name___input._18") );
      return;
    }
    
    if (namespace == null)
    {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("C2ATagBuilder.Missing___Namespace___input._19") );
      return;
    }

    String outputName = builderInputs.getString(C2ATagBuilder.OUTPUT_NAME, null);
    
    IXml encodeProperty = XmlUtil.create("C2A:encodeProperty");
    
    if (outputName != null)
      encodeProperty.setAttribute("name", outputName);

    // add the rest of the required stuff
    encodeProperty.setAttribute("namespace", namespace);
    encodeProperty.setAttribute("type", type);
    // The value goes through getPageIndirectText with "" as its default.
    encodeProperty.setAttribute("value", this.getPageIndirectText(VALUE, ""));

     // add optional values
    if (broadcast)
      encodeProperty.setAttribute("broadcast", "" + broadcast);

    if (markup)
      encodeProperty.setAttribute("generateMarkupWhenNested", "" + markup);

    element.addChildElement(encodeProperty);

    // Collected only at design time, because handleValidation checks attributes only then.
    if (genContext.isDesignTime())
      elementList.add(encodeProperty);
  }

  protected void addEncodePropertiesTag(IXml element)
  {
    String caption = builderInputs.getString(C2ATagBuilder.CAPTION, null);
    String description = builderInputs.getString(C2ATagBuilder.DESCRIPTION, null);

    // A caption is registered as a resource value. If no C2AInfo exists yet, one is created with
    // an empty action name and namespace.
    if (caption != null)
    {
      // save in C2AInfo so that it will be added to wsdl
      C2AInfo c2aInfo = C2AInfo.getC2AInfo(webApp);
      if (c2aInfo == null)
        c2aInfo = C2AInfo.createC2AInfo(webApp, "", "");
      
      c2aInfo.addResourceValue(caption);
    }
    
    String name = element.getName();
    // A table row cannot simply be renamed, so the opening tag goes in as text before the first
    // child, or as CDATA if the row is empty. The closing tag and the value go in a new trailing
    // TD. The row path uses no description and is not collected for validation.
    if (name.equalsIgnoreCase("TR"))
    {
      TaggedData tr = (TaggedData)element;
      StringBuffer beginTag = new StringBuffer("<C2A:encodeProperties ");
      if (caption != null)
      {
        beginTag.append("caption=\"");
        beginTag.append(caption);
        beginTag.append("\" ");
      }
      beginTag.append(">");
      if (tr.getFirstChildNode() != null)
      {
        XmlText xmlText = new XmlText(beginTag.toString(), true);
        tr.insertBefore( xmlText, tr.getFirstChildNode(), false);        
      }
      else
      {
        tr.addCDATASection( beginTag.toString() );        
      }
      
      TaggedData td = tr.addChild("TD");
      td.addCDATASection("</C2A:encodeProperties>" + this.getPageIndirectText(C2ATagBuilder.VALUE, ""));
    }
    else
    {
      // Any other element becomes the encodeProperties tag itself and keeps its existing children.
      element.setName("C2A:encodeProperties");
      if (caption != null)
        element.setAttribute("caption", caption);
      if (description != null)
        element.setAttribute("description", description);
      
      if (genContext.isDesignTime())
        elementList.add(element);
    }

    // add the value of the resource file to external model properties
    String resourceFile = builderInputs.getString(C2ATagBuilder.RESOURCE_FILE, null);
    // An empty resource file name is treated like a missing one.
    if (resourceFile != null && resourceFile.length()  > 0)
      genContext.addExternalModelProperty("C2AResourceFileProperty", resourceFile);  
  }
  
  /**
   * Records a single output of a C2AProperty in C2AInfo so that it appears in the WSDL; without an
   * output name, nothing is recorded.
   */
  private void addC2AWsdl(String actionName) {
    String outputName = builderInputs.getString(OUTPUT_NAME, null);
    String outputType = builderInputs.getString(OUTPUT_TYPE, "xsd:string");
    String outputTypeName = builderInputs.getString(INPUT_TYPE_NAME, null);
    String outputCaption = builderInputs.getString(OUTPUT_CAPTION, null);
    
    if ( outputName == null) {
      // nothing to add without an output name
      return;
    }
    
    String caption = builderInputs.getString(C2ATagBuilder.CAPTION, null);
    String description = builderInputs.getString(C2ATagBuilder.DESCRIPTION, null);
    String namespace = builderInputs.getString(C2ATagBuilder.NAMESPACE, null);

    // outputName is known to be non-null here, so a missing type name becomes the name plus
    // "Type", e.g. "city" gives "cityType".
    if (outputTypeName == null && outputName != null)
      outputTypeName = StringUtil.strcat(new String [] { outputName, "Type" } );

    // Save input and output values so that we can add them to the webapp extra elements
    // so they show up in the wsdl file.
    C2AInfo c2aInfo = C2AInfo.getC2AInfo(webApp);
    if (c2aInfo == null)
      c2aInfo = C2AInfo.createC2AInfo(webApp, actionName, namespace);

    // Each text passes through C2AInfo, and the value it returns is used instead of the raw input.
    caption = c2aInfo.addResourceValue(caption);
    description = c2aInfo.addResourceValue(description);
        
    outputCaption = c2aInfo.addResourceValue(outputCaption); 
        
    C2AInfo.ActionInfo actionInfo = c2aInfo.addActionInfo(actionName, caption, description);
    actionInfo.addOutputParam(outputName, outputType, outputTypeName, outputCaption);    
  }
  
  /**
   * With Name "nav" the base name is "pbAction_nav", and with no Name it is "pbAction". webApp
   * then makes it unique among the generated names.
   */
  private String getActionName()
  {
    String actionName = PB_LINK_ACTION;
    String name = builderInputs.getString("Name", null);
    if (name != null)
      actionName = StringUtil.strcat(new String[] { PB_LINK_ACTION, "_", name });
    
    actionName = webApp.generateUniqueName(actionName);
    return actionName;    
  }

  /**
   * Generates a method that takes actionName plus one String argument per usable output
   * definition, stores each argument as a request attribute, and re-processes the current page. It
   * records each output in C2AInfo for the WSDL and returns the name-to-value map that link
   * mappings are built from.
   */
  private Map addPropertyBrokerAction(String actionName)
  {
    String namespace = builderInputs.getString(C2ATagBuilder.NAMESPACE, null);
    String caption = builderInputs.getString(C2ATagBuilder.CAPTION, null);
    String description = builderInputs.getString(C2ATagBuilder.DESCRIPTION, null);
    
    Map outputMap = new Hashtable();
    
    Method method = webApp.addMethod(actionName);
    method.addArgument("actionName", "String");
    
    method.addLine("{");
    String outputName;
    
    String outputCaption;

    String value;
        
    // Save input and output values so that we can add them to the webapp extra elements
    // so they show up in the wsdl file.
    C2AInfo c2aInfo = C2AInfo.getC2AInfo(webApp);
    if (c2aInfo == null)
      c2aInfo = C2AInfo.createC2AInfo(webApp, actionName, namespace);

    caption = c2aInfo.addResourceValue(caption);
    description = c2aInfo.addResourceValue(description);
        
    C2AInfo.ActionInfo actionInfo = c2aInfo.addActionInfo(actionName, caption, description);

    IXml outputs = builderInputs.getXml( OUTPUT_DEFINITIONS, null );
    
    if (outputs != null)
    {
      for (IXml output = outputs.getFirstChildElement(); output != null; output = output.getNextSiblingElement())
      {
        outputName = output.getText(OUTPUT_NAME);
        value = output.getText(VALUE);
        String outputType = output.getText(OUTPUT_TYPE);
        if (outputType == null)
          outputType = "xsd:string";
        String outputTypeName = output.getText(OUTPUT_TYPE_NAME);
        outputCaption = output.getText(OUTPUT_CAPTION);
        if (outputTypeName == null && outputName != null)
          outputTypeName = StringUtil.strcat( new String[] { outputName, "Type" } );

        // A definition that lacks a name or a value is skipped completely: no argument, no map
        // entry and no WSDL parameter.
        if (outputName != null && value != null)
        {
          outputMap.put(outputName, value);

          // add the value as an input to the method
          method.addArgument(outputName, "String");

          // copy the value to the request, where the encodeProperty tag will find it
          String copyValue =
            StringUtil.strcat( new String[] { "    webAppAccess.getHttpServletRequest().setAttribute(\"",
                                              outputName,
                                              "\", ",
                                              outputName,
                                              ");" } );
          // For output "city" this emits:
          // webAppAccess.getHttpServletRequest().setAttribute("city", city);
          method.addLine( copyValue );
          
          outputCaption = c2aInfo.addResourceValue(outputCaption);        
          actionInfo.addOutputParam(outputName, outputType, outputTypeName, outputCaption);
        }
      }
    }    
    
    // Re-renders the current page, so encodeProperty tags on it can read the request attributes
    // set above.
    method.addLine("    webAppAccess.processPage(webAppAccess.getCurrentPage());");    
    method.addLine("}");
    
    return outputMap;
  }

  /**
   * PseudoPageLocation points the Link builder at linkTarget instead of a real page.
   */
  private void addLink( String actionName, String tagType, IXml inputMappings, IXml linkTarget )
  {
    if (tagType.equals(PROPERTY_BROKER_LINK))
    {
      PseudoPageLocation pseudoPageLocation = new PseudoPageLocation(linkTarget);
      Link linkBuilder = new Link( builderCall, genContext );
      linkBuilder.setPageLocation( pseudoPageLocation );
      linkBuilder.setActionType("link");
      linkBuilder.setAction(actionName);
      linkBuilder.setIsModelAction(true);
      linkBuilder.setName(actionName);
      linkBuilder.setInputMappings(inputMappings);
      linkBuilder.setEarlyArgumentEvaluation(true);

      linkBuilder.invokeBuilder();
    }
  }
  
  /**
   * Adds one InputMapping child holding Name and Value texts.
   */
  private void addMapping( IXml top,
                           String inputName,
                           String value)
  {
    IXml inputMapping = top.addChildElement("InputMapping");
    inputMapping.addChildWithText("Name", inputName);
    inputMapping.addChildWithText("Value", value);
  }

  /**
   * Always saves the WSDL with the resource file. At design time, for the C2A tag types, it
   * reports one error for each attribute that is not listed for its tag.
   */
  protected void handleValidation()
  {
    // save the wsdl document together with the resource file
    String resourceFile = builderInputs.getString(C2ATagBuilder.RESOURCE_FILE, null);
    C2AEventDeclarationBuilder.saveWsdlDoc(genContext, webApp, resourceFile);
    
    String tagType = builderInputs.getString(TAG_TYPE, C2A_PROPERTY);
    
    if (genContext.isDesignTime() && (tagType.equals(C2A_PROPERTY) || tagType.equals(C2A_PROPERTIES))) {
      // validate attributes
      Iterator elements = elementList.iterator();
      MapOfLists validAttributes = getTagAttributes();
      while (elements.hasNext()) {
        IXml element = (IXml)elements.next();
        String elementName = element.getLocalName();
        // Elements without attributes have nothing to check.
        if (element.getAttributes() == null)
          continue;
        Iterator names = element.getAttributes().keySet().iterator();
        while (names.hasNext()) {
          String attrName = (String)names.next();
          if (attrName == null)
            continue;
          if (!validAttributes.contains(elementName, attrName)) {
            String message = Messages.getString("C2ATagBuilder.Invalid_C2A_Tag_Attribute");
            message = MessageFormat.format(message, new Object [] { attrName, elementName } );
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message);
          }
        }
      }
    }
  }
  
  /**
   * Allowed attributes per tag local name; matchOnSelf is accepted on both tags, although this
   * builder never writes it.
   */
  private static MapOfLists getTagAttributes() {
    if (tagAttributes == null) {
      tagAttributes = new MapOfLists();
      tagAttributes.put(ENCODE_PROPERTY, "namespace");
      tagAttributes.put(ENCODE_PROPERTY, "name");
      tagAttributes.put(ENCODE_PROPERTY, "type");
      tagAttributes.put(ENCODE_PROPERTY, "value");
      tagAttributes.put(ENCODE_PROPERTY, "broadcast");
      tagAttributes.put(ENCODE_PROPERTY, "generateMarkupWhenNested");
      tagAttributes.put(ENCODE_PROPERTY, "matchOnSelf");
      tagAttributes.put(ENCODE_PROPERTIES, "caption");
      tagAttributes.put(ENCODE_PROPERTIES, "description");
      tagAttributes.put(ENCODE_PROPERTIES, "matchOnSelf");
    }

    return tagAttributes;
  }
    
  /**
   * Page location with one entry that pairs a throwaway page named "PseudoPage" with the target
   * element; it reports no pages.
   */
  private static class PseudoPageLocation implements PageLocation
  {
    private List locations = new ArrayList();
    public PseudoPageLocation( IXml targetElement )
    {
      Page page = new PageImpl( "PseudoPage" );
      PageLocationEntry entry = new PageLocationEntry( page, targetElement );
      locations.add(entry);
    }
    
    public Collection getLocations()
    {
      return locations;
    }

    public Collection getPages()
    {
      return Collections.EMPTY_LIST;
    }
  }
  
}
