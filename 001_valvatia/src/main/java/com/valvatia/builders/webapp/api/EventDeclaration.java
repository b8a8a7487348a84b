package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * This class provides a simple way to call the EventDeclarationBuilder
 * Builder.
 */
public class EventDeclaration extends BaseBuilderAPI {

    /**
     * Interface containing the static definitions as declared
     * by the "EventDeclarationBuilder"
     * Builder. These values enable the compiler to catch errors
     * in the use of the builder inputs.
     */
    public interface BuilderStaticValues {
    	/**
    	 * This id goes to the base constructor and selects the EventDeclarationBuilder definition
    	 * that these keys belong to.
    	 */
    	public static final String BuilderDefId = "com.valvatia.builders.webapp.EventDeclarationBuilder";
    	public static final String Name = "Name";
    	public static final String EventName = "EventName";
    	/**
    	 * Arguments is an XML input. The ArgumentsVAL_ constants hold the "Name" and "Type"
    	 * strings used with it, plus the listed type choices.
    	 */
    	public static final String Arguments = "Arguments";
    	public static final String ArgumentsVAL_Name = "Name";
    	public static final String ArgumentsVAL_Type = "Type";
    	/**
    	 * The type choices are wrapper type names, not primitives. For example, an integer
    	 * argument uses "Integer", not "int", and a char uses "Character".
    	 */
    	public static final String ArgumentsVAL_Type_String = "String";
    	public static final String ArgumentsVAL_Type_IXml = "IXml";
    	public static final String ArgumentsVAL_Type_Object = "Object";
    	public static final String ArgumentsVAL_Type_Boolean = "Boolean";
    	public static final String ArgumentsVAL_Type_Byte = "Byte";
    	public static final String ArgumentsVAL_Type_Character = "Character";
    	public static final String ArgumentsVAL_Type_Double = "Double";
    	public static final String ArgumentsVAL_Type_Float = "Float";
    	public static final String ArgumentsVAL_Type_Integer = "Integer";
    	public static final String ArgumentsVAL_Type_Long = "Long";
    	public static final String ArgumentsVAL_Type_Short = "Short";
    	public static final String CreateFireMethods = "CreateFireMethods";
    }
    
   	/**
	 * Obtains the Name input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the Name input.
	 */
	public String getName()  {
		return this.builderInputs.getString("Name", null);
	}
	/**
	 * Sets the value of the Name input.
	 */
	public void setName(String value)  {
		setStringInput("Name", value); 
	}
	/**
	 * Obtains the EventName input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the EventName input.
	 */
	public String getEventName()  {
		return this.builderInputs.getString("EventName", null);
	}
	/**
	 * Sets the value of the EventName input.
	 */
	public void setEventName(String value)  {
		setStringInput("EventName", value); 
	}
	/**
	 * Obtains the Arguments input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the Arguments input.
	 */
	public IXml getArguments()  {
		// Read as XML with a null fallback, so an event with no arguments set returns null rather
		// than an empty document.
		return this.builderInputs.getXml("Arguments", null);
	}

	/**
	 * Sets the value of the Arguments input.
	 */
	public void setArguments(IXml value)  {
		// Arguments is written with setXmlInput to match the getXml read.
		setXmlInput("Arguments", value); 
	}

	/**
	 * Obtains the CreateFireMethods input.
	 * A runtime expression that returns:
	 * A boolean value.
	 * @return  The contents of the CreateFireMethods input.
	 */
	public boolean getCreateFireMethods()  {
		// An unset CreateFireMethods reads as false, the same as an explicit false.
		return this.builderInputs.getBoolean("CreateFireMethods", false);
	}
	/**
	 * Sets the value of the CreateFireMethods input.
	 */
	public void setCreateFireMethods(boolean value)  {
		setBooleanInput("CreateFireMethods", value); 
	}

	/**
	 * Constructs a new EventDeclaration for use with the EventDeclarationBuilder
	 * Builder.
	 */
	public EventDeclaration(BuilderCall parent, GenContext gc)  {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// No input is declared required, so EventName is not enforced by this list.
		this.setRequiredInputNames(new String[] {
		});
	}
}
