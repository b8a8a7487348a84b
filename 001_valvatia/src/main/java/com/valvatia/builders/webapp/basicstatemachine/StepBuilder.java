/*
 * Turns one step of a simple page-flow process into generated web-app code. On its first pass the
 * builder appends a Step element to the process definition kept by ProcessManager and builds
 * action lists from the OnInitialize, OnEnter and OnSubmit inputs. It also writes a GoTo method
 * that marks the step current on the state-machine object, runs the entry actions and optionally
 * shows a page. It then reschedules itself for a Validation pass at design time and a
 * PostConstruction pass, where the same inputs are used to validate and complete those action
 * lists.
 */
package com.valvatia.builders.webapp.basicstatemachine;

import com.valvatia.builders.webapp.ActionListBuilder;
import com.valvatia.builders.webapp.ImportedPageBuilder;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.NameValuePair;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.util.Iterator;

public class StepBuilder implements WebAppBuilder {

	public static final String ON_INITIALIZE = "OnInitialize";
	public static final String ON_ENTER = "OnEnter";
	public static final String ON_SUBMIT = "OnSubmit";
	/**
	 * The names are built as underscore, the action name and _Warnings, giving for example
	 * _OnInitialize_Warnings.
	 */
	public static final String ON_INITIALIZE_WARNING = "_" + ON_INITIALIZE + "_Warnings";
	public static final String ON_ENTER_WARNING = "_" + ON_ENTER + "_Warnings";
	public static final String ON_SUBMIT_WARNING = "_" + ON_SUBMIT + "_Warnings";
	public static final String ON_ENTER_ARGUMENTS = "OnEnterArguments";
	public static final String ON_SUBMIT_ARGUMENTS = "OnSubmitArguments";
	
	/**
	 * This PageType value means an existing page is shown by name; any other value imports a page
	 * from the URL input.
	 */
	public static final String USE_EXISTING_PAGE = "Existing";
	
	public static final String RENDER_PAGE = "RenderPage";
	public static final String PAGE_TYPE = "PageType";
	public static final String PAGE_NAME = "PageName";
	
	/**
	 * A step named Review gets a generated method named GoToReview.
	 */
	public static final String GOTO_PREFIX = "GoTo";
	
	/**
	 * Uses the platform line separator, or a single newline if the property is not set.
	 */
	private static final String EOL = System.getProperty("line.separator", "\n");

	/**
	 * These fields are set on the first pass and read again in the PostConstruction pass. Each one
	 * stays null when its action input is absent.
	 */
	private WebAppObject mainAction;
	private WebAppObject onEnterAction;
	private WebAppObject onSubmitAction;
	
	/**
	 * Adds the step to the process definition and generates its "GoTo" method.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp,
			BuilderCall builderCall, BuilderInputs builderInputs) {

		String action;
		String actionName;
		String gotoName;
		String pageName;
		
		// The step name is the root of every derived name: GoTo plus name, and name plus
		// OnInitialize, OnEnter or OnSubmit.
		String name = builderInputs.getString("Name", null);
		String phase = genContext.getGenerationPhase();

		if ("Validation".equals(phase)) {
			validateActions(genContext, webApp, builderCall, builderInputs);
			return;
		}
		
		// Post construction
		if ("PostConstruction".equals(phase)) {
		    // This pass only finishes objects created on the first pass, so it relies on the
		    // fields filled there.
		    postConstruct(webApp, builderInputs, mainAction, onEnterAction, onSubmitAction);
			return;
		 }
		 
		// Now, invoke builders again during the post construction phase
		if (genContext.isDesignTime()) {// Validations don't need to occur at runtime
			// Deferring reruns this same call in later phases, and the checks above then route it
			// away from the generation code below.
			genContext.deferBuilderCall("Validation", builderCall);
		}
		genContext.deferBuilderCall("PostConstruction", builderCall);

		
		// Add the step to process definition
		IXml process = ProcessManager.getProcess(webApp);
	
		// No check for an existing step of the same name is made, so each call appends a new Step
		// element.
		IXml step = process.addChildElement("Step");
		step.setText("Name", name);
		gotoName = GOTO_PREFIX + name;

		// Add a method for "GoToXXX" to the webapp; this will be invoked by other actions.
		// Note that this is invoked when the page is *entered*.
		// First check to see if there are any actions to process
		Method method = webApp.addMethod(gotoName);
		// The generated body is assembled as Java source text and attached to the method in one
		// step at the end.
		StringBuffer methodBody = new StringBuffer();

		methodBody.append("{").append(EOL);
		action = StepBuilder.ON_INITIALIZE;
		actionName = name + action;
		IXml actionXML = builderInputs.getXml(action, null);
		// The generated code reads isInitialized before it calls setCurrentStep, because
		// setCurrentStep records the step as initialized. Read afterwards, the flag would always
		// be true and the OnInitialize action would never run.
		if (actionXML != null) {
			mainAction = ActionListBuilder.addActionListToWebApp(webApp, actionName, actionXML, null);

			methodBody
				.append(indent("Boolean b = (Boolean) webAppAccess.callMethod(\"" + ProcessManager.getLjoName() + ".isInitialized\", new Object[] { \"" + name + "\" });") )
				.append(EOL);
		}

		// Set the current step
		methodBody.append(indent("webAppAccess.callMethod(\"" + ProcessManager.getLjoName() + ".setCurrentStep\", new Object[]{\"" + name + "\"});") ).append(EOL);
		
		
		// Add the initalization action only if we have not already done so.
		if (actionXML != null) {
			// The OnInitialize action runs only on the first entry into this step for a given
			// state-machine object.
			methodBody.append(indent("if(!b.booleanValue()){")).append(EOL);
			methodBody.append(indent(indent("webAppAccess.processAction(\"" + actionName + "\");"))).append(EOL);
			methodBody.append(indent("}")).append(EOL);
		}
				
		action = StepBuilder.ON_ENTER;
		actionName = name + action;
		actionXML = builderInputs.getXml(action, null);
		if (actionXML != null) {
			IXml arguments = builderInputs.getXml(StepBuilder.ON_ENTER_ARGUMENTS, null);
			onEnterAction = ActionListBuilder.addActionListToWebApp(webApp, actionName, actionXML, arguments);
			// When OnEnter declares arguments, the GoTo method takes the same parameters and
			// forwards them by name. For example, parameters a and b produce
			// ReviewOnEnter(webAppAccess,a,b);.
			if ((arguments != null) && (arguments.findElement("Argument") != null)) {
				String args = "";
				
				Iterator iterator = webApp.getMethod(actionName).getArguments();
				while (iterator.hasNext()) {
					NameValuePair argument = (NameValuePair) iterator.next();
					method.addArgument(argument.getName(), (String) argument.getValue());
					args = args + argument.getName() + ",";
				}
				// Removes the trailing comma, so "a,b," becomes "a,b". With no arguments iterated,
				// the call falls back to passing only webAppAccess.
				if (args.length() > 0 && args.endsWith(",")) {
					args = args.substring(0, args.length()-1);		
					methodBody.append(indent(actionName + "(webAppAccess," + args + ");")).append(EOL);
				}
				else {
					methodBody.append(indent(actionName + "(webAppAccess);")).append(EOL);
				}
			}
			else {
				methodBody.append(indent(actionName + "(webAppAccess);")).append(EOL);
			}
		}
		
				
		action = StepBuilder.ON_SUBMIT;
		actionName = name + action;
		actionXML = builderInputs.getXml(action, null);
		if (actionXML != null) {
			IXml arguments = builderInputs.getXml(StepBuilder.ON_SUBMIT_ARGUMENTS, null);
			// The OnSubmit action list is only created here. The GoTo method does not call it.
			onSubmitAction = ActionListBuilder.addActionListToWebApp(webApp, actionName, actionXML, arguments);
		}

		boolean bRenderPage = builderInputs.getBoolean("bRenderPage", false);
		if (bRenderPage) {
			String pageType = builderInputs.getString(StepBuilder.PAGE_TYPE, "").trim();

			if (pageType.equals(StepBuilder.USE_EXISTING_PAGE)) {
					pageName  = builderInputs.getString(StepBuilder.PAGE_NAME, "").trim();

					// An empty page name is reported as an error, but the processPage call is
					// still emitted with that empty name.
					if (pageName.length() == 0) {
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR,Messages.getString("StepBuilder.Please_select_a_page_in_the_model_42"));
				}
				methodBody.append(indent("webAppAccess.processPage(\"" + pageName + "\");")).append(EOL);
			}
			else {
				String url = builderInputs.getString("URL", "").trim();

				if (url.length() == 0) {
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR,Messages.getString("StepBuilder.Please_specify_the_page_to_import_47"));
				}
				// The imported page is generated from the same builder inputs and is then shown
				// under the step name.
				ImportedPageBuilder.doWork( genContext, webApp, builderCall, builderInputs);
				methodBody.append(indent("webAppAccess.processPage(\"" + name + "\");")).append(EOL);
			}
		}		
		
		// For a step with only an existing page, the result is a brace block that calls
		// setCurrentStep and then processPage.
		methodBody.append("}").append(EOL);
		method.setBody(methodBody.toString());		

		return;
	}
	
	/**
	 * Delegate the action validation to ActionListBuilder for each of the
	 * actions. (OnInitialize, OnEnter, OnSubmit).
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
		
		// Each action list that is present is validated under the same derived name it was created
		// with on the first pass.
		String name = builderInputs.getString("Name", null);
		
		action = StepBuilder.ON_INITIALIZE;
		actionName = name + action;
		IXml initActionXML = builderInputs.getXml(action, null);
		if (initActionXML != null) {
			ActionListBuilder.validateActions(genContext, webApp, builderCall, actionName);
		}

		action = StepBuilder.ON_ENTER;
		actionName = name + action;
		IXml enterActionXML = builderInputs.getXml(action, null);
		if (enterActionXML != null) {
			ActionListBuilder.validateActions(genContext, webApp, builderCall, actionName);
		}

		action = StepBuilder.ON_SUBMIT;
		actionName = name + action;
		IXml submitActionXML = builderInputs.getXml(action, null);
		if (submitActionXML != null) {
			ActionListBuilder.validateActions(genContext, webApp, builderCall, actionName);
		}
	}
	
	/**
	 * Completes the actions for each of OnInitialize, OnEnter, and OnSubmit.
	 * 
	 * @param webApp
	 * @param builderInputs
	 * @param mainAction
	 * @param onEnterAction
	 * @param onSubmitAction
	 */
	public static void postConstruct(WebApp webApp, BuilderInputs builderInputs, WebAppObject mainAction, WebAppObject onEnterAction, WebAppObject onSubmitAction) {
		// Names are derived again from the inputs so they match the objects passed in from the
		// first pass.
		String name = builderInputs.getString("Name", null);
		
		String action = StepBuilder.ON_INITIALIZE;
		String actionName = name + action;
		IXml actionXML = builderInputs.getXml(action, null);
		if (actionXML != null) {
		    ActionListBuilder.postConstruct(webApp, actionName, actionXML, null, mainAction);
		}
		
		action = StepBuilder.ON_ENTER;
		actionName = name + action;
		actionXML = builderInputs.getXml(action, null);
		IXml arguments = builderInputs.getXml(StepBuilder.ON_ENTER_ARGUMENTS, null);
		if (actionXML != null) {
			ActionListBuilder.postConstruct(webApp, actionName, actionXML, arguments,onEnterAction);
			// The OnEnter action list is reached through the GoTo method, so it is hidden once it
			// is completed.
			onEnterAction.setHidden(true);
		}

				
		action = StepBuilder.ON_SUBMIT;
		actionName = name + action;
		actionXML = builderInputs.getXml(action, null);
		arguments = builderInputs.getXml(StepBuilder.ON_SUBMIT_ARGUMENTS, null);
		if (actionXML != null) {
			ActionListBuilder.postConstruct(webApp, actionName, actionXML, arguments,onSubmitAction);
		}

	}
	
	/**
	 * Adds one level of four spaces. Nested generated lines are wrapped twice.
	 */
	private String indent(String str) {
		return "    " + str;
	}
	
}
