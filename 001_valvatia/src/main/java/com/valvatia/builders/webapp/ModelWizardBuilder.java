/*
 * Runs the model generator on a named model and target model, handing it every builder input whose
 * value is non-null as a map. Any Throwable raised while copying inputs or generating is printed
 * and added to the builder call as an error message instead of propagating.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.factory.model.ModelGenerator;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Generation Builder that runs the model generator on a model, passing it this builder's inputs.</p>
 *
 */
public class ModelWizardBuilder implements WebAppBuilder 
{
	/**
	 * Input names read by doBuilderCall; only ModelName and TargetModel are passed to the
	 * generator by name.
	 */
	public interface Constants
	{
	    String Name               = "Name";
		String ModelName          = "ModelName";
		String TargetModel        = "TargetModel";
		String SetProfiledInputValues = "SetProfiledInputValues";
		String ResetInputsFromProfile = "ResetInputsFromProfile";
	}

	
	/* (non-Javadoc)
	 * @see com.valvatia.builders.webapp.foundation.WebAppBuilder#doBuilderCall(com.valvatia.generation.GenContext, com.valvatia.webapp.WebApp, com.valvatia.generation.BuilderCall, com.valvatia.generation.BuilderInputs)
	 */
	public void doBuilderCall( GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs )
	{
		builderInputs.getString(Constants.Name, null);
		String modelName = builderInputs.getString(Constants.ModelName, null);
		String targetModel = builderInputs.getString(Constants.TargetModel, null);
		builderInputs.getBoolean(Constants.SetProfiledInputValues, false);
		builderInputs.getString(Constants.ResetInputsFromProfile, null);
		try
		{
			Map inputs = createInputData(builderInputs);
			ModelGenerator mg = new ModelGenerator();
			mg.processModel(modelName, targetModel, inputs, null, null);
		} catch ( Throwable t ) {
			t.printStackTrace();
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, t.toString());
		}
	}
	
	/**
	 * Skips null values, since a Hashtable throws on a null value.
	 */
	private Map createInputData( BuilderInputs inputs )
	{
		Map data = new Hashtable();
		for(Iterator iter = inputs.getIterator(); iter.hasNext();)
		{
			String inputName = (String)iter.next();
			Object value = inputs.getObject(inputName, null);
			if(value != null)
				data.put(inputName, value);
		}
		return data;
	}
}
