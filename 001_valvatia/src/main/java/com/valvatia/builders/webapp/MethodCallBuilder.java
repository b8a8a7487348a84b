package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.MethodInfoHelper;
import com.valvatia.webapp.util.ReferenceGenerator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MethodCallBuilder implements WebAppBuilder, IExemplar {

  /**
   * The argument loop runs for i < MAX_ARGUMENTS, so at most 19 numbered argument inputs are read.
   */
  public static final int MAX_ARGUMENTS = 20; 

  /**
   * Creates an action list that calls an existing method on the webapp.
   */
  
  public void doBuilderCall
  (GenContext genContext,
   WebApp webApp,
   BuilderCall builderCall,
   BuilderInputs builderInputs) {

    // get and verify input arguments
    String builderName = builderInputs.getString("Name", null);
    if(null == builderName ){
      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("MethodCallBuilder.Name_required_2")); //$NON-NLS-1$
      return;
    }

	String phase = genContext.getGenerationPhase();
    // Defer until Validation phase, if we are in Construction phase.
    if(genContext.isDesignTime() && "Construction".equals(phase)){
      genContext.deferBuilderCall("Validation", builderCall);
    }
    // Validation Phase:
    // The stuff left out in Construction phase is executed in Validation phase.
    if("Validation".equals(phase)){

	    // Check that all actions exist.
	    ActionListBuilder.validateActions(genContext, webApp, builderCall, builderName);
	    // Check that the number of arguments matches the number of 
	    // method's arguments
	    String msg = checkArgCount(webApp, builderInputs);
		// An argument count mismatch is only reported. The action list is kept either way.
		if( null != msg && msg.length() > 0){
	      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
		}
                
		String methodName = builderInputs.getString("MethodName", null);
		MethodInfoHelper helper = getMethodInfo(webApp, methodName);
		ActionList actionList = webApp.getActionList(builderName);
		if (null != helper && null != actionList) {
			// Primitive return types are boxed, e.g. "int" becomes "Integer". Other types pass
			// through unchanged.
			actionList.setReturnType(prepareReturnType(helper.getReturnType()));
		}
		
		return;
	}
    
    if("Construction".equals(phase) && builderInputs.getBoolean("RenameExisting", false)){
      WebAppObjectModifierBuilder.renameIfNecessary(webApp, builderName);
    }    
    
	//add the action list
    ActionList actionList = webApp.addActionList(builderName);

    //add the method call
    String methodName = builderInputs.getString("MethodName", null);
    ActionListAction action = actionList.addMethodAction(methodName);

    //add the method args, while all inputs with valid names, starting at 1, exist
    for(int i=1; i<MAX_ARGUMENTS; ++i){
      String argName = StringUtil.strcat("ArgumentSource", Integer.toString(i));
      String argRef = builderInputs.getString(argName, null);
      String typeName = StringUtil.strcat("ArgumentType", Integer.toString(i));
      String dataType = builderInputs.getString(typeName, null);
      if( (null == argRef || 0 == argRef.length()) &&
      	  (null == dataType || 0 == dataType.length())
      	) return;
      // Heuristic: if the dataType is not specified, just
      // guess if the source is a method or a variable.
      if(dataType == null){
      	// argRef is non-empty here, because the check above returns when both inputs are empty.
      	// Two or more slashes, with the first one not at position 0 (e.g. "a/b/c"), are treated as
      	// a method call typed String. A single slash leaves the type null.
      	int ix = argRef.indexOf("/");
      	if( ix > 0 &&
      	    argRef.lastIndexOf("/") != ix 
      		)
      	{ // most likely it is a method call
      		dataType = "String";
      	} 
      }
      dataType = ReferenceGenerator.javaTypeToVariableType(dataType);
      String source = webApp.generateIndirectReference(argRef, dataType) ;
      action.addArgumentSource(source);
    }
  }
  
  private static Map returnTypeWrappMap = new HashMap();
  
  static {
    returnTypeWrappMap.put("int", "Integer");
    returnTypeWrappMap.put("float", "Float");
    returnTypeWrappMap.put("double", "Double");
    returnTypeWrappMap.put("boolean", "Boolean");
    returnTypeWrappMap.put("byte", "Byte");
    returnTypeWrappMap.put("char", "Character");
    returnTypeWrappMap.put("long", "Long");
    returnTypeWrappMap.put("short", "Short");
  }
  
  private String prepareReturnType(String returnType) {
  	String res = (String)returnTypeWrappMap.get(returnType);
  	return res == null ? returnType : res;
  }
  
  
  /**
   * Returns an error message or null. It also returns null when the method is not a known action,
   * or when anything throws, including a non-numeric suffix such as "ArgumentSourceX".
   */
  private String checkArgCount(WebApp webApp,
  							   BuilderInputs builderInputs)
  							   {
  	
  	//	get method name 
  	String methodName = builderInputs.getString("MethodName", null);
    
    try {
    	if( webApp.getActionType(methodName) == WebApp.UNKNOWN_ACTION)
    		return null;
    		
  	MethodInfoHelper info = new MethodInfoHelper(webApp, methodName);
  	int nArgs = info.getArgumentTypes().length;
  	// Extract argument IDs from the "builderInputs" iterator
  	Iterator i = builderInputs.getIterator();
  	String pfxArg =  "ArgumentSource";
  	String pfxType =  "ArgumentType";
  	String inputName;
  	String numStr;
  	int argNum;
  	int maxArg = 0;
  	// The suffix of ArgumentSourceN or ArgumentTypeN gives N. Every N must be no more than the
  	// method's argument count, and the highest N must reach it. For a 2-argument method,
  	// ArgumentSource3 means too many and only ArgumentSource1 means too few.
  	while (i.hasNext()) {
  	  numStr = null;
  	  inputName = (String)i.next();
  	  String pfx[] = new String[2];
  	  pfx[0] = pfxArg;
  	  pfx[1] = pfxType;
  	  for(int ipfx=0; ipfx<pfx.length; ++ipfx){
	  	  if ( inputName.startsWith(pfx[ipfx]) )
	  	    numStr = inputName.substring(pfx[ipfx].length());
  	  }
  	  if (null == numStr || 0 == numStr.length()) continue;
  	  argNum = Integer.parseInt(numStr);
  	  if (argNum > nArgs)
  	    return StringUtil.printf(Messages.getString("MethodCallBuilder.Too_many_arguments_specified_for____12"), methodName); //$NON-NLS-1$
  	  if (argNum > maxArg) maxArg = argNum;
  	}
  	if (maxArg < nArgs)
  	  return StringUtil.printf(Messages.getString("MethodCallBuilder.Too_few_arguments_specified_for____14"), methodName); //$NON-NLS-1$
  	return null;			 
    } catch(Throwable e){
      return null;
    }

  }

  private MethodInfoHelper getMethodInfo(WebApp webApp,
  										 String methodName)
  									 {
  	MethodInfoHelper info = null;
    // -1 marks an unknown action, in which case null is returned.
    if( webApp.getActionType(methodName) != WebApp.UNKNOWN_ACTION ) {
    	info = new MethodInfoHelper(webApp, methodName);
    }
  	return info;
		 
  }
    
  /* (non-Javadoc)
   * @see com.valvatia.util.IExemplar#newInstance()
   */
  public Object newInstance() {
    return new MethodCallBuilder();
  }
  
}
