package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.ActionListConditional;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.ActionList;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;
import com.valvatia.webapp.engine.MethodsGeneratorBase;
import com.valvatia.webapp.structures.ActionListImpl;
import com.valvatia.webapp.util.DataServiceUtils;
import com.valvatia.webapp.util.MethodCallReference;
import com.valvatia.webapp.util.MethodInfoHelper;
import com.valvatia.webapp.util.ReferenceGenerator;

import java.util.Iterator;
import java.util.Vector;

/**
 * Builds an action list from the Actions input in phases. Construction adds an empty ActionList,
 * or a Method when there are arguments or a non-Object return type. PostConstruction fills it.
 * Validation, scheduled only at design time, checks the names it refers to.
 */
public class ActionListBuilder implements WebAppBuilder, IExemplar {

	/**
	 * Set during Construction and read in PostConstruction, which casts it to Method or
	 * ActionList, so it must still hold the object added earlier.
	 */
	private WebAppObject theAction;

	public static final String CONDITIONAL_ACTION_CLASS = "com.valvatia.builders.webapp.methods.ConditionalAction";

	private static final String LOG4J_GATEGORY = "valvatia.system.out";
	

    /**
     * Name of the builder input used to determine whether or not
     * pre-existing object should first be renamed.
     */
    public static final String RENAME_EXISTING_INPUT_NAME = "RenameExisting";

    public static final String ASSIGNMENT_ACTION = "Assignment!";

    public static final String REPLACE_OPERATOR = "=";

    public static final String APPEND_OPERATOR = "+=";

    public static char DELIMITER = ',';


    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
    	String builderName = builderInputs.getString("Name", null);
    	if (builderName == null) {
    		builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("ActionListBuilder.Name_required_3")); //$NON-NLS-1$
    		return;
    	}
    	String phase = genContext.getGenerationPhase();
    	// Construction only schedules the later phases and then falls through to add the empty
    	// object; Validation is scheduled only at design time.
    	if ("Construction".equals(phase)) {
    		if (genContext.isDesignTime()) {
    			genContext.deferBuilderCall("Validation", builderCall);
    		}
    		genContext.deferBuilderCall("PostConstruction", builderCall);
    	}
    	// Validation works on the already populated list and returns before any inputs are parsed.
    	if ("Validation".equals(phase)) {
    		ActionListBuilder.validateActions(genContext, webApp, builderCall, builderName);
    		return;
    	}

        IXml actions = builderInputs.getXml("Actions", null);
        // The Actions input takes precedence over the numbered inputs. When neither gives any
        // action, nothing is added to the web app.
        if (actions == null) {
            // since we don't have an Actions value we'll gather the actions up
            // from the individual inputs
            actions = getIndividualActionInputs(webApp, builderInputs);
            if (actions == null) {
                return;
            }
        }
        IXml arguments = builderInputs.getXml("Arguments", null);
        String returnType = builderInputs.getString("ReturnType", null);

		// PostConstruction returns before the rename and add below, so the object is not added a
		// second time.
		if ("PostConstruction".equals(phase))
		{
			this.postConstruct(webApp, builderName, actions, arguments, returnType, theAction);
			return;
		}
		
        // check rename existing option RenameExisting, if true then rename existing method
        if (builderInputs.getBoolean("RenameExisting", false)) {
            WebAppObjectModifierBuilder.renameIfNecessary(webApp, builderName);
        }
        //add the action list to the web app for now and populate later
        theAction = addActionListToWebApp(webApp, builderName, actions, arguments, returnType);
    }

	/**
     * Adds the named action list to the given web app component
     * using the given action elements, arguments, and return type.
     * 
     * @param webApp the web app to add the action list to
     * @param name the name of the action to add
     * @param actions xml element containing top level <Action> elements
     * @param arguments xml element containing <Argument> elements
     * @return a WebAppObject that is a generic ActionList if there are no arguments
     *        or a WebAppObject that is a Method if there are user defined arguments
     */
    public static WebAppObject addActionListToWebApp(WebApp webApp, String name, IXml actions, IXml arguments)
    {
        return ActionListBuilder.addActionListToWebApp(webApp, name, actions, arguments, null);
    }
    public static WebAppObject addActionListToWebApp(WebApp webApp, String builderName, IXml actions, IXml arguments, String returnType)
    {
    	WebAppObject actionList = null;
		// Handle argument processing (ie. create a Method instead of an ActionList)
		if ((returnType != null && !returnType.equals("Object")) || (arguments != null && arguments.findElement("Argument") != null))
		{
			Method method = webApp.addMethod(builderName);
			actionList = method;
			if (returnType != null)
				method.setReturnType(returnType);
			
			if (arguments != null) {
				// add the arguments to the method
				IXml child = arguments.getFirstChildElement();
				while (child != null) {
					// child is <Argument>
					String name = child.getText("Name");
					String type = child.getText("Type");
					// Arguments missing a name or a type are skipped without a message.
					if (type != null && type.length() > 0 && name != null && name.length() > 0)
					{
						String wrapper = ActionListBuilder.getPrimitiveWrapperClassName(type);
						// If it is a primitive then prefix the name with an underscore
						// because a wrapper-typed shadow variable with the plain name
						// is declared at the top of the action list
						if (wrapper != null)
							method.addArgument("_" + name, type);
						else
							method.addArgument(name, type);
					}
					child = child.getNextSiblingElement();
				}
			}
		} 
		else 
		{
			actionList = webApp.addActionList(builderName);
		}
		return actionList;
    }
	
	public static ActionList postConstruct(WebApp webApp, String builderName, IXml actions, IXml arguments, WebAppObject theAction) {
		return postConstruct(webApp, builderName, actions, arguments, null, theAction);
	}

	public static ActionList postConstruct(WebApp webApp, String builderName, IXml actions, IXml arguments, String returnType, WebAppObject theAction) {
		ActionList actionList = null;
        // Same test as in addActionListToWebApp, so theAction is a Method in this branch.
        if ((returnType != null && !returnType.equals("Object")) || (arguments != null && arguments.findElement("Argument") != null))
        {
	    	Method method = (Method)theAction;
			// The actions are collected in a separate list under the method's name, and that list
			// then becomes the body of the method.
			actionList = new ActionListImpl(method.getName());
	
			// Populate the action list
			populateActionList(actionList, webApp, actions, arguments);
	
			// Now create the method that invokes the action list
			MethodsGeneratorBase.createActionListMethod(actionList, method, returnType);
        }
        else
        {
        	actionList = (ActionList) theAction;
			// Populate the action list
			populateActionList(actionList, webApp, actions, null);
        }
		return actionList;
	}
	
	private static void populateActionList(ActionList actionList, WebApp webApp, IXml actions, IXml arguments)
	{
		// The conditionalAction variable is declared once, before the first conditional action;
		// later IF entries reuse it.
		boolean firstConditional = true;

		// add a separate block of shadows for turning string objects to primitive types
		if (arguments != null)
		{
			addShadowProperties(actionList, arguments);
		}

		// add the individual actions to the action list
		IXml child = actions.getFirstChildElement();
		while (child != null) {
			// child is <Action>
			String actionType = child.getText("ActionType");
			String actionName = child.getText("ActionName");
			if (actionName != null)
				actionName = actionName.trim();


			if (actionType == null)
				actionType = ""; //$NON-NLS-1$

			if (actionName == null || actionName.length() == 0) {
				child = child.getNextSiblingElement();
				continue;
			}

			// An entry starting with "//" becomes a comment line; it is neither split nor
			// dispatched.
			boolean commentedOut = actionName.startsWith("//"); //$NON-NLS-1$
			// Handles the "Type!Name" shorthand, e.g. "Method!doIt()" gives type "Method" and name
			// "doIt()". Only the first '!' counts, and a backslash just before it leaves the
			// string unsplit.
			int iSep = actionName.indexOf('!');
			if (iSep > 0 && actionName.charAt(iSep - 1) == '\\')
				iSep = -1;
			// Conditional, SystemOut (which also covers SimpleSystemOut) and Return entries keep
			// any '!' in their text, since it can be part of their content.
			if (!commentedOut && iSep >= 0 && iSep < actionName.length() && !actionType.startsWith("Conditional") && !actionType.endsWith("SystemOut") && !actionType.equals("Return")) {
				actionType = actionName.substring(0, iSep).trim();
				actionName = actionName.substring(iSep + 1).trim();
			}

			// Entries typed "Comment" are written as comments, just like "//" entries.
			if (!commentedOut && !actionType.equals("Comment")) {

				if (actionType.equals("Assignment")) { //$NON-NLS-1$
					addAssignmentAction(webApp, actionList, actionName);
				}
				else if (actionType.equals("Return")) { //$NON-NLS-1$
					addReturnAction(webApp, actionList, actionName);
				}
				else if (actionType.startsWith("Conditional")) { //$NON-NLS-1$	
					if (firstConditional) {
						actionList.addCodeAction(CONDITIONAL_ACTION_CLASS + " conditionalAction = new " + CONDITIONAL_ACTION_CLASS + "();");
						firstConditional = false;
					}
					addConditionalAction(webApp, actionList, actionName);
				}
				else if (actionType.startsWith("SystemOut")) { //$NON-NLS-1$
					addSystemOutAction(webApp, actionList, actionName, true);
				}
				else if (actionType.startsWith("SimpleSystemOut")) { //$NON-NLS-1$
					addSystemOutAction(webApp, actionList, actionName, false);
				}
				else {
					// The method name is the text before the first '('. The arguments run from
					// after it up to, but not including, the last ')', or to the end when there is
					// none. For example, "calc(1, 2)" gives "calc" and "1, 2".
					int argIndex = actionName.indexOf("(");
					if (actionType.startsWith("Method") && argIndex != -1) //$NON-NLS-1$
					{
						String methodName = actionName.substring(0, argIndex);			
						int argsEnd = actionName.lastIndexOf(')');
						if (argsEnd < argIndex)
							argsEnd = actionName.length();
						String methodArgs = actionName.substring(argIndex + 1, argsEnd);
						ActionListAction action = actionList.addAction(actionType, methodName);
						addMethodArguments(webApp, action, methodName, methodArgs);
					}
					else
					{
						// A data service name is replaced by its operation's execution method; if
						// no operation is found, the name is kept.
						if (DataServiceUtils.isDataService(actionName))
						{
							ServiceOperation serviceOperation = DataServiceUtils.getServiceOperation(webApp, actionName);
							if (serviceOperation != null)
								actionName = serviceOperation.getExecutionMethodName();
						}
						actionList.addAction(actionType, actionName);
					}
				}
			}
			else // commented out
				addCommentAction(webApp, actionList, actionName);
			child = child.getNextSiblingElement();
		}
	}
	
	protected static void addCommentAction(WebApp webApp, ActionList actionList, String actionName)
	{
		// Adds "// " only when the trimmed text does not already start with it.
		if (!actionName.trim().startsWith("//")) //$NON-NLS-1$
			actionName = StringUtil.strcat("// ", actionName); //$NON-NLS-1$
		actionList.addCodeAction(actionName);
	}
	
	protected static void addAssignmentAction(WebApp webApp, ActionList actionList, String actionName)
	{
		String target = null;
		String source = null;
		String assignmentType = null;
		
		// "+=" is searched first because a search for "=" would also match inside it. For example,
		// "a += b" gives target "a", source "b" and append true.
		if (actionName != null && actionName.length() > 1) {
			int operIndex = actionName.indexOf(APPEND_OPERATOR);
			if (operIndex != -1)
				assignmentType = APPEND_OPERATOR;
			else {
				operIndex = actionName.indexOf(REPLACE_OPERATOR);
				if (operIndex != -1)
					assignmentType = REPLACE_OPERATOR;
			}
			// parse it into source and destination
			if (operIndex != -1)
			{
				target = actionName.substring(0, operIndex).trim();
				target = DataServiceUtils.getVariablePath(webApp, target);
				// The runtime is given the path without the leading "Variables/".
				if (target.startsWith("Variables/")) //$NON-NLS-1$
					target = target.substring("Variables/".length()); //$NON-NLS-1$
				source = actionName.substring(operIndex + assignmentType.length(),
					actionName.length()).trim();
				source = webApp.generateIndirectReference(source, "Object");
				// PageAutomationRuntime.assign(webAppAccess, target, source, append)
				String code = "com.valvatia.builderutilities.PageAutomationRuntime.assign(webAppAccess, \"" 
					+ target + "\", " + source + ", " + (assignmentType == REPLACE_OPERATOR?"false":"true") + ");";  //$NON-NLS-1$
				
				actionList.addCodeAction(code);
			}
		}
	}

	protected static void addReturnAction(WebApp webApp, ActionList actionList, String actionName)
	{
		// For "${MethodCall/getTotal(a, b)}" the method name is "getTotal" and the arguments are
		// "a, b". The reference becomes "${MethodCall/getTotal}", and the arguments are attached
		// to the action as argument sources. Without a ')', everything up to the last character is
		// taken as the arguments.
		String methodName = getMethodName(actionName);
		String methodArgs = null;
		if (methodName != null)
		{
			int argsBegin = actionName.indexOf('(');
			    if (argsBegin != -1)
			    {
				    int argsEnd = actionName.lastIndexOf(')');
				    if (argsEnd == -1)
					    argsEnd = actionName.length() - 1; 
                    methodArgs = actionName.substring(argsBegin+1, argsEnd);
				    actionName = actionName.substring(0, argsBegin) + "}"; //$NON-NLS-1$
			    }
		}
		actionName = webApp.generateIndirectReference(actionName, "Object");
		ActionListAction action = actionList.addReturnAction(actionName);
		if (methodName != null && methodArgs != null)
		{
			addMethodArguments(webApp, action, methodName, methodArgs);
		}
	}

	protected static void addConditionalAction(WebApp webApp, ActionList actionList, String actionName)
	{
		if (actionName != null) {
			// IF matches by prefix, while ELSE and ENDIF must match exactly; any other text
			// produces no code. Braces are not balanced here.
			if (actionName.startsWith("IF")) { //$NON-NLS-1$
				actionList.addCodeAction("if (" + 
						generateIfAction(webApp, actionName) + 
						") {");
			} 
			else if (actionName.equals("ELSE")) { //$NON-NLS-1$
				actionList.addCodeAction("} else {");
			} else if (actionName.equals("ENDIF")) { //$NON-NLS-1$
				actionList.addCodeAction("}");
			}
		}
	}
	
	private static void addSystemOutAction(WebApp webApp, ActionList actionList, String actionName, boolean toLog4j)
	{
		if (actionName != null) {
			String output = actionName.trim();
			// A leading '!' forces System.out and is stripped. The unresolved text is used as the
			// label before " = ".
			if (output.startsWith("!"))
			{
				output = output.substring(1);
				toLog4j = false;
			}
			String resolvedoutput = webApp.generateIndirectReference(output, "Object");
			String code = "org.apache.log4j.Logger.getLogger(\"" + LOG4J_GATEGORY + "\").info(\"SystemOut: ";
			if (!toLog4j)
				code = "System.out.println(\"";
			code += output;
			code += " = \" + ";
			code += resolvedoutput;
			code += ");";
			actionList.addCodeAction(code);
		}
	}

	private static String generateIfAction(WebApp webApp, String actionName)
	{
		ActionListConditional actionListConditional = new ActionListConditional();
		actionListConditional.parse(actionName);
		// Generates conditionalAction.evaluate(webAppAccess, comparisonType, compareAs, first,
		// second, third), passing null when there is no third value.
		String cond = "conditionalAction.evaluate(webAppAccess, "; //$NON-NLS-1$
		cond += "\"" + actionListConditional.getComparisonType() + "\", "; //$NON-NLS-1$
		cond += "\"" + actionListConditional.getCompareAs() + "\", "; //$NON-NLS-1$
		cond += webApp.generateIndirectReference(actionListConditional.getFirstValue(), "Object") + ", "; //$NON-NLS-1$
		cond += webApp.generateIndirectReference(actionListConditional.getSecondValue(), "Object") + ", "; //$NON-NLS-1$

		if (actionListConditional.getThirdValue() == null)
			cond += "null)"; //$NON-NLS-1$
		else
			cond += webApp.generateIndirectReference(actionListConditional.getThirdValue(), "Object") + ")"; //$NON-NLS-1$

		return cond;
	}

    public static IXml getIndividualActionInputs(WebApp webApp, BuilderInputs builderInputs) {

        IXml actions = XmlUtil.create("Actions"); //$NON-NLS-1$
        // Reads ActionListAction1 through ActionListAction29. The text before the first '.' is a
        // type tag, e.g. "Page.home" gives type Page and name "home". With no dot, or a dot in
        // first position, the whole string is the name.
        for (int i = 1; i < 30; i++) {
            String inputName = "ActionListAction" + Integer.toString(i); //$NON-NLS-1$
            String action = builderInputs.getString(inputName, null);
            if (action != null && action.length() > 0) {
                String type, target;
                int idx = action.indexOf("."); //$NON-NLS-1$
                if (idx < 1) {
                    type = null;
                    target = action;
                } else {
                    type = action.substring(0, idx);
                    target = action.substring(idx + 1);
                }
                if (type == null) {
                    IXml actionXml = actions.addChildElement("Action"); //$NON-NLS-1$
                    actionXml.setText("ActionName", target); //$NON-NLS-1$
                } else if (type.startsWith("Page")) { //$NON-NLS-1$
                    IXml actionXml = actions.addChildElement("Action"); //$NON-NLS-1$
                    actionXml.setText("ActionType", "Page"); //$NON-NLS-1$
                    actionXml.setText("ActionName", target); //$NON-NLS-1$
                } else if (type.startsWith("Method")) { //$NON-NLS-1$
					IXml actionXml = actions.addChildElement("Action"); //$NON-NLS-1$
					actionXml.setText("ActionType", "Method"); //$NON-NLS-1$
					actionXml.setText("ActionName", target); //$NON-NLS-1$
                } else if (type.startsWith("Trigger") || type.startsWith("ActionList")) { //$NON-NLS-1$
					IXml actionXml = actions.addChildElement("Action"); //$NON-NLS-1$
					actionXml.setText("ActionType", "ActionList"); //$NON-NLS-1$
					actionXml.setText("ActionName", target); //$NON-NLS-1$
                } else {
                    /*
                     * unrecognized type tag (anything besides Page, Method, ActionList or Trigger):
                     * use the whole string as the action name
                     */
                    IXml actionXml = actions.addChildElement("Action"); //$NON-NLS-1$
                    actionXml.setText("ActionName", action); //$NON-NLS-1$
                }
            }
        }
        // Returns null when no input held text, so the caller generates nothing.
        if (actions.getFirstChildElement() != null) {
            return actions;
        }
        return null;
    }

    public Object newInstance() {
        return new ActionListBuilder();
    }
    
    public static void validateActions(GenContext genContext, WebApp webApp, BuilderCall builderCall, String builderName)
    {
		if (!genContext.isDesignTime() )
			return;
		
		ActionList actionList = webApp.getActionList(builderName);
		if (actionList != null)
		{
			Iterator actions = actionList.getActions();
			while (actions.hasNext())
			{
				ActionListAction action = (ActionListAction) actions.next();
				String actionType = action.getActionType();
				
				// don't validate return actions or raw code snippets
				if ("Return".equals(actionType) || "Code".equals(actionType))
					continue;
				
				String actionName = action.getActionName();
				
				if ("Assignment".equals(actionType))
				{
					if (webApp.getVariable(actionName) == null)
					{
						String msg = Messages.getString("ActionListBuilder.The_Assignment___79");
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, actionName, builderName));
					}
				}
				else if ("Method".equals(actionType))
				{
					Method method = webApp.getMethod(actionName);
					if (method != null)
					{
						Iterator arguments = method.getArguments();
						Iterator argumentSources = action.getArgumentSources();
						if (arguments != null && argumentSources != null)
						{
							while (arguments.hasNext())
							{
								NameValuePair argument = (NameValuePair) arguments.next();
								String type = (String) argument.getValue();
								String argumentSource = null;
								String value = null;
								if (argumentSources.hasNext())
									argumentSource = (String) argumentSources.next();
								// Arguments and sources are paired by position; a missing source
								// counts as an empty value.
								if (type != null && ("double".equals(type) || "float".equals(type) || "int".equals(type) || "long".equals(type) || "boolean".equals(type)))
								{
									// ensure that the value isn't an empty string
									if (argumentSource != null)
									{
										// The value is the text between the first and last double
										// quote of the formatted source.
										value = argumentSource.substring(argumentSource.indexOf("\"") + 1, 
												argumentSource.lastIndexOf("\""));
									}
									if (value == null || "".equals(value))
									{
										String msg = Messages.getString("ActionListBuilder.Argument___90");
										builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, 
												argument.getName().substring(1), type, method.getName()));
									}
								}
							}
						}
					}
				}
				else
				{	
					// -1 means the name does not resolve to any known action.
					int actionRefType = webApp.getActionType(actionName);
					if (actionRefType == WebApp.UNKNOWN_ACTION)
					{
						String msg = Messages.getString("ActionListBuilder.The_Action___94");
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, actionName, builderName));
					}
				}
				
				// Warns when the list calls itself by its own name.
				if (actionName.equals(builderName))
				{
					String msg = Messages.getString("ActionListBuilder.The_ActionList___97");
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, actionName));
				}
			}
		}
    }
	
    /**
     * Adds <code>args</code> to the <code>action</code> after
     * formatting them for use by the engine.  It looks up types of the method
     * <code>method</code> to use when formatting the arguments.
     * 
     * @param webApp the web app to lookup types in
     * @param action the action list action to add arguments to
     * @param methodName the method to use the types of when formatting arguments
     * @param args the arguments to add to the action list action 
     */
    private static void addMethodArguments(WebApp webApp, ActionListAction action, String methodName, String args) {
        if (action == null || methodName == null || methodName.length() == 0) {
            return;
        }
        
        // get the fromatted arguments as would be used to generate a method.
        // if necessary, add indirection for literals
        Vector fmtValues = getFormattedArgumentValues(webApp, methodName, args);
        
        // walk the arguments and add them as argument sources
        for (int i = 0; i < fmtValues.size(); i++) {
            action.addArgumentSource((String)fmtValues.get(i));
        }
    }

    /**
     * Writes out code to the action list that creates shadow variables
     * for the primitive type arguments.
     * @param actionList the action list to add code to
     * @param arguments container of <Argument> elements
     */
	private static void addShadowProperties(ActionList actionList, IXml arguments)
	{
		// Each primitive argument gets a wrapper variable under its plain name, built from the
		// underscore-prefixed parameter. For example, "int count" gives "Integer count = new
		// Integer(_count);".
		if (actionList == null || arguments == null)
			return;
		
			// handle the binding of primitive variables onto Object variables
			IXml child = arguments.getFirstChildElement();
			while (child != null) {
				// child is <Argument>
				String name = child.getText("Name");
				String type = child.getText("Type");
				String wrapper = getPrimitiveWrapperClassName(type);
				if (wrapper != null) {
					// add a shadow variable
					actionList.addCodeAction(wrapper + " " + name + " = new " + wrapper + "(_" + name + ");");
				}
				child = child.getNextSiblingElement();
			}
		
	}
    	
	/**
	 * primitives and wrappers are parallel arrays: the entry at the same index is the matching
	 * wrapper. They must stay in the same order.
	 */
	private static String[] primitives = {"boolean",
		"byte",
		"char",
		"double",
		"float",
		"int",
		"long",
		"short"};

	private static String[] wrappers = {"Boolean", 
		"Byte",
		"Character",
		"Double",
		"Float",
		"Integer",
		"Long",
		"Short"};

	/**
	 * Get the Primitive Wrapper Class Name for the given primitive type.
	 * @param primitive the java primitive type name as a String
	 * @return is the short name of the matching wrapper (without the package)
	 */
	public static String getPrimitiveWrapperClassName(String primitive)
	{
		// Non-primitive names, including wrapper names such as "Integer", return null.
		if (primitive == null)
			return null;
		for (int i = 0; i < ActionListBuilder.primitives.length; i++)
		{
			if (primitive.equals(ActionListBuilder.primitives[i]))
				return ActionListBuilder.wrappers[i];
		}
		return null;
	}   	
    
    /**
     * Takes the <code>methodName</code> and arguments,
     * resolves them against Java types for <code>webApp</code>,
     * and returns a Vector of Strings where each new String is
     * a formatted argument.  Missing values are given defaults.
     * 
     * @param webApp the web application to resolve type names with
     * @param methodName the method to use arguments types of when formatting
     * @param args a string of one or more comma separated arguments
     * @return a Vector of Strings from the formatted arguments
     */
    private static Vector getFormattedArgumentValues(WebApp webApp, String methodName, String args) {
        Vector fmtValues = new Vector();
        
        if (methodName != null && methodName.length() > 0 && args != null)
        {
            // get types of this method
            String[] argTypes = getMethodArgumentTypes(webApp, methodName);
            
            // retrive a vector of values with each member representing one
            // argument
            Vector rawValues = parseMethodArguments(args);
            
            // walk the types and match them up with the values, format them
            for (int i = 0; i < argTypes.length; i++) {
                // The number of values follows the method's declared types, not the supplied list.
                // Extra values are dropped, and missing ones are formatted from "". For example,
                // (int, String) with "5" gives two values.
                String type = ReferenceGenerator.javaTypeToVariableType(argTypes[i]);
                String value = ""; //$NON-NLS-1$
    
                if (i < rawValues.size()) {
                    value = (String)rawValues.get(i);
                }
                
                // format them
                String argRef = webApp.generateIndirectReference(value, type);
                
                fmtValues.add(argRef);
            }
        }
        return fmtValues;
    }
    
    private static final String METHOD_CALL_PREFIX = "${MethodCall/"; //$NON-NLS-1$
    /**
     * Returns the methodName from the given <code>action</code> string or
     * null if an error is encountered or if the name is not found.
     */
    private static String getMethodName(String action) {
        String methodName = null;
        
        if (action != null) {
            // The name is the text after the prefix, up to the first '(' or, failing that, the
            // first '}'. For example, "${MethodCall/foo(x)}" gives "foo".
            int startIndex = action.indexOf(METHOD_CALL_PREFIX);
            if (startIndex != -1) {
                startIndex += METHOD_CALL_PREFIX.length();

                int endIndex = action.indexOf('(', startIndex);
                if (endIndex == -1) {
                    endIndex = action.indexOf('}', startIndex);
                }
                if (endIndex != -1) {
                    methodName = action.substring(startIndex, endIndex);
                }
            }
        }
        return methodName;
    }

    /**
     * Returns an array of types for the method named in <code>methodName</code>.
     * If no types are found for any reason then an array with no elements
     * is returned.
     * 
     * @param webApp the web application that <code>methodName</code> exists in
     * @param methodName the method to get argument types for
     * @return <code>String[]</code> containing Java types
     */
    private static String[] getMethodArgumentTypes(WebApp webApp, String methodName) {
        String[] types = null;
        
        if (methodName != null && methodName.length() > 0) {
            MethodInfoHelper methodInfo = new MethodInfoHelper(webApp, methodName);
            types = methodInfo.getArgumentTypes();
        }
        
        // Unknown methods give an empty array, so callers format no arguments.
        if (types == null) {
            types = new String[0];
        }
        return types;
    }
    
    /**
     * Returns a Vector of the arguments represented by the string <code>argList</code>.
     * 
     * @param argList an argument list in the form arg1, arg2, [etc.]
     * @return Vector of String
     */
    public static Vector parseMethodArguments(String argList) {
        Vector argVector = new Vector();
       
        // The list is wrapped in a placeholder method-call reference so MethodCallReference can
        // split it. For example, "a, b" becomes "${MethodCall/methodName(a, b)}"; the placeholder
        // name is not used.
        String ref = StringUtil.strcat(METHOD_CALL_PREFIX + "methodName(", argList, ")}"); //$NON-NLS-1$ //$NON-NLS-2$
        MethodCallReference refParser = new MethodCallReference();
        refParser.parse(ref);
        argVector.addAll(refParser.getArguments());
       
        return argVector;
    }
}
