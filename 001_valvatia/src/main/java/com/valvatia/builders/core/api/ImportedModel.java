/*
 * Collects the Name and ModelName string inputs for a builder and hands them to the generation
 * context through the inherited invokeBuilder; getBuilderCall packages them as an XML builder call
 * instead.
 */
package com.valvatia.builders.core.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class ImportedModel extends BaseBuilderAPI {

    public String getName()
    {
        return builderInputs.getString("Name", null);
    }

    public void setName(String value)
    {
        setStringInput("Name", value);
    }

    public String getModelName()
    {
        return builderInputs.getString("ModelName", null);
    }

    public void setModelName(String value)
    {
        setStringInput("ModelName", value);
    }

	// required constructor
	public ImportedModel(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);

		// you can specify the names of the required inputs here.
		setRequiredInputNames(new String[] {
		});

	}

    public interface BuilderStaticValues {
        /**
         * The ID ends in ImportedModelBuilder rather than the class name, so calls are made under
         * that ID.
         */
        public static final String BuilderDefId = "com.valvatia.builders.core.ImportedModelBuilder";
        public static final String Name = "Name";
        public static final String ModelName = "ModelName";
    }
}
