package com.valvatia.builders;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.generation.implementation.XmlBuilderCall;
import com.valvatia.generation.implementation.XmlBuilderInputs;
import com.valvatia.util.IXml;

/**
 *  This is the base class for builder APIs.
 */
public abstract class BaseBuilderAPI {

    protected BuilderInputs builderInputs;
    protected BuilderCall parentBuilderCall;
    protected GenContext genContext;
    protected String builderID;
    /**
     * Starts empty so the required-input check in invokeBuilder passes when a subclass never calls
     * setRequiredInputNames.
     */
    protected String requiredInputNames[] = new String[0];

    /**
     * @param bcall the parent builder call this is used from, if any.
     * @param gc The generation context the builder API will use.
     */
    protected BaseBuilderAPI(BuilderCall bcall, GenContext gc, String builderID) {
        parentBuilderCall = bcall;
        genContext = gc;
        this.builderID = builderID;
        // Without a context the inputs are kept in a standalone XmlBuilderInputs, so setters and
        // getBuilderCall still work, but invokeBuilder will not call a builder.
        if (genContext != null)
            builderInputs = genContext.makeBuilderInputs();
        else
            builderInputs = new XmlBuilderInputs(null);
    }

    /** Should be called in the constructor to set required input names for the builder */
    protected void setRequiredInputNames(String[] names) {
        // A null array is stored as an empty one, so invokeBuilder never loops over null.
        if (names == null) {
            requiredInputNames = new String[0];
        } else {
            requiredInputNames = names;
        }
    }

    // Input setting methods
    protected void setStringInput(String inputName, String value) {
        builderInputs.setString(inputName, value);
    }

    protected void setBooleanInput(String inputName, boolean value) {
        builderInputs.setBoolean(inputName, value);
    }

    protected void setXmlInput(String inputName, IXml value) {
        builderInputs.setXml(inputName, value);
    }

    protected void setObjectInput(String inputName, Object value) {
        // Strings go through setString so they are stored the same way as with setStringInput;
        // everything else, null included, goes through setObject.
        if ((value != null) && (value instanceof String)) {
            builderInputs.setString(inputName, (String) value);
        } else {
            builderInputs.setObject(inputName, value);
        }
    }

    /**
     * Invoke the genContext's invokeBuilder method to cause the builder.
     * Uses the builderID and inputs from this object.
     */
    public void invokeBuilder() {

        // see if we are missing any required inputs.
        for (int i = 0; i < requiredInputNames.length; i++) {
            // An input counts as missing when getObject returns null; the exception message is
            // just the missing input's name.
            if (builderInputs.getObject(requiredInputNames[i], null) == null) {
                throw new MissingRequiredBuilderInputException(this, requiredInputNames[i]);
            }
        }
        // Needs both a context and a parent call. Without either, the required-input check still
        // runs and can throw, but no builder is invoked.
        if ((genContext != null) && (parentBuilderCall != null)) {
            genContext.invokeBuilder(parentBuilderCall, builderID, builderInputs);
        }
    }

    /**
     * Gets the current builder inputs
     */
    public BuilderInputs getBuilderInputs() {
        return builderInputs;
    }

    /**
     * Sets the current builder inputs
     */
    public void setBuilderInputs(BuilderInputs builderInputs) {
        this.builderInputs = builderInputs;
    }

    /**
     * You can use this to get a BuilderCall object built up for the
     * builder based on the builder ID and the inputs set so far.
     * You do not need to use the builder call object to invoke the builder though; the
     * invokeBuilder method on the Builder API will do that.
     */
    public BuilderCall getBuilderCall() {
        // A new call object is built on each use from the current builderID and inputs, so later
        // input changes are not reflected in earlier results.
        return new XmlBuilderCall(builderID, builderInputs);
    }

    static class MissingRequiredBuilderInputException extends RuntimeException {
        private final BaseBuilderAPI builderAPI;

        public MissingRequiredBuilderInputException(BaseBuilderAPI builderAPI, String msg) {
            super(msg);
            this.builderAPI = builderAPI;
        }
    }

}
