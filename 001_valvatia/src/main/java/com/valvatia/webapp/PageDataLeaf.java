package com.valvatia.webapp;

import com.valvatia.generation.BuilderInputs;
import com.valvatia.util.IXml;

/**
 * <b>PageDataLeaf.java</b>
 *
 * This class represents a PageData node that can not have any children. It represents one piece of
 * data that will get displayed or modified by the user.
 */
public interface PageDataLeaf extends DataDefinitionLeaf, PageDataElement {

    /**
     * Unknown IOT types should be error types.
     */
    public static final int IOT_UNKNOWN = -1;

    /**
     * Infer the type form the associated model object.
     */
    public static final int IOT_INFER = 0;

    /**
     * An input/output data type that is strictly for display
     */
    public static final int IOT_DISPLAY = 1;

    /**
     * A controlled input type. All parts of the control will be generated based on specification
     */
    public static final int IOT_INPUT = 2;

    /**
     * A partially controlled input type. Only certain parts of the control will be generated based on
     * the specification
     */
    public static final int IOT_PARTIALLY_MANAGED_INPUT = 3;

    /**
     * Returns the input/output type of this PageData object, one of the IOT_ constants.
     */
    public int getInputOutputType();

    /**
     * Sets the input/output type of this PageData object, one of the IOT_ constants.
     */
    public void setInputOutputType(int t);

    /**
     * Sets the control for this PageData leaf. The first argument is the control name, the
     * second argument is a BuilderInputs object created from the desired control settings.
     */
    public void setControl(String controlName, BuilderInputs bi);

    /**
     * Returns a control type.
     */
    public String getControlType();

    /**
     * Returns a BuilderInputs object for the input control for this page data leaf
     * For controlled input types return the control builder inputs.
     * Other types may return null.
     */
    public BuilderInputs getControlBuilderInputs();

    /**
     * Sets a generic control type, whether for input type or output type. Must be a valid UI control
     * type. Can be a custom control. setControl will generally be called before this.
     */
    public void setControlType(String type);

    /**
     * Gets the node containing required prompt information. If a control is required for this PageData
     * object, this node will contain a default message telling the user that the input is required.
     */
    public IXml getRequiredPromptNode();

    /**
     * Sets the node returned by getRequiredPromptNode. When a control is required for this leaf,
     * that node carries the default message telling the user that input is required.
     */
    public void setRequiredPromptNode(IXml node);

    /**
     * Gets the node containing information used to display error data. This node must be a valid UI
     * control type in order to display error messages.
     */
    public IXml getValidateErrorNode();

    /**
     * Sets the node used to show validation errors for this leaf. The getter's contract requires
     * it to be a valid UI control type, or error messages cannot be displayed.
     */
    public void setValidateErrorNode(IXml node);

    /**
     * Adds modifier builders to pagedata elements.
     */
    public void addModifierBuilder(IXml modifierBuilder);

}
