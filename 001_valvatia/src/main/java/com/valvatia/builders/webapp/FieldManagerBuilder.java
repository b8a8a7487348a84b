/*
 * Wires a page's submit action to a field mapper in two phases on the same instance. During the
 * "Construction" phase, firstPhase creates the action list PageName_NextAction and, if that
 * succeeds, defers the call to "PostConstruction". In any other phase, secondPhase strips prefixes
 * from the success and failure actions and finds the field-mapper variable linked to the page. It
 * writes both actions into that mapper's InitValues data and appends the mapper's
 * processNextAction to the list. It then ensures a PageName_ErrorMessage variable exists.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;

public class FieldManagerBuilder implements WebAppBuilder {
  
  private GenContext genContext;
	private BuilderCall builderCall;
	private WebApp webApp;
  /**
   * Set in firstPhase and read in secondPhase, so the deferred call must reach this same instance.
   */
  private String pageName;
  private String pageSubmitAction;
  private ActionList pageSubmitActionList;

	public FieldManagerBuilder() {
	}
	
	/**
	 * Any phase name other than "Construction" runs secondPhase. A failed firstPhase is never
	 * deferred.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs bi) {
	  if (genContext.getGenerationPhase().equals("Construction")) {
	    if (firstPhase(genContext, webApp, builderCall, bi)) {
	      genContext.deferBuilderCall("PostConstruction", builderCall);
	    }
	  } else {
	    secondPhase(genContext, webApp, builderCall, bi);
	  }
	}
 
  /**
   * Create the page's submit action list with the generated name
   * @return false if an action with that name already exists
   */
	private boolean firstPhase(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs bi) {
	  
	  boolean result = true;
	  
    pageName = bi.getString("PageName", null);
    // A missing PageName yields "null_NextAction"; secondPhase then returns early because pageName
    // is null.
    pageSubmitAction = pageName + "_NextAction";
    
    if (webApp.getAction(pageSubmitAction) != null) {
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "Action \"" + pageSubmitAction + "\" already exists.");
      result = false;
    } else {
      pageSubmitActionList = webApp.addActionList(pageSubmitAction);
    }
    
    return result;
	}
	
	private void secondPhase(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs bi) {
	  this.genContext = genContext;
		this.webApp = webApp;
		this.builderCall = builderCall;

    String successAction = bi.getString("SuccessAction", "");
    String failureAction = bi.getString("FailureAction", "");
    
    // Validate Inputs
    if ( (pageName == null) || (pageName.length() == 0) ) return;
    if ( (successAction == null) || (successAction.length() == 0) ) return;
    
    // Strip a PageAction/MethodAction prefix from the action names.
    if (successAction.indexOf(".") > 0) {
      String prefix = successAction.substring(0,successAction.indexOf("."));
      if (prefix.equals("PageAction") || 
          prefix.equals("MethodAction")) {
        successAction = successAction.substring(successAction.indexOf(".") + 1, successAction.length());
      }
    }
    if ( (failureAction != null) && (failureAction.indexOf(".") > 0) ) {
      String prefix = failureAction.substring(0,failureAction.indexOf("."));
      if (prefix.equals("PageAction") || 
          prefix.equals("MethodAction")) {
        failureAction = failureAction.substring(failureAction.indexOf(".") + 1, failureAction.length());
      }
    }
    // Checked after stripping, so an empty failure action falls back to the stripped success
    // action.
    if ( (failureAction == null) || (failureAction.length() == 0) ) 
      failureAction = successAction;
    
    String ljoName;
    // The break stops at the first match, so at most one mapper gets the actions and one method
    // action is added.
    for (Iterator variables = webApp.getVariables(); variables.hasNext();) {
      Variable v = (Variable) variables.next();
      ljoName = (String) v.getProperty(pageName);   
      if ( (ljoName != null) && (ljoName.length() > 0) ) {
        if (ljoName.indexOf("_FieldMapperHelper") > 0) {
          String mapperBuilderName = (String) v.getProperty("builderName");
          // The mapper's init data is the variable named by its "builderName" property plus
          // "InitValues".
          Variable initValues = webApp.getVariable(mapperBuilderName + "InitValues");
          IXml initData = (IXml)initValues.getValue();
          
          initData.addChildWithText("successAction", successAction);
          initData.addChildWithText("failureAction", failureAction);
          
          pageSubmitActionList.addMethodAction(ljoName + ".processNextAction");
          break;
        }
      }
    }
    
    // Create the Error Message variable
    this.getVariable(pageName + "_ErrorMessage", "String", null);
  }
  
  /** 
   * Fetches the variable specified by the input parameters, creating it if necessary.
   **/
  public Variable getVariable(String variableName, String variableType, String rootName){
    // An existing variable is returned unchanged. A new XMLData variable gets an empty root
    // element only when a root name is given.
    Variable aVariable = webApp.getVariable(variableName);
    if (aVariable == null) {
        aVariable = webApp.addVariable(variableName, variableType);
        if(variableType.equals("XMLData") && rootName!=null) {
            IXml iv = XmlUtil.create(rootName);
            aVariable.setValue(iv);
        }
    }
    return aVariable;
  }

}
