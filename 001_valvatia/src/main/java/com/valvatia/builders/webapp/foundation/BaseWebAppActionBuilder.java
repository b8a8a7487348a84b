package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.webapp.util.MethodInfoHelper;
import com.valvatia.webapp.util.ModelActionAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Action builder base. For a model action with input mappings, it generates a hidden wrapper
 * action that calls the target action with the mapped values. At design time it also checks the
 * referenced actions and inputs.
 */
public class BaseWebAppActionBuilder extends BaseWebAppControlBuilder {
    public static final String ACTIONTYPE_SCRIPT = "script";        //$NON-NLS-1$
    public static final String ACTIONTYPE_LINK = "link";            //$NON-NLS-1$
    public static final String ACTIONTYPE_FORM = "form";            //$NON-NLS-1$
    
    public static final String MODEL_FORM = "MODEL_FORM";           //$NON-NLS-1$
    public static final String MODEL_LINK = "MODEL_LINK";           //$NON-NLS-1$
    public static final String EXT_FORM = "EXT_FORM";               //$NON-NLS-1$
    public static final String EXT_LINK = "EXT_LINK";               //$NON-NLS-1$
    public static final String RUN_SCRIPT = "RUN_SCRIPT";           //$NON-NLS-1$
    public static final String[] typeChoices = new String[]{MODEL_FORM, MODEL_LINK, EXT_FORM, EXT_LINK, RUN_SCRIPT};    
    
    public static final String ARGUMENT_TYPES_PROPERTY = "valvatia.ActionBuilder_ArgumentTypes"; //$NON-NLS-1$

    private static final String GEN_ACTION_LIST = "valvatia.GenActionList";	//$NON-NLS-1$
    
    //
    // utility class for creating the action, once we've determined what is needed
    //
    protected BaseActionCreator actionCreator;
    
    // name of the internal action to invoke, if generated
    protected String wrapperActionName = null;
    
    //
	// what to check at validation time
	//
	protected HashSet actionReferences = new HashSet();
	protected HashMap inputReferences = new HashMap();

    //
    // utility class for creating the action, once we've determined what is needed
    //
	protected BaseActionCreator getActionCreator() {
    	// Created on first use, then reused for the rest of this builder call.
    	if (actionCreator == null) {
    		actionCreator = makeActionCreator();
    	}
    	return actionCreator;
    }
    
    /**
     * Default creator; subclasses override it to build other kinds of action.
     */
    protected BaseActionCreator makeActionCreator() {
         return new LinkActionCreator(getBuilderInputs(), getWebApp());
    }
	
    /**
	 * go through the stuff that we might need to do before all the needed actions and methods are defined.
	 */
	protected void handleConstruction() {
        String scriptToExecute = builderInputs.getString("Script", "");    //$NON-NLS-1$ //$NON-NLS-2$
        String actionTypeInput = builderInputs.getString("ActionType", null);    //$NON-NLS-1$

        if (actionTypeInput != null && actionTypeInput.equals(ACTIONTYPE_SCRIPT)) {
	        // An empty script only adds a message; construction still continues.
	        if ( scriptToExecute == null || scriptToExecute.length() == 0) {
	            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, com.valvatia.builders.webapp.Messages.getString("BaseWebAppActionBuilder.No_Script_Found")); //$NON-NLS-1$
	        }
	    }
	    
        //
        // add a hidden page dispatcher method when the outer page is to be rendered
        //
	    boolean contain = builderInputs.getBoolean("RenderOuterPage", false);    //$NON-NLS-1$
        if (contain) {
            String methodName = "_pageDispatcher";    //$NON-NLS-1$
            // One dispatcher is shared per WebApp. Later builder calls reuse the existing method.
            if (getWebApp().getMethod(methodName) == null) {
                Method dispatcher = webApp.addMethod(methodName);
                dispatcher.setReturnType("void");    //$NON-NLS-1$
                dispatcher.setBody("{\n    com.valvatia.webapp.JSPSupport.dispatch(webAppAccess);\n}"); //$NON-NLS-1$
                dispatcher.setHidden(true);
            }
        }
        
        String type = builderInputs.getString("ActionType", ""); //$NON-NLS-1$ //$NON-NLS-2$
        boolean isModelAction = builderInputs.getBoolean("IsModelAction", false);    //$NON-NLS-1$
        
        // A wrapper name is reserved only for a non-script model action that has a name, at least
        // one input mapping, and a base action type other than 1. Post-construction relies on
        // wrapperActionName staying null otherwise.
        if (isModelAction && !ACTIONTYPE_SCRIPT.equals(type)) {
            String action = builderInputs.getString("Action", null);     //$NON-NLS-1$
            if (action == null || action.length() == 0) {
                return;
            }
            IXml inputMappings = builderInputs.getXml("InputMappings", null);    //$NON-NLS-1$
            if (inputMappings == null) {
                return;
            }
        
	        List children = inputMappings.getChildren();
	    	if (children == null || children.size() == 0) {
		        return;
		    }	
	    	
            // no wrapper is generated for this base action type
        	int actionType = WebAppUtils.getBaseActionType(webApp, action);
		    if (actionType == 1) {
		        return;
		    }
            
            //
            // create the version of the action that may be invoked from the script
            //
		    wrapperActionName = getUniqueActionName("_gen_call", action);    //$NON-NLS-1$
		    getActionCreator().setActionName(wrapperActionName);
		    return;
		}
	}	
	
	/**
	 * register the model action and fill in the call made by the wrapper action, if one was generated
	 */
	protected void handlePostConstruction() {
		String action = builderInputs.getString("Action", null);    //$NON-NLS-1$
        if (action == null || action.length() == 0) {
            return;
        }
        
        // Only literal action names are recorded for validation; names containing ${ are skipped.
        if (genContext.isDesignTime() &&
                builderInputs.getBoolean("IsModelAction", false) &&     //$NON-NLS-1$
                action.indexOf("${") < 0) {    //$NON-NLS-1$
            addActionReference(action);
        }
 
        // When a wrapper exists, the wrapper is registered as the model action instead of the
        // target.
        if (wrapperActionName != null && wrapperActionName.length() > 0) {
            ModelActionAccess.addModelAction(getWebApp(), wrapperActionName);
        } else {
        	ModelActionAccess.addModelAction(getWebApp(), action);
        }
        
        if (wrapperActionName == null) {
            return;
        }    
        
        IXml inputMappings = builderInputs.getXml("InputMappings", null);    //$NON-NLS-1$
        if (inputMappings == null) {
            return;
        }
        
        MethodInfoHelper methInfo = new MethodInfoHelper(webApp, action);
        // The target's argument count decides how many arguments are passed, not the number of
        // mappings.
        String[] types = methInfo.getArgumentTypes();
        
        //
        // make the wrapper action call the action, passing the mapped inputs as arguments
        //
        int nArgs = types.length;
        // Arguments are evaluated when the action runs unless EarlyArgumentEvaluation is true.
        boolean evalWhenRun = !builderInputs.getBoolean("EarlyArgumentEvaluation",false);    //$NON-NLS-1$

        ActionListAction call = webApp.addMethodCall(wrapperActionName, action);
        WebAppObject wrapperAction = webApp.getAction(wrapperActionName);
        if ( wrapperAction != null ) {
            wrapperAction.setHidden(true);
            wrapperAction.putProperty(ARGUMENT_TYPES_PROPERTY, types);
        }
        
        List mappings = inputMappings.getChildren();
        
        for ( int i = 0; i < nArgs; i++) {
            IXml mapping;
            // Extra mappings are ignored. Missing ones are filled with an empty element.
            if ( i < mappings.size()) {
                mapping = (IXml) mappings.get(i);
            } else {
                mapping = XmlUtil.create("Empty");    //$NON-NLS-1$
            }
            String name = mapping.getText("Name");    //$NON-NLS-1$
            String type = types[i];
            if ( type == null) {
                type = "String";    //$NON-NLS-1$
            }
            
            // get rid of the java.lang. prefix
            String defaultPkg = "java.lang.";    //$NON-NLS-1$
            if ( type.startsWith("java.lang.")) {    //$NON-NLS-1$
                // For example, "java.lang.Integer" becomes "Integer", while "java.util.Date" stays
                // as it is.
                type = type.substring(defaultPkg.length());
            }

            //
            // the input reference is checked at validation time
            //
            addCheckedActionInput(mapping.getText("Value"), evalWhenRun);     //$NON-NLS-1$

            //
            // late evaluation uses the mapped value itself; early evaluation
            // refers to the input of the same name
            //
            String value;
            if ( evalWhenRun ) {
                value = mapping.getText("Value");    //$NON-NLS-1$
                
                // A null value is passed on as a null argument source.
                if ( value != null ) 
                    value = webApp.generateIndirectReference(value, type);
                
            } else {
                // For example, a mapping named "id" refers to "${Inputs/id}".
                String ref = StringUtil.strcat("${Inputs/", name, "}");    //$NON-NLS-1$ //$NON-NLS-2$
                value = webApp.generateIndirectReference(ref, type);
            }
            
            call.addArgumentSource(value);
        }
	}
	
    /**
     * do error handling, if needed
     */
    protected void handleValidation() {
        doActionValidation();
	}

    /*
     * return a name for a generated action that is not used yet
     */
    protected String getUniqueActionName(String pfx, String action) {
		// Names handed out are kept on the WebApp, so later builder calls cannot reuse them even
		// before the actions exist.
		List existingNames = (List) webApp.getProperty(GEN_ACTION_LIST);
		if (existingNames == null) {
			existingNames = new ArrayList();
		}
		
		// For example, action "Data.save" gives "_gen_call_save", then "_gen_call_1_save",
		// "_gen_call_2_save" as each name is taken.
		int iDot = action.lastIndexOf('.');
		if (iDot >= 0) {
		    action = action.substring(iDot+1);
		}

		int i = 1;
		String wrapper = StringUtil.strcat(pfx, "_", action);	//$NON-NLS-1$
		while (((webApp.getActionType(wrapper) != WebApp.UNKNOWN_ACTION) || existingNames.contains(wrapper))) {
			String num = StringUtil.strcat("_", String.valueOf(i++), "_");	//$NON-NLS-1$ //$NON-NLS-2$
			wrapper = StringUtil.strcat(pfx, num, action);
	    }
	    existingNames.add(wrapper);
        webApp.putProperty(GEN_ACTION_LIST, existingNames);
	    return wrapper;
    }
    	
    /*
	 * set up the referenced input to be checked at validation time
	 */
	protected void addCheckedActionInput(String ref, boolean evalWhenRun) {
        // Recorded only at design time. The map is keyed by reference, so a repeated reference
        // keeps the last flag.
        if ( ! genContext.isDesignTime()) {
            return;
        }
        inputReferences.put(ref, new Boolean(evalWhenRun));
    }
	
	protected void checkActionInput(String ref, boolean evalWhenRun) {
	    // Null or literal values contain no reference and are not checked.
	    if ((ref == null) || (ref.indexOf("${") < 0)) {    //$NON-NLS-1$
            return;
	    }
	    if ( evalWhenRun ) {
	        //
	        // only ${Variables/...} references are checked
	        //
            String varPfx = "${Variables/";    //$NON-NLS-1$
            int varOff = ref.indexOf(varPfx);
            if (varOff >= 0) {
                // For example, "${Variables/Order/Id}" gives "Order", and "${Variables/Count}"
                // gives "Count".
                String varName = ref.substring(varOff + varPfx.length());
                int nextSlash = varName.indexOf('/');
                int refEnd = varName.indexOf('}');
                int varEnd = refEnd;
                if (nextSlash < refEnd && nextSlash > 0) {
                    varEnd = nextSlash;
                }
                varName = varName.substring(0, varEnd);
                Variable variable = webApp.getVariable(varName);
                if (variable == null) {
                    String fmt = Messages.getString("BaseWebAppActionBuilder.no_variable_found");    //$NON-NLS-1$
                    String msg = StringUtil.printf(fmt, ref, varName);
                    builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                } else {
                    //
                    // if it's a repeated region loop var, there's no point in using it
                    //
                    final String isLoopVar = "valvatia.isRepeatedRegionLoopVariable";    //$NON-NLS-1$
                    if (variable.getProperty(isLoopVar) != null) {
                        String fmt = Messages.getString("BaseWebAppActionBuilder.late_eval_loop_var");    //$NON-NLS-1$
                        String msg = StringUtil.printf(fmt, ref);
                        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
                    }
                }
            }
	    } else {
            // Early evaluation combined with an ${Inputs/...} reference gets a warning.
            if (ref.indexOf("${Inputs/") >= 0) {    //$NON-NLS-1$
                String fmt = Messages.getString("BaseWebAppActionBuilder.early_eval_input");    //$NON-NLS-1$
                String msg = StringUtil.printf(fmt, ref);
                builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
            }
        }
	}
	
	/*
	 * set up the specified action to be checked at validation time
	 */
	protected void addActionReference(String actionName) {
		actionReferences.add(actionName);
	}
	
	/*
	 * check all actions and inputs referenced, at validation time
	 */
	protected void doActionValidation() {
	    // Unknown actions are reported first, then every recorded input reference is checked.
	    Iterator i = actionReferences.iterator();
	    while (i.hasNext()) {
	        String action = (String) i.next();
	        int type = webApp.getActionType(action);
	        if (type == WebApp.UNKNOWN_ACTION) {
	            String msg = StringUtil.printf(Messages.getString("BaseWebAppActionBuilder.action_not_found"), action); //$NON-NLS-1$
	            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
	        }
	    }
	    i = inputReferences.keySet().iterator();
	    while (i.hasNext()) {
	        String ref = (String) i.next();
	        boolean whenRun = ((Boolean)inputReferences.get(ref)).booleanValue();
	        checkActionInput(ref, whenRun);
	    }
	}
	
	/**
	 * Maps a type choice to its ActionType input value. Any other value, including null, is
	 * returned unchanged.
	 */
	public static String getActionTypeInputValue(String type) {
	    if (MODEL_FORM.equals(type)) {
	        return ACTIONTYPE_FORM;
	    } else if (EXT_FORM.equals(type)) {
	        return ACTIONTYPE_FORM;
        } else if (MODEL_LINK.equals(type)) {
            return ACTIONTYPE_LINK;
        } else if (EXT_LINK.equals(type)) {
            return ACTIONTYPE_LINK;
        } else if (RUN_SCRIPT.equals(type)) {
            return ACTIONTYPE_SCRIPT;
	    }
	    return type;
	}
	
	/**
	 * Only MODEL_FORM and MODEL_LINK count as model actions.
	 */
	public static boolean isModelAction(String type) {
	    if (MODEL_FORM.equals(type)) {
	        return true;
        } else if (MODEL_LINK.equals(type)) {
            return true;
	    }
	    return false;
	}
	
	/**
	 * Only EXT_FORM and EXT_LINK count as URL actions.
	 */
	public static boolean isURLAction(String type) {
        if (EXT_FORM.equals(type)) {
            return true;
        } else if (EXT_LINK.equals(type)) {
            return true;
        }
        return false;
	}

}
