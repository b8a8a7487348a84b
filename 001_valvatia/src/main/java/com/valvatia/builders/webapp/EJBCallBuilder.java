/*
 * Generates the web app pieces that look up and call an EJB. It adds a hidden EJBCallMethods
 * helper variable named <Name>Util, method-call actions that wrap its methods, home and remote
 * linked variables whose instantiate methods are those actions, and an optional generated
 * constructor method. Input values become quoted Java string arguments via escapeLiteral, except
 * values given as ${...}, which become indirect references passed unquoted. Last, it invokes
 * EventHandlerBuilder so the <Name>Initialize action runs on System:OnWebAppLoad; EJBBuilder
 * reuses escapeLiteral.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.api.Method;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.ActionListAction;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

/**
 *  This class implements the methods that provide support for the EJBCallBuilder
 */
public class EJBCallBuilder implements WebAppBuilder, IExemplar {
	/**
	 * Default constructor
	 */
	 
	public EJBCallBuilder() {}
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
		// Only a missing name is rejected here; the name is used as given as the prefix of every
		// generated variable and action.
		if(builderName == null)
		{
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,"Name required"); 
			return;
		}
		String homeClassName = builderInputs.getString("HomeClassName", "");//$NON-NLS-1$
		String remoteClassName = builderInputs.getString("RemoteClassName", "");//$NON-NLS-1$
		String useCustomConstructor = "false";	//$NON-NLS-1$

		String serverName = builderInputs.getString("ServerName", "");//$NON-NLS-1$
		String providerURL = builderInputs.getString("JndiUrl", "");//$NON-NLS-1$
		String initialContextFactory = builderInputs.getString("JndiContextFactory", "");//$NON-NLS-1$
		String username = builderInputs.getString("JndiSecurityPrincipal", "");//$NON-NLS-1$
		String password = builderInputs.getString("JndiSecurityCredentials", "");//$NON-NLS-1$
		// Chooses which helper method becomes <Name>HomeConstructor: homeConstructorUseCache when
		// true, homeConstructor otherwise.
		boolean useCache = builderInputs.getBoolean("CacheHome", false);//$NON-NLS-1$
		
		if(username.startsWith("${"))//$NON-NLS-1$
			username = webApp.generateIndirectReference(username,"String");//$NON-NLS-1$
		else
			username = escapeLiteral(username);
		// Remembered before the value is replaced, because the argument added later must know
		// whether to pass a bare reference or a quoted literal.
		boolean indirectPassword = password.startsWith("${");//$NON-NLS-1$
		if(indirectPassword)
			password = webApp.generateIndirectReference(password,"String");//$NON-NLS-1$
		// A value starting with {obs} is un-obscured after its prefix is stripped, and only then
		// escaped.
		if(password != null && password.startsWith("{obs}"))//$NON-NLS-1$
			password = BSConfig.unObscureValue(password.substring(BSConfig.OBSCURED_VALUE_PREFIX_LEN));
		if(!indirectPassword)
			password = escapeLiteral(password);

		//	Create the EJBCallMethods object		com.valvatia.builders.webapp.methods.EJBCallMethods
		Variable util = webApp.addLinkedObjectVariable(
				builderName + "Util", //$NON-NLS-1$
				"com.valvatia.builders.webapp.methods.EJBCallMethods"); //$NON-NLS-1$
		util.setHidden(true);
		//	Create the Home Reference
		if(useCache)
			webApp.addMethodCall(
				builderName + "HomeConstructor",//$NON-NLS-1$
				builderName + "Util.homeConstructorUseCache");//$NON-NLS-1$
		else
		webApp.addMethodCall(
				builderName + "HomeConstructor",//$NON-NLS-1$
				builderName + "Util.homeConstructor");//$NON-NLS-1$

		//	Create the RemoteConstructor
		webApp.addMethodCall(
				builderName + "RemoteConstructor",//$NON-NLS-1$
				builderName + "Util.remoteConstructor");//$NON-NLS-1$

		String retType = builderInputs.getString("returnType","");//$NON-NLS-1$//$NON-NLS-2$
		// Any string ends with "", so an empty returnType always takes this branch; a short name
		// also matches, e.g. remote "a.b.Foo" with returnType "Foo" gives "a.b.Foo".
		if (remoteClassName.endsWith(retType))
			retType = remoteClassName;
		else {
			if(retType.equals("") || retType == null) //$NON-NLS-1$
				retType = remoteClassName;
		}
		// The remote variable is named exactly builderName and is typed with the resolved return
		// type, not always the remote class.
		Variable remoteVar =
			webApp.addLinkedObjectVariable(builderName,retType);
		remoteVar.setInstantiateMethod(
			builderName + "RemoteConstructor");//$NON-NLS-1$
		Variable homeVar = webApp.addLinkedObjectVariable(
				builderName + "Home",//$NON-NLS-1$
				homeClassName);
		homeVar.setInstantiateMethod(builderName + "HomeConstructor");//$NON-NLS-1$
		homeVar.setHidden(true);

		String constr = builderInputs.getString("Constructor",""); //$NON-NLS-1$//$NON-NLS-2$
		String pkg = builderInputs.getString("imports",""); //$NON-NLS-1$ //$NON-NLS-2$
		String jndiHomeName = builderInputs.getString("JNDIName",""); //$NON-NLS-1$ //$NON-NLS-2$
		String instMethod = builderInputs.getString("InstantiateMethod",""); //$NON-NLS-1$ //$NON-NLS-2$
		// A constructor body produces a generated method <Name>Constructor returning Object, which
		// imports the given package and the log manager package.
		if (constr != null && !constr.equals("")) { //$NON-NLS-1$
           
			IXml impt = new com.valvatia.services.base.TaggedData("Imports"); //$NON-NLS-1$
			impt.addChildWithText("Import",pkg);//$NON-NLS-1$
			impt.addChildWithText("Import","com.valvatia.appserver.logmanager.*");//$NON-NLS-1$ //$NON-NLS-2$
            
			com.valvatia.builders.webapp.api.Method construct;
			construct = new com.valvatia.builders.webapp.api.Method(builderCall,genContext);
			construct.setName(builderName + "Constructor");//$NON-NLS-1$
 			construct.setBody(constr);
			construct.setReturnType("Object"); //$NON-NLS-1$
			construct.setImports(impt);
			construct.invokeBuilder();
			useCustomConstructor = "true";//$NON-NLS-1$
			
		}
		else if (instMethod != null && !instMethod.equals(""))//$NON-NLS-1$
			useCustomConstructor = "true";//$NON-NLS-1$


		//	Initialize the environment
		ActionListAction initEnv =
			webApp.addMethodCall(
				builderName + "InitializeEnvironment",//$NON-NLS-1$
				builderName + "Util.initializeEnvironment");//$NON-NLS-1$
		// Positional arguments in order: server name, provider URL, context factory, principal,
		// credentials.
		initEnv.addArgumentSource("\""+escapeLiteral(serverName)+"\"");//$NON-NLS-1$//$NON-NLS-2$                       
		initEnv.addArgumentSource("\""+escapeLiteral(providerURL)+"\"");//$NON-NLS-1$//$NON-NLS-2$
		initEnv.addArgumentSource("\""+escapeLiteral(initialContextFactory)+"\"");//$NON-NLS-1$//$NON-NLS-2$
		initEnv.addArgumentSource(builderInputs.getString("JndiSecurityPrincipal", "").startsWith("${") ? username : "\""+username+"\"");//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
		initEnv.addArgumentSource(indirectPassword ? password : "\""+password+"\"");//$NON-NLS-1$//$NON-NLS-2$

		// This action has no arguments; it wires up the helper's clearRemoteHandle call.
		webApp.addMethodCall(
				builderName +"ClearRemoteReference",//$NON-NLS-1$
				builderName +"Util.clearRemoteHandle");//$NON-NLS-1$
		
		//	Create the actual constructor
		ActionListAction init =
			webApp.addMethodCall(
				builderName + "Initialize",//$NON-NLS-1$
				builderName + "Util.initialize");//$NON-NLS-1$
		init.addArgumentSource("\""+builderName+"\"");//$NON-NLS-1$//$NON-NLS-2$
		init.addArgumentSource("\""+jndiHomeName+"\"");//$NON-NLS-1$//$NON-NLS-2$
		// Passed as a quoted string, so the helper receives "true" or "false" as text.
		init.addArgumentSource("\""+useCustomConstructor+"\"");//$NON-NLS-1$//$NON-NLS-2$

		// The fourth argument names the constructor method: the instantiate method if one is
		// given, otherwise <Name>Constructor, which is passed even when no such method was
		// generated.
		if (instMethod != null && !instMethod.equals("")) //$NON-NLS-1$
			init.addArgumentSource("\"" + instMethod + "\"");     //$NON-NLS-1$ //$NON-NLS-2$
		else
			init.addArgumentSource("\"" + builderName + "Constructor" + "\"");//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					
		//	Construct the event handler to call the init
		BuilderInputs inputs = genContext.makeBuilderInputs();
		// The handler takes the name of the action it runs and is bound to the web app load event.
		inputs.setString("Name", builderName +"Initialize");//$NON-NLS-1$//$NON-NLS-2$
		inputs.setString("EventName", "System:OnWebAppLoad");//$NON-NLS-1$//$NON-NLS-2$
		inputs.setString("ActionName", builderName + "Initialize");//$NON-NLS-1$//$NON-NLS-2$

		genContext.invokeBuilder(builderCall, "com.valvatia.builders.webapp.EventHandlerBuilder", inputs); //$NON-NLS-1$

	}
	

	/**
	 * 	Creates a new instance of this builder.
	 * @return a new EJBCallBuilder
	 */
	public Object newInstance() {
		return new EJBCallBuilder();
	}

	/**
	 * Puts a backslash before each backslash or double quote so the text can sit inside a Java
	 * string literal, e.g. a"b\c becomes a\"b\\c; other characters pass through unchanged.
	 */
	static String escapeLiteral(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' || c == '"')
				sb.append('\\');
			sb.append(c);
		}
		return sb.toString();
	}
}
