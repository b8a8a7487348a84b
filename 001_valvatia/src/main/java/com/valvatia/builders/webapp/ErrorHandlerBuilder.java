package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

/**
 * ErrorHandlerBuilder enables ability for error handling in WebApp using simple events.
 */
public class ErrorHandlerBuilder implements WebAppBuilder, IExemplar {
	/**
	 * Default constructor
	 */
	public ErrorHandlerBuilder() {}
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

		// Any failure becomes a builder error message rather than aborting generation.
		try {
			//	Parse the builder inputs
			String errorAction = builderInputs.getString("ErrorAction", null);
			String actionName =
				builderInputs.getString("ActionName", null);
			String builderName = builderInputs.getString("Name", null);

			// Only ActionName is required; ErrorAction and ClassName are optional.
			if (actionName == null) {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "Missing required input");
				return;
			}

			//	DEFAULT NAME
			if (StringUtil.isEmpty(builderName)) {
				// The default name uses ErrorAction as given, before the "*" default below is
				// applied.
				builderInputs.setString("DefaultName", "handle_" + errorAction);
			}

			//	No error action given: listen for all errors
			//
			if (errorAction == null || errorAction.length() == 0)
				errorAction = "*";
			// For example, ErrorAction "Save" with ClassName "Exception" listens on
			// "OnError.Save/java.lang.Exception". With neither given, it listens on "OnError.*".
			String eventName = "OnError." + errorAction;

			String className = builderInputs.getString("ClassName", null);
			if (className != null && className.length() > 0) {
				try {
					//	throws exception if class not found
					className = getFullClassName(className);
				}
				catch (Exception badClass) {
					builderCall.addMessage(
						BuilderCall.SEVERITY_ERROR,
						"Can't find class " + className + ": " + badClass);
					return;
				}
				eventName = eventName + "/" + className;
			}

			webApp.addEventListener(eventName, actionName);
		}
		catch (Exception e) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, e.toString());
		}
	}
	

	/**
	 *	This method determines if it is likely that the className is in the java.lang
	 *	package and, if so, prepends java.lang.
	 * 
	 * @param className  	              
	 *         								java class name
	 */
	private String getFullClassName(String className) throws Exception {
		// A name without a dot is taken as a java.lang class, so "Exception" becomes
		// "java.lang.Exception". A class in the default package therefore can't be named.
		if (className.indexOf('.') < 0)
			className = "java.lang." + className;

		Class c = null;
		try
		{
			// DynamicClassLoader is tried first, and its RuntimeException is ignored so the
			// fallback below still runs.
			c = DynamicClassLoader.loadClass(className);
		}
		catch(RuntimeException e)
		{
			//	May Throw exception if class can not be found using this class loader
		}
		if(c != null)
			return c.getName();

		// Throws ClassNotFoundException for an unknown name; the caller reports it as "Can't find
		// class".
		c = Class.forName(className);
		return c.getName();
	}

	/**
	 * 	Creates a new instance of this builder.
	 * @return a new ErrorHandlerBuilder
	 */
	public Object newInstance() {
		return new ErrorHandlerBuilder();
	}
}
