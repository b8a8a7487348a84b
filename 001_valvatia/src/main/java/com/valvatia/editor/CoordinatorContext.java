package com.valvatia.editor;

import com.valvatia.builders.webapp.foundation.WebAppGenHandler;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputDefinition;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import com.valvatia.generation.GenerationManager;
import com.valvatia.generation.ProfileData;
import com.valvatia.generation.implementation.ProfileDataManager;
import com.valvatia.webapp.WebApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What a builder's coordinator works on while a builder call of a model is edited: the call's
 * input definitions, each bound to the call's inputs (so reading or setting a definition's value
 * reads or sets the input), and the WebApp that the model makes when it is regenerated at design
 * time.
 */
public class CoordinatorContext
{
	private List inputDefinitions = new ArrayList();
	private WebApp webApp;

	public CoordinatorContext(SourceModel sourceModel, BuilderCall builderCall)
	{
		for (Iterator i = builderCall.getBuilderDef().getInputDefinitons().iterator(); i.hasNext();) {
			BuilderInputDefinition def = (BuilderInputDefinition) i.next();
			inputDefinitions.add(def.makeDynamicCopy(builderCall.getBuilderInputs()));
		}
		ProfileData profileData = null;
		List profileSets = sourceModel.getProfileSetNames();
		if (profileSets != null && !profileSets.isEmpty())
			profileData = new ProfileDataManager().buildProfileDataSet(profileSets, (String) null, sourceModel.getModelID());
		webApp = WebAppGenHandler.getWebAppFromGenContainer(GenerationManager.generate(sourceModel, profileData, true));
	}

	/** The input definitions of the builder call, as DynamicBuilderInputDefinition. */
	public List getInputDefinitions()
	{
		return inputDefinitions;
	}

	/** The definition of the named input, or null when the builder has no such input. */
	public DynamicBuilderInputDefinition findInputDefinition(String name)
	{
		for (Iterator i = inputDefinitions.iterator(); i.hasNext();) {
			DynamicBuilderInputDefinition def = (DynamicBuilderInputDefinition) i.next();
			if (def.getName().equals(name))
				return def;
		}
		return null;
	}

	public WebApp getWebApp()
	{
		return webApp;
	}
}
