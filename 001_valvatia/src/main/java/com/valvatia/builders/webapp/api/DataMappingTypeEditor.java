package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * This class provides a simple way to call the DataMappingTypeEditorBuilder
 * Builder.
 */
public class DataMappingTypeEditor extends BaseBuilderAPI {

    /**
     * Interface containing the static definitions as declared
     * by the "DataMappingTypeEditorBuilder"
     * Builder. These values enable the compiler to catch errors
     * in the use of the builder inputs.
     */
    public interface BuilderStaticValues {
    	/**
    	 * The constructor passes this id to the base class, so it decides which builder definition
    	 * this wrapper drives. Every key below belongs to that builder.
    	 */
    	public static final String BuilderDefId = "com.valvatia.builders.webapp.DataMappingTypeEditorBuilder";
    	/**
    	 * Each key constant must equal the literal used by its getter and setter. The accessors
    	 * repeat the string rather than use the constant, so a rename has to change both places.
    	 */
    	public static final String Name = "Name";
    	public static final String FieldMapperName = "FieldMapperName";
    	public static final String Field = "Field";
    	public static final String Required = "Required";
    	public static final String DefaultValue = "DefaultValue";
    	public static final String FormatterClass = "FormatterClass";
    	public static final String FormatExpression = "FormatExpression";
    	public static final String TranslateExpression = "TranslateExpression";
    	public static final String ValidateExpression = "ValidateExpression";
    }
    
	/**
	 * Obtains the Name input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the Name input.
	 */
	public String getName()  {
		// null is passed as the fallback, so a caller should be ready for null when Name was never
		// set.
		return this.builderInputs.getString("Name", null);
	}


	/**
	 * Sets the value of the Name input.
	 */
	public void setName(String value)  {
		setStringInput("Name", value); 
	}
	/**
	 * Obtains the FieldMapperName input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the FieldMapperName input.
	 */
	public String getFieldMapperName()  {
		return this.builderInputs.getString("FieldMapperName", null);
	}
	/**
	 * Sets the value of the FieldMapperName input.
	 */
	public void setFieldMapperName(String value)  {
		setStringInput("FieldMapperName", value); 
	}
	/**
	 * Obtains the Field input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the Field input.
	 */
	public String getField()  {
		return this.builderInputs.getString("Field", null);
	}

	/**
	 * Sets the value of the Field input.
	 */
	public void setField(String value)  {
		setStringInput("Field", value); 
	}

	/**
	 * Obtains the Required input.
	 * A runtime expression that returns:
	 * A boolean value.
	 * @return  The contents of the Required input.
	 */
	public boolean getRequired()  {
		// An unset Required input reads as false, so this getter cannot tell "never set" from "set
		// to false".
		return this.builderInputs.getBoolean("Required", false);
	}
	/**
	 * Sets the value of the Required input.
	 */
	public void setRequired(boolean value)  {
		setBooleanInput("Required", value); 
	}

	/**
	 * Obtains the DefaultValue input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the DefaultValue input.
	 */
	public String getDefaultValue()  {
		return this.builderInputs.getString("DefaultValue", null);
	}

	/**
	 * Sets the value of the DefaultValue input.
	 */
	public void setDefaultValue(String value)  {
		setStringInput("DefaultValue", value); 
	}
	/**
	 * Obtains the FormatterClass input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the FormatterClass input.
	 */
	public String getFormatterClass()  {
		// The formatter is held only as a class-name string. Nothing in this class loads it or
		// checks that it exists.
		return this.builderInputs.getString("FormatterClass", null);
	}

	/**
	 * Sets the value of the FormatterClass input.
	 */
	public void setFormatterClass(String value)  {
		setStringInput("FormatterClass", value); 
	}

	/**
	 * Obtains the FormatExpression input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the FormatExpression input.
	 */
	public String getFormatExpression()  {
		return this.builderInputs.getString("FormatExpression", null);
	}

	/**
	 * Sets the value of the FormatExpression input.
	 */
	public void setFormatExpression(String value)  {
		setStringInput("FormatExpression", value); 
	}
	/**
	 * Obtains the TranslateExpression input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the TranslateExpression input.
	 */
	public String getTranslateExpression()  {
		return this.builderInputs.getString("TranslateExpression", null);
	}

	/**
	 * Sets the value of the TranslateExpression input.
	 */
	public void setTranslateExpression(String value)  {
		setStringInput("TranslateExpression", value); 
	}
	/**
	 * Obtains the ValidateExpression input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the ValidateExpression input.
	 */
	public String getValidateExpression()  {
		return this.builderInputs.getString("ValidateExpression", null);
	}

	/**
	 * Sets the value of the ValidateExpression input.
	 */
	public void setValidateExpression(String value)  {
		setStringInput("ValidateExpression", value); 
	}

	/**
	 * Constructs a new DataMappingTypeEditor for use with the DataMappingTypeEditorBuilder
	 * Builder.
	 */
	public DataMappingTypeEditor(BuilderCall parent, GenContext gc)  {
		// Java requires the base constructor to run first. The required-name list can only be set
		// once the base object holds the builder id.
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// The list is empty, so this wrapper declares no input as required, not even Name.
		this.setRequiredInputNames(new String[] {
		});
	}
}
