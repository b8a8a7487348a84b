/*
 * Generates a transition for a step flow. On its first pass it either builds a hidden action list
 * named after the transition or checks that the target ToStep exists in ProcessManager's process
 * definition. It then attaches the transition to its trigger: a user action through a subordinate
 * builder, an event through the event-handler builder, or a direct call appended to a GoTo method.
 * Like the step builder, it defers itself to Validation (design time only) and PostConstruction.
 * Those later passes act only for the ActionList type, validating and completing the action list
 * kept in theAction.
 */
package com.valvatia.builders.webapp.basicstatemachine;

import com.valvatia.builders.webapp.ActionListBuilder;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.util.MethodInfoHelper;

import java.util.List;

public class TransitionBuilder implements WebAppBuilder {

	public static final String SUBORDINATE_BUILDER_ID = "SubordinateBuilderID";
	/**
	 * A transition named Next gets an action list named NextTransActionList.
	 */
	public static final String ACTIONLIST_POSTFIX = "TransActionList";
	/**
	 * A DirectCall appends its call to GoTo followed by this transition's own Name.
	 */
	private static final String GOTO_PREFIX = "GoTo";
	public static final String ACTIONLIST_WARNING = "_Warnings";
	public static final String ACTIONLIST = "ActionList";
	
	public static final String TO_STEP = "ToStep";
	/**
	 * Set on the first pass for ActionList transitions and passed to postConstruct on the
	 * PostConstruction pass.
	 */
	private WebAppObject theAction;
	
	public TransitionBuilder() {
		super();
	}


	public void doBuilderCall(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs) 
	{
	    // With no page location supplied, this overload passes null.
	    doBuilderCall(genContext,webApp,builderCall,builderInputs,null);
	}
	
	
	/**
	 * Builds the transition and hooks it to a user action, an event
	 * or a direct call from the step's GoTo method.
	 * 
	 */
	public void doBuilderCall(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs,
        PageLocation pageLocation) 
	{
		String name = builderInputs.getString("Name",null);
		String triggerType;

		
		String phase = genContext.getGenerationPhase();

		if ("Validation".equals(phase)) {
			validateActions(genContext, webApp, builderCall, builderInputs);
			return;
		}
		
		// Post construction
		if ("PostConstruction".equals(phase)) {
		    // Completes the action list stored on the first pass.
		    postConstruct(webApp, builderInputs, theAction);
			return;
		 }
		 
		// Now, invoke builders again during the post construction phase
		if (genContext.isDesignTime()) // Validations don't need to occur at runtime
			genContext.deferBuilderCall("Validation", builderCall);
		genContext.deferBuilderCall("PostConstruction", builderCall);


		// A missing TransitionType makes this equals call throw NullPointerException.
		String transitionType = builderInputs.getString("TransitionType",null);
		String actionName = null;

		if (transitionType.equals(ACTIONLIST)) {
		    actionName = name + ACTIONLIST_POSTFIX;
		    IXml actionXML = builderInputs.getXml(ACTIONLIST,null);
		    if (actionXML != null) {
		        theAction = ActionListBuilder.addActionListToWebApp(webApp, actionName, actionXML, null);
				theAction.setHidden(true);
		    }
		}
		else {
			// A missing ToStep ends the call with no trigger wired and no message.
			String step = builderInputs.getString(TO_STEP,null);
			
			if (step == null) {
				return;
			}

			// The lookup only sees steps whose builders have already run their first pass, because
			// that pass is where steps are added to the process definition.
			if (!ProcessManager.hasStep(webApp, step) ) {
				// The missing-step error is reported only at design time. At run time the
				// transition is silently skipped.
				if (genContext.isDesignTime()) {
					String msg = StringUtil.printf(Messages.getString("TransitionBuilder.Step_not_found"),step,name);
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
				}
				return;
			}
			
			
		}

		triggerType = builderInputs.getString("TriggerType",null);
		if(triggerType == null){
			// Without a trigger type nothing is wired, even though an action list may already have
			// been created above.
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,Messages.getString("TransitionBuilder.Builder_Input_TriggerType_is_null_12"));
			return;
		}
		if (triggerType.equals("UserAction")) {
			String builderID = getUserActionBuilderID(builderInputs);
			// The subordinate builder, whose ID is trimmed, receives the same inputs as this
			// builder.
			genContext.invokeBuilder(builderCall,builderID,builderInputs);
		}
		else if (triggerType.equals("Event")) {
			genContext.invokeBuilder(builderCall,"com.valvatia.builders.webapp.EventHandlerBuilder",builderInputs);
		}
		else if (triggerType.equals("DirectCall")) {
			// add a call to the action to the goto method
			
			String gotoName = GOTO_PREFIX + name;
			
			// The call target is either this transition's action list or the method named by the
			// Action input.
			transitionType = builderInputs.getString("TransitionType",null);
			if (transitionType.equals(ACTIONLIST)) {
			    actionName = name + ACTIONLIST_POSTFIX;
			    webApp.addMethodCall(gotoName, actionName);
			}
			else {
			    actionName = builderInputs.getString("Action",null);
				webApp.addMethodCall(gotoName, actionName);
			}
		}	
		else{
			// The offending value is appended to the message text.
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,
			   	Messages.getString("TransitionBuilder.Builder_Input_TriggerType_has_illegal_value___19")+triggerType);
		}
	}
	
	private String getUserActionBuilderID(BuilderInputs builderInputs){
		// Returns null when the input is absent, otherwise the trimmed value.
		String id = builderInputs.getString(SUBORDINATE_BUILDER_ID,null);
		if (id != null)
			id = id.trim();
		return id;
	}

	/**
	 * Validate all the actions that this builder will interact with.
	 * 
	 * @param genContext
	 * @param webApp
	 * @param builderCall
	 * @param builderInputs
	 */
	public static void validateActions(GenContext genContext, WebApp webApp,
			BuilderCall builderCall, BuilderInputs builderInputs) {

		String action;
		String actionName;

		action = builderInputs.getString("TransitionType",null);
		// Only ActionList transitions create anything to validate. Step transitions pass through
		// unchanged.
		if(action.equals(ACTIONLIST)){
			String name = builderInputs.getString("Name",null);
			actionName = name + ACTIONLIST_POSTFIX;
	        IXml actionXML = builderInputs.getXml(ACTIONLIST,null);
			if (actionXML != null) {
				ActionListBuilder.validateActions(genContext, webApp, builderCall,
						actionName);
			}
		}
	}
	
	/**
	 * Completes the 'ActionListAction' for the ActionList itself
	 * 
	 * @param webApp
	 * @param builderInputs
	 * @param theAction
	 */
	public static void postConstruct(WebApp webApp, BuilderInputs builderInputs, WebAppObject theAction) {
		String action = builderInputs.getString("TransitionType",null);
		// Mirrors the first pass: the same derived name is used and only present action lists are
		// completed.
		if(action.equals(ACTIONLIST)){
			String name = builderInputs.getString("Name",null);
			String actionName = name + ACTIONLIST_POSTFIX;
	        IXml actionXML = builderInputs.getXml(ACTIONLIST,null);
			if (actionXML != null) {
				ActionListBuilder.postConstruct(webApp, actionName, actionXML, null, theAction);
			}
		}
	}

	/**
	 * @param genContext
	 * @param webApp
	 * @param builderCall
	 * @param builderInputs
	 * @param wrapperActionName
	 * @param action
	 */
	protected void addMethodWithArgument(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs,
		String wrapperActionName, 
		String action) 
	{
		// With no InputMappings, no method call is added at all.
		IXml inputMappings = builderInputs.getXml("InputMappings", null);
		if (inputMappings == null) {
			return;
		}

		MethodInfoHelper methInfo = new MethodInfoHelper(webApp, action);
		String[] types = methInfo.getArgumentTypes();

		// One argument source is added for each parameter of the target method. Extra mappings are
		// ignored, and missing ones are replaced by an empty element whose Name and Value are read
		// as absent.
		int nArgs = types.length;

		// arguments are evaluated at run time unless early evaluation is requested
		boolean evalWhenRun = !builderInputs.getBoolean("EarlyArgumentEvaluation", false);
		
		// Arguments are then attached to this call in parameter order.
		ActionListAction call = webApp.addMethodCall(wrapperActionName, action);
		
		List mappings = inputMappings.getChildren();
		for (int i = 0; i<nArgs; i++) {
			IXml mapping;
			if (i < mappings.size()) {
				 mapping = (IXml) mappings.get(i);
			}
			else {
				mapping = XmlUtil.create("Empty");
			}
			String name = mapping.getText("Name");

			String type = types[i];
			// An unknown type is treated as String.
			if (type == null) {
				type = "String";
			}
			String defaultPkg = "java.lang.";
			if (type.startsWith(defaultPkg)) {
				// For example, java.lang.Integer becomes Integer, while other packages keep their
				// full names.
				type = type.substring(defaultPkg.length());
			}			

			String value;
			if (evalWhenRun) {
				value = mapping.getText("Value");
				// A mapping without a Value is added as a null source.
				if (value != null) {
					value = webApp.generateIndirectReference(value, type);
				}	
			}
			// if early evaluation, use
			//    ${Inputs/name} 
			// as the value of the argument
			else { 
				// For a mapping named id, this builds the reference ${Inputs/id}.
				String ref = StringUtil.strcat("${Inputs/", name,"}");
				value = webApp.generateIndirectReference(ref, type);
			}
						
			call.addArgumentSource(value);
		}
	}
}
