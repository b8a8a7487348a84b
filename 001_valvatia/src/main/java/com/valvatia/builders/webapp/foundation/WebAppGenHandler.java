/*
 * Generation handler that creates or reuses a single WebApp object for the gen container, runs
 * each builder call through the builder class it names, and, after design-time generation ends,
 * copies builder call messages into WebApp properties. The WebApp is stored under the container
 * root as a child domain object with type and name "WebApp". A handler initialized later on the
 * same container therefore finds that object and reuses it. initialize must run before
 * doBuilderCall or phaseComplete, because they read the context, webApp and webAppGenElement
 * fields it sets.
 */
package com.valvatia.builders.webapp.foundation;

import com.valvatia.factory.model.SourceModel;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderDef;
import com.valvatia.generation.GenContainer;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.GenElement;
import com.valvatia.generation.GenHandler;
import com.valvatia.generation.GenerationSource;
import com.valvatia.generation.ModelGenerateException;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.RegenSettings;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.RegenSettingsImpl;
import com.valvatia.webapp.structures.WebAppImpl;
import com.valvatia.webapp.structures.WebAppImplDesignTime;
import com.valvatia.webapp.util.WebAppGeneratedMethodUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WebAppGenHandler implements GenHandler {

	/**
	 * Set by initialize. webAppGenElement stays null at runtime when the WebApp already existed.
	 */
	protected GenContext context;
	protected GenElement webAppGenElement;
	protected WebAppImpl webApp;

	public static final String WEBAPP = "WebApp";

	public static final String BUILDER_CLASS_STRING = "BuilderClassName"; //$NON-NLS-1$

	public void initialize(GenContext genContext, GenContainer genContainer, BuilderCall builderCall) {
		context = genContext;
		GenElement rootElement = genContainer.getRoot();
		// Null for the first handler on this container, which then creates and registers the
		// WebApp itself.
		webApp = (WebAppImpl) getWebAppFromGenContainer(genContainer);
		if (webApp == null) {
			GenerationSource sourceModel = genContext.getSourceModel();
			RegenSettingsImpl regenSettings = new RegenSettingsImpl(sourceModel.getModelID(), genContext.getProfileData(), genContext);
			if ( genContext.isDesignTime())
			{
				WebAppImplDesignTime webAppDT = getDesignTimeWebApp(regenSettings);
				// The design-time WebApp keeps its gen element so that page control elements can
				// later be added beneath it.
				webAppGenElement = rootElement.addChildDomainObject(WEBAPP, WEBAPP, builderCall.getBuilderCallID(),
					webAppDT);
				webAppDT.setGenElement(webAppGenElement);
				webApp = webAppDT;
			}
			else
			{
				webApp = getWebApp(regenSettings);
				SourceModel sm = (SourceModel) sourceModel;
				// Runtime only: copies containment and role names from the source model. Roles are
				// stored as a String array, and only when the list is non-empty.
				if (sm.isContained())
					webApp.putProperty("Contained", "true");
				List rolesList = sm.getRoles();
				if (rolesList.size() != 0)
					webApp.putProperty("Roles", rolesList.toArray(new String[rolesList.size()]));
				webAppGenElement = rootElement.addChildDomainObject(WEBAPP, WEBAPP, builderCall.getBuilderCallID(),
					webApp);
			}
		} else {
			// An existing WebApp only needs its gen element looked up at design time.
			if (context.isDesignTime())
				webAppGenElement = getWebAppGenElement(genContainer);
		}
	}

	public static WebApp getWebApp(GenContext context) {
		GenContainer genContainer = context.getGenContainer();
		return getWebAppFromGenContainer(genContainer);
	}

	public static WebApp getWebAppFromGenContainer(GenContainer genContainer) {
		GenElement rootElement = genContainer.getRoot();
		return (WebApp) rootElement.getChildDomainObject(WEBAPP, WEBAPP);
	}

	public static GenElement getWebAppGenElement(GenContainer genContainer) {
		return genContainer.getRoot().getChildElement(WEBAPP, WEBAPP);
	}

	public void phaseComplete(String phaseName, boolean isLastPhase)
	{
		// Runs once, after the last phase, and only at design time.
		if (isLastPhase && context.isDesignTime()) {
			WebAppGeneratedMethodUtils.processGeneratedMethods(context, this, webApp);
			saveBuilderCallErrorsToWebApp();
		}
	}

	private void saveBuilderCallErrorsToWebApp()
	{
		GenerationSource sourceModel = context.getSourceModel();
		Iterator i = sourceModel.getBuilderCalls();
		ArrayList errors = new ArrayList();
		ArrayList warnings = new ArrayList();

		// Collects the level 1 (error) and level 2 (warning) message of each builder call,
		// skipping null or empty ones.
		while ( i.hasNext() )
		{
			BuilderCall bc = (BuilderCall)i.next();

			// message level 1 is an error, 2 a warning
			String msg = bc.getMessage(1);
			if (msg != null && msg.length() > 0)
				errors.add(msg);

			msg = bc.getMessage(2);
			if (msg != null && msg.length() > 0)
				warnings.add(msg);
		}
		// Each property is set only when at least one message was found, so a missing property
		// means there were none.
		if (errors.size() > 0)
			webApp.putProperty("valvatia.GenerationErrors", errors);
		if (warnings.size() > 0)
			webApp.putProperty("valvatia.GenerationWarnings", warnings);
	}

	public void doBuilderCall(BuilderCall builderCall) {
		// Records the current builder call on the WebApp before the builder runs.
		webApp.setBuilderCall(builderCall);
		Object bldrObj = builderCall.getClassInstance(BUILDER_CLASS_STRING);
		// Both failure cases below raise ModelGenerateException with the configured class name
		// filled into a localized message.
		if (bldrObj == null) {
			BuilderDef builderDef = builderCall.getBuilderDef();
			String className = builderDef.getBuilderDataString(BUILDER_CLASS_STRING);
			String fmt = Messages.getString("WebAppGenHandler.class_lookup_failed");  //$NON-NLS-1$
			String s = StringUtil.printf(fmt, className);
			throw new ModelGenerateException(s);
		}
		if (!(bldrObj instanceof com.valvatia.builders.webapp.foundation.WebAppBuilder))
		{
			BuilderDef builderDef = builderCall.getBuilderDef();
			String className = builderDef.getBuilderDataString(BUILDER_CLASS_STRING);
			String fmt = Messages.getString("WebAppGenHandler.not_webapp_builder");  //$NON-NLS-1$
			String s = StringUtil.printf(fmt, className);
			throw new ModelGenerateException(s);
		}

		WebAppBuilder builder = (WebAppBuilder) bldrObj;

		if (builder == null)
		{
			BuilderDef builderDef = builderCall.getBuilderDef();
			String className = builderDef.getBuilderDataString(BUILDER_CLASS_STRING);
			String fmt = Messages.getString("WebAppGenHandler.instantiation_failure");  //$NON-NLS-1$
			String s = StringUtil.printf(fmt, className);
			throw new ModelGenerateException(s);
		}

		// The builder receives this handler's shared context and WebApp together with the call's
		// own inputs.
		builder.doBuilderCall(context, webApp, builderCall, builderCall.getBuilderInputs());
	}

	/**
	 * Factory hooks that subclasses can override to supply other WebApp implementations built from
	 * the same regeneration settings.
	 */
	protected WebAppImplDesignTime getDesignTimeWebApp(RegenSettings regenSettings) {
		return new WebAppImplDesignTime(regenSettings);
	}

	protected WebAppImpl getWebApp(RegenSettings regenSettings) {
		return new WebAppImpl(regenSettings);
	}

}
