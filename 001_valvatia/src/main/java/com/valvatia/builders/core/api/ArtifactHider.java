package com.valvatia.builders.core.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder API for the builder with ID com.valvatia.builders.core.ArtifactHider. Each list input
 * is stored as a string when given a String and as an object otherwise.
 */
public class ArtifactHider extends BaseBuilderAPI {

    public String getName()
    {
        return builderInputs.getString("Name", null);
    }

    public void setName(String value)
    {
        setStringInput("Name", value);
    }

    public Object getDoNotHideList()
    {
        return builderInputs.getObject("DoNotHideList", null);
    }

    public void setDoNotHideList(Object value)
    {
        setObjectInput("DoNotHideList", value);
    }

    public Object getDoNotHideStartsWithList()
    {
        return builderInputs.getObject("DoNotHideStartsWithList", null);
    }

    public void setDoNotHideStartsWithList(Object value)
    {
        setObjectInput("DoNotHideStartsWithList", value);
    }

    public Object getDoNotHideTypeList()
    {
        return builderInputs.getObject("DoNotHideTypeList", null);
    }

    public void setDoNotHideTypeList(Object value)
    {
        setObjectInput("DoNotHideTypeList", value);
    }

	// required constructor
	public ArtifactHider(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);

		// you can specify the names of the required inputs here.
		setRequiredInputNames(new String[] {
		});

	}

    public interface BuilderStaticValues {
        /**
         * invokeBuilder passes this exact ID, and the other constants are the input keys used by
         * the accessors above.
         */
        public static final String BuilderDefId = "com.valvatia.builders.core.ArtifactHider";
        public static final String Name = "Name";
        public static final String DoNotHideList = "DoNotHideList";
        public static final String DoNotHideStartsWithList = "DoNotHideStartsWithList";
        public static final String DoNotHideTypeList = "DoNotHideTypeList";
    }
}
