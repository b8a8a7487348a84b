package com.valvatia.builders;

import com.valvatia.generation.BuilderInputs;

/**
 *  An interface that all page element builder APIs must implement
 */
public interface PageElementBuilderAPI {

    /**
     * Invoke the genContext's invokeBuilder method to cause the builder.
     * Uses the builderID and inputs from this object.
     */
    public void invokeBuilder();

    /** Each page element builderAPI must support the "Name" input. */
    public String getName();

    /** Each page element builderAPI must support the "Name" input. */
    public void setName(String name);

    /** Each page element builderAPI must support the "PageLocation" input. */
    public Object getPageLocation();

    /** Each page element builderAPI must support the "PageLocation" input. */
    public void setPageLocation(Object pageLocation);

    /** Each page element builderAPI must support the "Value" input. */
    public String getValue();

    /** Each page element builderAPI must support the "Value" input. */
    public void setValue(String value);

    /** Gets the current inputs */
    public BuilderInputs getBuilderInputs();
}
