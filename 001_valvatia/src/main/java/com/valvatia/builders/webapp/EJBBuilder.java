package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.WebAppImpl;

/**
 *  This class implements the methods that provide support for the EJBBuilder
 */
public class EJBBuilder implements WebAppBuilder, IExemplar {
	/**
	 * Default constructor
	 */
	public EJBBuilder() {}
	/**
	 * 
	 * @param genContext com.valvatia.generation.GenContext
	 * @param webApp com.valvatia.webapp.WebApp
	 * @param builderCall com.valvatia.generation.BuilderCall
	 * @param builderInputs com.valvatia.generation.BuilderInputs
	 */
	public void doBuilderCall(
		GenContext genContext,
		WebApp webApp,
		BuilderCall builderCall,
		BuilderInputs builderInputs) {

		//	Parse the builder inputs
		String builderName = builderInputs.getString("Name", null);//$NON-NLS-1$
		// The name prefixes every generated variable and action (Util, Home, HomeConstructor,
		// Initialize and so on), so it must be a valid identifier. On failure the builder adds
		// nothing to the WebApp.
		if(WebAppImpl.isValidName(builderName) == false){
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,builderName + Messages.getString("EJBBuilder._is_not_a_valid_webApp_object_name._62")//$NON-NLS-1$
				+ Messages.getString("EJBBuilder.__The_name_must_be_a_valid_Java_identifier_and_cannot_include_spaces._63"));//$NON-NLS-1$
			return;
		}

		String homeClassName = builderInputs.getString("HomeClassName", "");//$NON-NLS-1$
		String remoteClassName = builderInputs.getString("RemoteClassName", "");//$NON-NLS-1$
		String homeInterfaceName = builderInputs.getString("HomeInterfaceName", "");//$NON-NLS-1$
		String constructor = builderInputs.getString("Constructor", "");//$NON-NLS-1$
		// A constructor picked as a method action arrives qualified; for example
		// "MethodAction.makeBean" is reduced to "makeBean".
		if(constructor.startsWith("MethodAction."))//$NON-NLS-1$
			constructor = constructor.substring(
				"MethodAction.".length(),//$NON-NLS-1$
				constructor.length());
		String providerURL = builderInputs.getString("ProviderURL", "");//$NON-NLS-1$
		String initialContextFactory = builderInputs.getString("InitialContextFactory", "");//$NON-NLS-1$
		String username = builderInputs.getString("Username", "");//$NON-NLS-1$
		String password = builderInputs.getString("Password", "");//$NON-NLS-1$

		// Values given as ${...} need an indirect reference, otherwise the code
		// won't build because it will try to dereference the property string
		// as a variable
		if(username.startsWith("${"))//$NON-NLS-1$
			username = webApp.generateIndirectReference(username,"String");//$NON-NLS-1$
		if(password.startsWith("${"))//$NON-NLS-1$
			password = webApp.generateIndirectReference(password,"String");//$NON-NLS-1$

		//	Create the EJBMethods object		com.valvatia.builders.webapp.methods.EJBMethods
		webApp.addLinkedObjectVariable(
				builderName + "Util", //$NON-NLS-1$
				"com.valvatia.builders.webapp.methods.EJBMethods"); //$NON-NLS-1$
		//	Create the Home Reference
		webApp.addMethodCall(
				builderName + "HomeConstructor",//$NON-NLS-1$
				builderName + "Util.homeConstructor");//$NON-NLS-1$
		// The home variable is instantiated by the HomeConstructor action added just above, so the
		// instantiate method name must match that action's name exactly.
		Variable homeVar = webApp.addLinkedObjectVariable(
				builderName + "Home",//$NON-NLS-1$
				homeClassName);
		homeVar.setInstantiateMethod(builderName + "HomeConstructor");//$NON-NLS-1$
		//	Create the RemoteConstructor
		webApp.addMethodCall(
			builderName + "RemoteConstructor",//$NON-NLS-1$
			builderName + "Util.remoteConstructor");//$NON-NLS-1$
		// The remote variable takes the bare builder name, so other code refers to the bean by
		// Name itself.
		Variable remoteVar =
			webApp.addLinkedObjectVariable(builderName, remoteClassName);
		remoteVar.setInstantiateMethod(
			builderName + "RemoteConstructor");//$NON-NLS-1$

		//	Initialize the environment
		ActionListAction initEnv =
			webApp.addMethodCall(
				builderName + "InitializeEnvironment",//$NON-NLS-1$
				builderName + "Util.initializeEnvironment");//$NON-NLS-1$
		// Arguments are positional and each is wrapped in double quotes as a string literal, except
		// a username or password given as ${...}, which passes its generated reference as is. An
		// empty input is passed as "" rather than left out, and the order is provider URL, context
		// factory, username, password.
		initEnv.addArgumentSource("\""+EJBCallBuilder.escapeLiteral(providerURL)+"\"");//$NON-NLS-1$//$NON-NLS-2$
		initEnv.addArgumentSource("\""+EJBCallBuilder.escapeLiteral(initialContextFactory)+"\"");//$NON-NLS-1$//$NON-NLS-2$
		initEnv.addArgumentSource(builderInputs.getString("Username", "").startsWith("${") ? username : "\""+EJBCallBuilder.escapeLiteral(username)+"\"");//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
		initEnv.addArgumentSource(builderInputs.getString("Password", "").startsWith("${") ? password : "\""+EJBCallBuilder.escapeLiteral(password)+"\"");//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$

		//	Create the actual constructor
		ActionListAction init =
			webApp.addMethodCall(
				builderName + "Initialize",//$NON-NLS-1$
				builderName + "Util.initialize");//$NON-NLS-1$
		// The flag is passed as the string "true" or "false", not as a boolean. It is "true" only
		// when a constructor name remains after the prefix is stripped.
		String bConstructor="false";//$NON-NLS-1$
		if(constructor != null && constructor.length() > 0)
			bConstructor = "true";		//$NON-NLS-1$
		init.addArgumentSource("\""+builderName+"\"");//$NON-NLS-1$//$NON-NLS-2$
		init.addArgumentSource("\""+homeInterfaceName+"\"");//$NON-NLS-1$//$NON-NLS-2$
		init.addArgumentSource("\""+bConstructor+"\"");//$NON-NLS-1$//$NON-NLS-2$
		init.addArgumentSource("\""+constructor+"\"");//$NON-NLS-1$//$NON-NLS-2$

		//	Construct the event handler to call the init
		BuilderInputs inputs = genContext.makeBuilderInputs();
		// Runs the Initialize action when the WebApp loads, so the environment and home setup
		// happen once at load time.
		inputs.setString("Name", builderName +"Initialize");//$NON-NLS-1$//$NON-NLS-2$
		inputs.setString("EventName", "System:OnWebAppLoad");//$NON-NLS-1$//$NON-NLS-2$
		inputs.setString("ActionName", builderName + "Initialize");//$NON-NLS-1$//$NON-NLS-2$

		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.EventHandlerBuilder", inputs); //$NON-NLS-1$
	
		
	}
	/**
	 * 	Creates a new instance of this builder.
	 * @return a new EJBBuilder
	 */
	public Object newInstance() {
		// Each call returns a fresh builder, so no state is shared between builder calls.
		return new EJBBuilder();
	}
}
