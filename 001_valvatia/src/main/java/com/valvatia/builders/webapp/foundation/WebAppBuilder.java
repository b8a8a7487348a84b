package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

/**
 * Builders invoked by WebAppGenHandler implement this. The handler rejects any builder class that
 * does not implement it by throwing a ModelGenerateException.
 */
public interface WebAppBuilder {
	/**
	 * Build something based on the given context, webApp from the context ,
	 * builderCall, and this builder call's BuilderInputs.
	 *
	 * @param context
	 *            The GenContext
	 * @param webApp
	 *            The WebApp being generated, passed explicitly so that
	 *            implementations need not look it up in the GenContext.
	 * @param builderCall
	 *            The builderCall. It is used mainly for attaching error
	 *            messages to.
	 * @param inputs
	 *            The inputs of the builderCall. This method will be called with
	 *            the result of builderCall.getBuilderInputs()
	 */
	public void doBuilderCall(GenContext context, WebApp webApp,
			BuilderCall builderCall, BuilderInputs inputs);
}
