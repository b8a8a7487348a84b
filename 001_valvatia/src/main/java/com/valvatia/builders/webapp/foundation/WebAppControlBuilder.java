package com.valvatia.builders.webapp.foundation;

import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

/**
 * A builder that places something at a page location.
 * Invoked by WebAppControlGenHandler.
 */

public interface WebAppControlBuilder
{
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
	 * @param location
	 *            This may be null if the builder's PageLocation input
	 *            was not set
	 */

	public abstract void doBuilderCall(GenContext context, WebApp webApp, BuilderCall builderCall,
			BuilderInputs inputs, PageLocation location);
}
