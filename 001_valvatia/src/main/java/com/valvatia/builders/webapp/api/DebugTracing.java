package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * This class provides a simple way to call the DebugTracingBuilder
 * Builder.
 */
public class DebugTracing extends BaseBuilderAPI {

    /**
     * Interface containing the static definitions as declared
     * by the "DebugTracingBuilder"
     * Builder. These values enable the compiler to catch errors
     * in the use of the builder inputs.
     */
    public interface BuilderStaticValues {
    	/**
    	 * The constructor passes this id to the base class. Changing the string changes which
    	 * builder definition these inputs are sent to.
    	 */
    	public static final String BuilderDefId = "com.valvatia.builders.webapp.DebugTracingBuilder";
    	public static final String Name = "Name";
    	public static final String AllActions = "AllActions";
    	public static final String Action = "Action";
    	public static final String LogRequestParameters = "LogRequestParameters";
    	public static final String AdditionalDebugOutput = "AdditionalDebugOutput";
    }
    
   	/**
	 * Obtains the Name input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the Name input.
	 */
	public String getName()  {
		// Returns null when Name was never set, because null is the fallback passed in.
		return this.builderInputs.getString("Name", null);
	}
	/**
	 * Sets the value of the Name input.
	 */
	public void setName(String value)  {
		setStringInput("Name", value); 
	}
	/**
	 * Obtains the AllActions input.
	 * A runtime expression that returns:
	 * A boolean value.
	 * @return  The contents of the AllActions input.
	 */
	public boolean getAllActions()  {
		// Defaults to false when unset, so all-actions tracing stays off unless it is set to true.
		return this.builderInputs.getBoolean("AllActions", false);
	}
	/**
	 * Sets the value of the AllActions input.
	 */
	public void setAllActions(boolean value)  {
		setBooleanInput("AllActions", value); 
	}
	/**
	 * Obtains the Action input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the Action input.
	 */
	public String getAction()  {
		return this.builderInputs.getString("Action", null);
	}
	/**
	 * Sets the value of the Action input.
	 */
	public void setAction(String value)  {
		setStringInput("Action", value); 
	}
	/**
	 * Obtains the LogRequestParameters input.
	 * A runtime expression that returns:
	 * A boolean value.
	 * @return  The contents of the LogRequestParameters input.
	 */
	public boolean getLogRequestParameters()  {
		// Request-parameter logging also defaults to false when the input is absent.
		return this.builderInputs.getBoolean("LogRequestParameters", false);
	}
	/**
	 * Sets the value of the LogRequestParameters input.
	 */
	public void setLogRequestParameters(boolean value)  {
		setBooleanInput("LogRequestParameters", value); 
	}
	/**
	 * Obtains the AdditionalDebugOutput input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the AdditionalDebugOutput input.
	 */
	public String getAdditionalDebugOutput()  {
		// The extra output is kept as a plain string input. null means it was never set.
		return this.builderInputs.getString("AdditionalDebugOutput", null);
	}
	/**
	 * Sets the value of the AdditionalDebugOutput input.
	 */
	public void setAdditionalDebugOutput(String value)  {
		setStringInput("AdditionalDebugOutput", value); 
	}

	/**
	 * Constructs a new DebugTracing for use with the DebugTracingBuilder
	 * Builder.
	 */
	public DebugTracing(BuilderCall parent, GenContext gc)  {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// The empty list means none of these inputs is declared required by this wrapper.
		this.setRequiredInputNames(new String[] {
		});
	}
}
