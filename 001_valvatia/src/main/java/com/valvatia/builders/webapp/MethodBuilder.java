/*
 * Adds a method to the webapp from builder inputs, but only when the current generation phase is
 * this builder's target phase. Name and Body are required; if either is missing, an error is
 * recorded and nothing is added. Otherwise the method is created and then given its return type,
 * body, arguments and imports, with arguments and imports taken in element order.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.BaseDeferrableWebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

/**
 * The MethodBuilder adds a method with the given body, arguments
 * and imports to the webapp.
 */
public class MethodBuilder extends BaseDeferrableWebAppBuilder implements IExemplar {

  public void doBuilderCall
  (GenContext genContext,
   WebApp webApp,
   BuilderCall builderCall,
   BuilderInputs builderInputs) {
     
    if(!isTargetPhase(genContext, webApp, builderCall, builderInputs)){
      return;
    }   
    
    //get required methodname input
    String builderName = builderInputs.getString("Name", null);
    // An empty name counts as missing, the same as null.
    if(null == builderName || 0 == builderName.length() ){
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("MethodBuilder.Method_name_required_2")); //$NON-NLS-1$
      return;
    }
    
    //get remaining inputs, check for required body input
    String returnType = builderInputs.getString("ReturnType", "void"); //$NON-NLS-1$
    String body = builderInputs.getString("Body", null);
    if(null == body || 0 == body.length() ){
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("MethodBuilder.No_method_body_specified_6")); //$NON-NLS-1$
      return;
    }

    //add the method
    if( builderInputs.getBoolean("RenameExisting", false)){
      // When RenameExisting is set, renameIfNecessary runs before addMethod, which then creates
      // the method under this name.
      WebAppObjectModifierBuilder.renameIfNecessary(webApp, builderName);
    }    
    Method method = webApp.addMethod(builderName);
    method.setReturnType(returnType);
    method.setBody(body);
    
    //add arguments, if any
    IXml arguments = builderInputs.getXml("Arguments", null);
    if(null != arguments){
      IXml arg = arguments.getFirstChildElement();
      while(null != arg){
        String argName = arg.getText("Name"); //$NON-NLS-1$
        String argType = arg.getText("Type"); //$NON-NLS-1$
        // Argument entries lacking a Name or a Type child are skipped silently; the rest are added
        // in element order.
        if(null != argType && null != argName){
          method.addArgument(argName, argType);
        }
        arg = arg.getNextSiblingElement();
      }
    }
    
    //add imports, if any
    IXml imports = builderInputs.getXml("Imports", null);
    if(null != imports){
      IXml imp = imports.getFirstChildElement();
      while(null != imp){
        String importName = imp.getText();
        // Null or empty import entries are ignored.
        if(null != importName && 0 != importName.length()){
          method.addImport(importName);
        }
        imp = imp.getNextSiblingElement();
      }
    }
  }

  /* (non-Javadoc)
   * @see com.valvatia.util.IExemplar#newInstance()
   */
  public Object newInstance() {
    return new MethodBuilder();
  }

}
