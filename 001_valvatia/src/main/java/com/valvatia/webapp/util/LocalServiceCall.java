package com.valvatia.webapp.util;

import com.valvatia.webapp.WebAppAccess;

/**
 * Calls a method of another model on this server, without going through HTTP: the model is
 * loaded (or its instance reused) as a model instance of the caller, and the method is called on
 * it with the arguments in their declared order.
 */
public class LocalServiceCall
{
	private LocalServiceCall()
	{
	}

	/**
	 * @param webAppAccess the calling model's access
	 * @param modelName the model that provides the service, e.g. "services/Orders"
	 * @param profile the profile to run it with, or null for its default
	 * @param methodName the method or action of that model
	 * @param args the arguments, by position
	 * @return what the method returns
	 */
	public static Object invoke(WebAppAccess webAppAccess, String modelName, String profile,
	                            String methodName, Object[] args)
	{
		WebAppAccess service = webAppAccess.getModelInstance(modelName, profile, false);
		return service.callMethod(methodName, args);
	}
}
