package com.valvatia.webapp.engine;

import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.implementation.ProfileDataManager;
import com.valvatia.services.base.ActionStatus;
import com.valvatia.builders.webapp.foundation.WebAppGenHandler;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.WebAppImpl;

/**
 * Static helpers to regenerate a model's WebApp outside the request that runs it, and to look
 * at the actions, variables and methods of a WebApp.
 */
public class WebAppUtils {

	/**
	 * Regenerates the model with the given explicit profiles (null for none) and returns its
	 * WebApp. The HTTP request of the current thread, if any, takes part in profile selection.
	 */
	public static WebApp getWebApp(String modelName, String profileName)
	{
		ProfileDataManager profileDataManager =
			new ProfileDataManager(WebAppRunner.getCurrentHttpServletRequest(), null);
		return getWebAppFromGenContainer(
			WebAppRequestRunner.getGenContainer(modelName, profileName, profileDataManager));
	}

	/** Regenerates an already loaded model with the given explicit profiles (null for none). */
	public static WebApp getWebApp(SourceModel sourceModel, String profileName)
	{
		ProfileDataManager profileDataManager =
			new ProfileDataManager(WebAppRunner.getCurrentHttpServletRequest(), null);
		return getWebAppFromGenContainer(
			WebAppRequestRunner.getGenContainer(sourceModel, profileName,
				new ActionStatus("", 0), profileDataManager));
	}

	/** The WebApp that the WebApp gen handler put into the container. */
	public static WebAppImpl getWebAppFromGenContainer(GenContainer genContainer)
	{
		return (WebAppImpl) WebAppGenHandler.getWebAppFromGenContainer(genContainer);
	}

	/**
	 * The type of an action (see WebApp.getActionType); an action of a linked model is looked
	 * up in that model, so "linked.page1" gives the type of page1 there.
	 */
	public static int getBaseActionType(WebApp webApp, String actionName)
	{
		int type = webApp.getActionType(actionName);
		if (type == WebApp.LINKED_MODEL_ACTION)
		{
			int index = actionName.indexOf('.');
			LinkedModel linkedModel = webApp.getLinkedModel(actionName.substring(0, index));
			WebApp linkedWebApp = getWebApp(linkedModel.getModelName(), linkedModel.getProfileName());
			if (linkedWebApp != null)
				type = getBaseActionType(linkedWebApp, actionName.substring(index + 1));
		}
		return type;
	}

	/** The class of a variable's object, or null when it has none or it cannot be loaded. */
	public static Class getVariableType(WebApp webApp, Variable variable)
	{
		return loadClass(variable.getObjectClassName());
	}

	/** The class that a method returns, or null for a primitive type, void or an unknown class. */
	public static Class getMethodReturnType(WebApp webApp, Method method)
	{
		return loadClass(method.getReturnType());
	}

	private static Class loadClass(String className)
	{
		if (className == null || className.length() == 0)
			return null;
		try
		{
			return new ServiceClassLoader().loadClass(className);
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}
}
