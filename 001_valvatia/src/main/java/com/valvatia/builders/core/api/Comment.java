package com.valvatia.builders.core.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder API that sets the Name and Comment inputs for the builder with ID
 * com.valvatia.builders.core.Comment.
 */
public class Comment extends BaseBuilderAPI {

    public String getName()
    {
        return builderInputs.getString("Name", null);
    }

    public void setName(String value)
    {
        setStringInput("Name", value);
    }

    public String getComment()
    {
        return builderInputs.getString("Comment", null);
    }

    public void setComment(String value)
    {
        setStringInput("Comment", value);
    }

	// required constructor
	public Comment(BuilderCall parent, GenContext gc) {
		super(parent, gc, BuilderStaticValues.BuilderDefId);

		// you can specify the names of the required inputs here.
		setRequiredInputNames(new String[] {
		});

	}

    public interface BuilderStaticValues {
        public static final String BuilderDefId = "com.valvatia.builders.core.Comment";
        public static final String Name = "Name";
        public static final String Comment = "Comment";
    }
}
