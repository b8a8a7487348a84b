/*
 * Generates a numbered paging bar for a paging assistant that is held in a model variable.
 * handleConstruction first creates a hidden helper object, whose generated factory method wraps
 * that assistant in a PagingLinks instance. It then imports and inserts an HTML template page and
 * fills named locations in it: repeated page-number links before and after the current page, the
 * current page number as text, and first, previous, next and last links. The numbered links call
 * the helper's setCurrentPage; the four relative links built by buildRelativeLink call the
 * assistant directly. pageLocBase and actionType are set in handleConstruction and read by
 * buildRelativeLink, so handleConstruction must run first.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.ImportedPage;
import com.valvatia.builders.webapp.api.InsertedPage;
import com.valvatia.builders.webapp.api.Link;
import com.valvatia.builders.webapp.api.RepeatedRegion;
import com.valvatia.builders.webapp.api.Text;
import com.valvatia.builders.webapp.api.VisibilitySetter;
import com.valvatia.builders.webapp.foundation.LocalizedUserText;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.JSPSupport;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;

public class PagingLinksBuilder extends PagingBuilderBase implements IExemplar
{
  //statics
  private static final String LJO_CLASS="com.valvatia.builders.webapp.methods.PagingLinks";
  /**
   * Link types for buildRelativeLink, which switches on these names and throws for any
   * other value.
   */
  private static final int FIRST_PAGE = 0;
  private static final int PREV_PAGE = 1;
  private static final int NEXT_PAGE = 2;
  private static final int LAST_PAGE = 3;

  //member vars
  private String pageName;
  /**
   * Prefix for locations inside the imported page; with Name "PagingLinks" it is "Page
   * PagingLinksPage NameSearch ". The trailing space lets a tag name be appended directly.
   */
  private String pageLocBase;
  /**
   * Either "form" (when DoFormSubmission is set) or "link"; every link this builder creates uses
   * it.
   */
  private String actionType;
  
  //methods

  protected void handleConstruction()
  {
    String name=builderInputs.getString("Name","PagingLinks");
    String assistant=getAssistantName();
    String maxLinks=builderInputs.getString("MaxLinks","-1");
    // The max-links input becomes an Integer-typed reference, which is why the generated body
    // calls intValue() on it; the default "-1" goes through the same path.
    maxLinks=webApp.generateIndirectReference(maxLinks,"Integer");
    boolean submitForm=builderInputs.getBoolean("DoFormSubmission",false);
    actionType=submitForm?"form":"link";
    //create the LJO helper variable + method
    String ljoName=name+"Helper";
    Variable ljo=webApp.addLinkedObjectVariable(ljoName,LJO_CLASS);
    ljo.setHidden(true);
    String constructorMethodName=name+"_CreateHelper";
    Method method=webApp.addMethod(constructorMethodName);
    // Builds the Java source of the factory method as a string. For example, with assistant
    // "asst1" and Name "PagingLinks", PagingLinks_CreateHelper reads variable "asst1", casts it to
    // PagingAssistant, and returns a new PagingLinks around it.
    String methodBody="{\n    PagingAssistant asst;\n";
    methodBody+="    asst = (PagingAssistant)webAppAccess.getVariables().getObject(\""+
      assistant+"\");\n";
    methodBody+="    PagingLinks lnks = new PagingLinks(asst);\n";
    methodBody+="    lnks.setMaxLinks("+maxLinks+".intValue());\n";
    methodBody+="    return lnks;\n}";
    method.setReturnType(LJO_CLASS);
    method.setBody(methodBody);
    method.addImport("com.valvatia.builders.webapp.methods.*");
    method.setHidden(true);
    ljo.setInstantiateMethod(constructorMethodName);
    //import page
    pageName=name+"Page";
    pageLocBase="Page "+pageName+" NameSearch ";
    String pageURL=builderInputs.getString("HTMLPage","/factory/pages/data_paging_links.html");
    ImportedPage page=new ImportedPage(builderCall,genContext);
    page.setName(pageName);
    page.setURL(pageURL);
    page.setAbsoluteURLs(builderInputs.getBoolean("AbsoluteURLs",true));
    page.invokeBuilder();
    // The imported page is only a template, so it is hidden; its content reaches the user through
    // the InsertedPage placed at this builder's page location.
    webApp.getPage(pageName).setHidden(true);
    //inserted page
    InsertedPage insPg=new InsertedPage(builderCall,genContext);
    insPg.setPageLocation(pageLocation);
    insPg.setPage(pageName);
    insPg.setContainActions(true);
    insPg.invokeBuilder();
    addVisibilityControl();
    //loop variable
    webApp.addVariable(name+"LinkLoop","String");
    //build prepage
    RepeatedRegion rpt=new RepeatedRegion(builderCall,genContext);
    rpt.setPageLocation(pageLocBase+"prepagelinks");
    rpt.setSourceList("${MethodCall/"+ljoName+".getLeftPages}");
    rpt.setLoopVariable(name+"LinkLoop");
    rpt.invokeBuilder();
    Link lnk=new Link(builderCall,genContext);
    lnk.setPageLocation(pageLocBase+"prepagelink");
    lnk.setText("${Variables/"+name+"LinkLoop}");
    lnk.setAction(ljoName+".setCurrentPage");
    lnk.setActionType(actionType);
    // Maps the loop value to the action input _pg, so the link for page 3 sends "3" to
    // setCurrentPage as a String.
    IXml inputMappings=XmlUtil.create("Mappings");
    IXml mapping=inputMappings.addChildElement("InputMapping");
    mapping.setText("Name","_pg");
    mapping.setText("Value","${Variables/"+name+"LinkLoop}");
    mapping.setText("Type","String");
    lnk.setInputMappings(inputMappings);
    lnk.setIsModelAction(true);
    lnk.setEarlyArgumentEvaluation(true);
    lnk.invokeBuilder();
    Text curPg=new Text(builderCall,genContext);
    curPg.setPageLocation(pageLocBase+"currentpage");
    curPg.setText("${MethodCall/"+ljoName+".getCurrentPage}");
    curPg.invokeBuilder();
    //build postpage
    rpt=new RepeatedRegion(builderCall,genContext);
    rpt.setPageLocation(pageLocBase+"postpagelinks");
    rpt.setSourceList("${MethodCall/"+ljoName+".getRightPages}");
    rpt.setLoopVariable(name+"LinkLoop");
    rpt.invokeBuilder();
    lnk=new Link(builderCall,genContext);
    lnk.setPageLocation(pageLocBase+"postpagelink");
    lnk.setText("${Variables/"+name+"LinkLoop}");
    lnk.setAction(ljoName+".setCurrentPage");
    lnk.setActionType(actionType);
    inputMappings=XmlUtil.create("Mappings");
    mapping=inputMappings.addChildElement("InputMapping");
    mapping.setText("Name","_pg");
    mapping.setText("Value","${Variables/"+name+"LinkLoop}");
    mapping.setText("Type","String");
    lnk.setInputMappings(inputMappings);
    lnk.setIsModelAction(true);
    lnk.setEarlyArgumentEvaluation(true);
    lnk.invokeBuilder();
    //build relative links
    buildRelativeLink(FIRST_PAGE);
    buildRelativeLink(PREV_PAGE);
    buildRelativeLink(NEXT_PAGE);
    buildRelativeLink(LAST_PAGE);
  }

  /**
   * Adds one relative link at "firstlink", "prevlink", "nextlink" or "lastlink" under pageLocBase.
   * The show condition pairs first and previous with hasPreviousPage, and next and last with
   * hasNextPage, so on the first page both the first and previous links are hidden.
   */
  protected void buildRelativeLink(int linkType)
  {
    boolean doOverride=builderInputs.getBoolean("OverrideLinkText",false);
    boolean quoteText=builderInputs.getBoolean("QuoteText",false);
    String assistant=getAssistantName();
    String defaultText="";
    String linkShowAct=StringUtil.strcat("${MethodCall/",assistant);
    String linkText;
    String linkLocation;
    String linkAction;
    switch( linkType )
    {
      case FIRST_PAGE:
        linkText=builderInputs.getString("FirstLinkText","");
        linkLocation=StringUtil.strcat(pageLocBase,"firstlink");
        linkAction=StringUtil.strcat(assistant,".firstPage");
        linkShowAct=StringUtil.strcat(linkShowAct,".hasPreviousPage}");
        break;
      case PREV_PAGE:
        // Only previous and next get a localized default; for first and last, defaultText stays
        // empty.
        defaultText=LocalizedUserText.getResourceLookupCode("PagingLinks_prev_link");
        linkText=builderInputs.getString("PrevLinkText","");
        linkLocation=StringUtil.strcat(pageLocBase,"prevlink");
        linkAction=StringUtil.strcat(assistant,".previousPage");
        linkShowAct=StringUtil.strcat(linkShowAct,".hasPreviousPage}");
        break;
      case NEXT_PAGE:
        defaultText=LocalizedUserText.getResourceLookupCode("PagingLinks_next_link");
        linkText=builderInputs.getString("NextLinkText","");
        linkLocation=StringUtil.strcat(pageLocBase,"nextlink");
        linkAction=StringUtil.strcat(assistant,".nextPage");
        linkShowAct=StringUtil.strcat(linkShowAct,".hasNextPage}");
        break;
      case LAST_PAGE:
        linkText=builderInputs.getString("LastLinkText","");
        linkLocation=StringUtil.strcat(pageLocBase,"lastlink");
        linkAction=StringUtil.strcat(assistant,".lastPage");
        linkShowAct=StringUtil.strcat(linkShowAct,".hasNextPage}");
        break;
      default:
        throw new RuntimeException(Messages.getString("PagingLinksBuilder.Internal_error__bad_link_type_85"));
    }
    // When override is on and no text is given, the link element is replaced by empty text, which
    // removes it from the page; no visibility setter is added in that case.
    if( doOverride && StringUtil.isEmpty(linkText) )
    {
      Text defTxt=new Text(builderCall,genContext);
      defTxt.setPageLocation(linkLocation);
      defTxt.setText("");
      defTxt.setReplaceTargetElement(true);
      defTxt.invokeBuilder();
    }
    else
    {
      Link lnk=new Link(builderCall,genContext);
      lnk.setPageLocation(linkLocation);
      lnk.setAction(linkAction);
      lnk.setActionType(actionType);
      lnk.setIsModelAction(true);
      if( doOverride )
      {
        if( quoteText ) linkText=JSPSupport.stringValue(linkText,quoteText);
        lnk.setText(linkText);
      }
      else
      {
        // Without override, the per-link text inputs are not applied. The localized default is set
        // only when the input is empty, so the first and last links get no text from this builder.
        if( StringUtil.isEmpty(linkText) && !StringUtil.isEmpty(defaultText) ) lnk.setText(defaultText);
      }
      lnk.invokeBuilder();
      //set up show/hide
      VisibilitySetter vis=new VisibilitySetter(builderCall,genContext);
      vis.setPageLocation(linkLocation);
      // Hides the link whenever the assistant call evaluates false; for example, next and last
      // both use "${MethodCall/asst1.hasNextPage}".
      vis.setComparisonType("HideWhenFalse");
      vis.setFirstValue(linkShowAct);
      vis.invokeBuilder();
    }
  }

  public Object newInstance()
  {
    return new PagingLinksBuilder();
  }
  
}
