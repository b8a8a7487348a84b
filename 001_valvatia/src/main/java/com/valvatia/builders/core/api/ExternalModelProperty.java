/*
 * Collects the Name, PropertyName and PropertyValue string inputs for the ExternalModelProperty
 * builder and passes them, under its builder ID, to the generation context through the inherited
 * invokeBuilder.
 */
package com.valvatia.builders.core.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder API for the builder with ID com.valvatia.builders.core.ExternalModelProperty. Each
 * input is stored as a string.
 */
public class ExternalModelProperty extends BaseBuilderAPI {

    public String getName()
    {
        return builderInputs.getString("Name", null);
    }

    public void setName(String value)
    {
        setStringInput("Name", value);
    }

    public String getPropertyName()
    {
        return builderInputs.getString("PropertyName", null);
    }

    public void setPropertyName(String value)
    {
        setStringInput("PropertyName", value);
    }

    public String getPropertyValue()
    {
        return builderInputs.getString("PropertyValue", null);
    }

    public void setPropertyValue(String value)
    {
        setStringInput("PropertyValue", value);
    }

	// required constructor
	public ExternalModelProperty(BuilderCall parent, GenContext gc) {
		// No inputs are required, so invokeBuilder never rejects a call here; it reaches the
		// generation context only when both parent and context are non-null.
		super(parent, gc, BuilderStaticValues.BuilderDefId);

		// you can specify the names of the required inputs here.
		setRequiredInputNames(new String[] {
		});

	}

    /**
     * These input names must match the string keys used by the getters and setters above.
     */
    public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.core.ExternalModelProperty";
        public static final String Name = "Name";
        public static final String PropertyName = "PropertyName";
        public static final String PropertyValue = "PropertyValue";
    }
}
