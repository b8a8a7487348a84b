package com.valvatia.editor.uitools.coordinator;

import com.valvatia.editor.CoordinatorContext;
import com.valvatia.webapp.WebApp;

import java.util.List;

/**
 * Base of the coordinators of web application builders, the classes that a builder definition
 * names to show, hide and fill in the inputs of a builder call while it is edited. It keeps the
 * context of the call and its input definitions.
 */
public class WebAppBaseCoordinator
{
	protected CoordinatorContext context = null;
	protected List builderInputDefs = null;

	public void setContext(CoordinatorContext context, List builderInputDefs)
	{
		this.context = context;
		this.builderInputDefs = builderInputDefs;
	}

	/** The WebApp that the model of the edited call makes. */
	public WebApp getWebApp()
	{
		return context.getWebApp();
	}
}
