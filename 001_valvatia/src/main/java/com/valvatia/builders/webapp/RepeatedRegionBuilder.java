package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseWebAppControlBuilder;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Page;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.structures.PageDomainObject;
import com.valvatia.webapp.util.JSPUtils;

/**
 * This builder marks a set of content within the JSP that is meant to be repeated
 * once for each object in a source list.  Inside the repeated content, optional loop
 * and count variables provide access to the current object and index.
 *
 * The inputs to this control are:
 * 
 * <pre>
 * 
 * The list of elements (ArrayList or XMLData collection) to iterate
 *    
 * The optional "start" variable for beginning the repeat at some index
 *    
 * The optional "max" variable for limiting the number of times it can repeat 
 *    
 * The optional "skip" variable for skipping the repeat over some indicies 
 *    
 * The optional "filter elements" variable 
 * </pre>
 *   
 * Behind the scenes, we generate start and end JSP code to represent the repeated
 * region and the variable assignments.
 */
public class RepeatedRegionBuilder 
  extends BaseWebAppControlBuilder
  implements IExemplar
{
  /**
   * Variable property key marking a variable as a repeated region's loop variable.
   */
  public static final String LOOP_VARIABLE_PROPERTY = "valvatia.isRepeatedRegionLoopVariable"; //$NON-NLS-1$
  
  public RepeatedRegionBuilder ()
  {
    super();
  }

  protected void handlePage (Page page)
  {
    JSPUtils.addImportsDirective (page,
      "com.valvatia.builders.webapp.methods.RepeatedRegion"); //$NON-NLS-1$
  }
  
  protected void handleControl (Page page, IXml element)
  {
    // adjust the focus element if we're given a page header element (this
    // can happen if we're not all nested in some data element, which does
    // not have the _PageHeader attribute)
    IXml parent = element.getParentElement();
    // With no parent, the element is the page root. Repeat its first child element, skipping
    // HTMLContent nodes that have a non-empty _PageHeader. If every child is such a header,
    // element stays the root and the error below is reported.
    if (parent == null)
    {
      IXml child = element.getFirstChildElement();
      while (child != null)
      {
        if ("HTMLContent".equals (child.getName()))
        {
          String hdr = child.getAttribute("_PageHeader");
          if (hdr != null)
          {
            if (hdr.length() > 0)
            {
              child = child.getNextSiblingElement();
              continue;
            }
          }
        }
        element = child;
        break;
      }
      parent = element.getParentElement();
      if (parent == null)
      {
        String msg = Messages.getString("RepeatedRegionBuilder.Cannot_process_these_page_contents_-_need_a_top-level_node_to_repeat_5"); //$NON-NLS-1$
        builderCall.addMessage (1, msg);
        return;
      }
    }
    
    String id = getBuilderInputs().getString ("Name", null); //$NON-NLS-1$
    if (id == null || id.length() == 0)
      id = "repeat"; //$NON-NLS-1$
    
    // Making the identifier unique keeps two regions on one page from declaring the same Java
    // variable.
    id = JSPUtils.getUniqueJavaIdentifier (page, id);
    
    String sourceList = getBuilderInputs().getString ("SourceList", ""); //$NON-NLS-1$ //$NON-NLS-2$
    sourceList = generateIndirectReference (sourceList, "Object"); //$NON-NLS-1$    
    String loopVar = getBuilderInputs().getString ("LoopVariable", null); //$NON-NLS-1$
    String countVar = getBuilderInputs().getString ("CountVariable", null); //$NON-NLS-1$
    
    String start = generateIndirectReference (builderInputs.getString (
        "StartIndex", null), "String"); //$NON-NLS-1$ //$NON-NLS-2$
    String max = generateIndirectReference (builderInputs.getString (
        "MaxIndex", null), "String"); //$NON-NLS-1$ //$NON-NLS-2$
    String skip = generateIndirectReference (builderInputs.getString (
        "SkipCount", null), "String"); //$NON-NLS-1$ //$NON-NLS-2$
    
    String filterList = getBuilderInputs().getString ("FilterElements", null); //$NON-NLS-1$
    filterList = generateIndirectReference (filterList, "Object"); //$NON-NLS-1$    
    

    /* 
     *  So this next section generates bits of code that, in a JSP tree, will be placed
     * as follows:
     * 
     *  | HTMLContent1
     *  | ....  <b>BEGIN SCRIPT</b>
     *  | HTMLContent2 (repeated)
     *  | ....  <b>END SCRIPT</b>
     *  | HTMLContent3
     *  
     * These scripts should produce a repeated region surrounding all the HTMLContent2 objects 
     */
    String startScript = 
      StringUtil.strcat (
        "<% {\n", //$NON-NLS-1$
        "RepeatedRegion ", id, " = new RepeatedRegion();\n", //$NON-NLS-1$ //$NON-NLS-2$
        id, ".setSourceList(", sourceList, ");\n" //$NON-NLS-1$ //$NON-NLS-2$
      );
      
    // add all subsequent settings on the repeat object if they are specified
    
    if (filterList != null && filterList.length() > 0)
      startScript = StringUtil.strcat (startScript, id, ".setFilter(", filterList, ");\n"); //$NON-NLS-1$ //$NON-NLS-2$

    // Each optional setter is emitted only when its input resolves to a non-empty expression.
    // Otherwise RepeatedRegion keeps its own default.
    if (skip != null && skip.length() > 0)
      startScript = StringUtil.strcat (startScript, id, ".setSkip(", skip, ");\n"); //$NON-NLS-1$ //$NON-NLS-2$
      
    if (start != null && start.length() > 0)
      startScript = StringUtil.strcat (startScript, id, ".setStartCount(", start, ");\n"); //$NON-NLS-1$ //$NON-NLS-2$
      
    if (max != null && max.length() > 0)
      startScript = StringUtil.strcat (startScript, id, ".setMaxCount(", max, ");\n"); //$NON-NLS-1$ //$NON-NLS-2$
      
    // The loop's brace and the "<% {" opening brace are both closed by endScript.
    startScript = StringUtil.strcat (
        startScript, "while (", id, ".hasNext()) {\n"); //$NON-NLS-1$ //$NON-NLS-2$

    // now add the code for a loop variable if specified
    if (loopVar != null && loopVar.length() > 0)
    {
      // If the loop variable does not exist, it is created with type Object. An existing variable
      // keeps its type and is only flagged as a loop variable.
      Variable vLoop = getVariable (loopVar, "Object"); //$NON-NLS-1$
      vLoop.putProperty (LOOP_VARIABLE_PROPERTY, "true");
      String fetchMethod = "getCurrentObject"; //$NON-NLS-1$
      // An XMLData variable is fed getCurrentItem(); every other type gets getCurrentObject(). For
      // example, with id "repeat" the XMLData case gives "${Java/repeat.getCurrentItem()}".
      if (vLoop.getType().equals ("XMLData")) //$NON-NLS-1$
        fetchMethod = "getCurrentItem"; //$NON-NLS-1$
        
      String fetchCode = StringUtil.strcat ("${Java/", id, ".", fetchMethod, "()}"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      fetchCode = generateIndirectReference (fetchCode, vLoop.getType());
      startScript = StringUtil.strcat (
        startScript, 
        "webAppAccess.getVariables().getVariable(\"", loopVar, "\").setValue(",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        fetchCode, ");\n"); //$NON-NLS-1$
    }
    
    // now add the code for a count variable if specified
    if (countVar != null && countVar.length() > 0)
    {
      Variable vCount = getVariable (countVar);
      // The index is boxed as an Integer and then converted to the count variable's type. That
      // type is String when the variable is created here.
      String countCode = StringUtil.strcat ("${Java/new Integer(", id, ".getCurrentIndex())}"); //$NON-NLS-1$ //$NON-NLS-2$
      countCode = generateIndirectReference (countCode, vCount.getType());
      startScript = StringUtil.strcat (
        startScript,
        "webAppAccess.getVariables().getVariable(\"", countVar, "\").setValue(",  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        countCode, ");\n"); //$NON-NLS-1$
    }
      
    startScript = 
      StringUtil.strcat (
        startScript,
        "%>"); //$NON-NLS-1$

    IXml beginCodeNode = XmlUtil.createRawTextElement (startScript);
    // The begin code goes directly before the element, and the end code goes directly after it.
    // Only that one element is repeated.
    parent.insertBefore (beginCodeNode, element);
    
    String endScript = StringUtil.strcat (
        "<% ", id, ".next(); }\n} %>");  //$NON-NLS-1$ //$NON-NLS-2$
    IXml endCodeNode = XmlUtil.createRawTextElement (endScript);
    IXml sibling = element.getNextSiblingElement ();
    if (sibling == null)
      parent.addChildElement (endCodeNode);
    else
      parent.insertBefore (endCodeNode, sibling);
    
    // At design time, the begin and end nodes are recorded on the page domain object for this
    // builder call.
    if (genContext.isDesignTime()) 
    {
      PageDomainObject pdo = getDomainObjectForBuilderCall(page.getName(), builderCall.getBuilderCallID());
      if (pdo != null)
      {
        pdo.setControlSetBegin (beginCodeNode);
        pdo.setControlSetEnd (endCodeNode);
      }
    }
  }
  
  /**
   * Get a named string variable in the web app, creating it if necessary.
   *
   * @param name the name of the variable
   * @return the variable
   */
  private Variable getVariable (String name)
  {
    return getVariable (name, "String"); //$NON-NLS-1$
  }

  /**
   * Get a named variable in the web app, creating it with the given type if necessary.
   *
   * @param name the name of the variable
   * @param type the type of the variable
   * @return the variable
   */
  private Variable getVariable (String name, String type)
  {
    // The type argument is used only when the variable is created; an existing variable is
    // returned unchanged.
    Variable var = webApp.getVariable (name);
    if (var == null)
      var = webApp.addVariable (name, type);
    return var;
  }

  
  public Object newInstance() {
    return new RepeatedRegionBuilder();
  }

}
