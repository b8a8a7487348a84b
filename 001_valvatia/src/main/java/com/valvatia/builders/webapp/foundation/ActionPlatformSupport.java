package com.valvatia.builders.webapp.foundation;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.webapp.WebApp;

import java.util.Map;

/**
 * Interface for objects that support the building and processing of Actions and MenuItems, typically things that subclass AbstractHTMLActionSupport
 * 
 * see AbstractHTMLActionSupport
 * 
 *
 */
public interface ActionPlatformSupport {
	
	/**
	 * Set the WebApp base class for an instance of this class;. This is required to build the action URL.
	 *
	 */
	public void setWebApp(WebApp builder);

 	/**
	 * Set the BuilderInputs handler for the data required to process the action. 
	 * 
	 * This data will be dependent on the platform. It is set separately from object construction, since the builder inputs are not always available when the object is created.
	 */
 	public void setBuilderInputs(BuilderInputs inputs);
 	
	/**
	 * Build a URL that contains everything except the session and window IDs.
	 * 
	 * The session and window IDs, when applicable, are added at the time the resulting HTML string is generated.
	 */
	public String buildActionURL(String actionName);
	
	/**
	 * This builds the arguments into the supplied url and returns the new url. 
	 * 
	 * The result depends on the chosen implementation.
	 */
	public String addArgumentsToURL(String url, Map arguments);

	/**
	 * This returns the name of the form as used by a FormLocator.
	 */
	public String getFormLocatorName();
}
