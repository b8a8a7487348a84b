package com.valvatia.builders.core.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Builder API for the builder with ID com.valvatia.builders.core.FileDependency. Its only data
 * input is XML.
 */
public class FileDependency extends BaseBuilderAPI {

    public String getName()
    {
        return builderInputs.getString("Name", null);
    }

    public void setName(String value)
    {
        setStringInput("Name", value);
    }

    public IXml getFileDependencies()
    {
        return builderInputs.getXml("FileDependencies", null);
    }

    /**
     * The XML value is stored as given, with no conversion.
     */
    public void setFileDependencies(IXml value)
    {
        setXmlInput("FileDependencies", value);
    }

	// required constructor
	public FileDependency(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);

		// you can specify the names of the required inputs here.
		setRequiredInputNames(new String[] {
		});

	}

    public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.core.FileDependency";
        public static final String Name = "Name";
        public static final String FileDependencies = "FileDependencies";
    }
}
