package com.valvatia.generation;

import java.util.Map;

/**
 * Represents a BuilderInput at a conceptual level. Provides access to the
 * input's name, prompt, help, type, required flag, and other values.
 */
public interface BuilderInputDefinition
{
    // Valid types of inputs.
    int TY_STRING       = 0x0000;
    /**
     * Type codes run from 0 to 3 and are compared with the value getType answers.
     */
    int TY_XML          = 0x0001;
    int TY_BOOLEAN      = 0x0002;
    int TY_OBJECT       = 0x0003;
    
    // Valid profile types.
    int PT_NONE         = 0x0000;
    /**
     * DynamicBuilderInputDefinition redeclares these three profile types with the same names and
     * values.
     */
    int PT_VALUE        = 0x0001;
    int PT_ELEMENTS     = 0x0002;
			
	public String getName();
	public String getPrompt();
	public String getHelpText();
	public int getType();
	public boolean isRequired();
	public boolean isVisible();
	public boolean isCallable();
	public boolean isDeprecated();
	public int getProfileType();

	/**
	 * Answer a copy of this instance as a DynamicInputDefinition.
	 * 
	 * The answered copy will also include the object value set in the <u>inputs</u> instance.
	 *
	 * @param  inputs  only applies the inputs value of the associated inputs
	 * @return an instance of the dynamic version of this input definition but with a value that applies to the inputs
	 */
	public DynamicBuilderInputDefinition makeDynamicCopy(BuilderInputs inputs);
	
	/**
	 * Answer any arguments specified for this input.
	 *
	 * @return the associated arguments for this input definition
	 */
	public Map getArguments();
}
