package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * This class provides a simple way to call the EventHandlerBuilder
 * Builder.
 */
public class EventHandler extends BaseBuilderAPI {

    /**
     * Interface containing the static definitions as declared
     * by the "EventHandlerBuilder"
     * Builder. These values enable the compiler to catch errors
     * in the use of the builder inputs.
     */
    public interface BuilderStaticValues {
    	/**
    	 * The constructor passes this id to the base class. Every key below is read against the
    	 * EventHandlerBuilder definition.
    	 */
    	public static final String BuilderDefId = "com.valvatia.builders.webapp.EventHandlerBuilder";
    	public static final String Name = "Name";
    	public static final String EventName = "EventName";
    	public static final String UseInlineHandler = "UseInlineHandler";
    	/**
    	 * The choices for UseInlineHandler are the strings "true" and "false". The accessor below
    	 * reads and writes the same key as a boolean.
    	 */
    	public static final String UIHVAL_true = "true";
    	public static final String UIHVAL_false = "false";
    	public static final String ActionName = "ActionName";
    	public static final String Arguments = "Arguments";
    	public static final String ArgumentsVAL_Name = "Name";
    	public static final String ArgumentsVAL_Type = "Type";
    	/**
    	 * ReturnType is read and written as a string. The RTVAL_ constants are its listed choices,
    	 * and "void" is the only one with no value type.
    	 */
    	public static final String ReturnType = "ReturnType";
    	public static final String RTVAL_Object = "Object";
    	public static final String RTVAL_void = "void";
    	public static final String RTVAL_String = "String";
    	public static final String RTVAL_IXml = "IXml";
    	public static final String RTVAL_Boolean = "Boolean";
    	public static final String RTVAL_Byte = "Byte";
    	/**
    	 * This list spells the char choice "Char", while the EventDeclaration argument types use
    	 * "Character". The two lists cannot be swapped for one another.
    	 */
    	public static final String RTVAL_Char = "Char";
    	public static final String RTVAL_Double = "Double";
    	public static final String RTVAL_Float = "Float";
    	public static final String RTVAL_Integer = "Integer";
    	public static final String RTVAL_Long = "Long";
    	public static final String RTVAL_Short = "Short";
    	/**
    	 * _Warnings and Actions are keys in this interface. Only Actions has accessors in this
    	 * class.
    	 */
    	public static final String _Warnings = "_Warnings";
    	public static final String Actions = "Actions";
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
	 * Obtains the UseInlineHandler input.
	 * A runtime expression that returns:
	 * A boolean value.
	 * @return  The contents of the UseInlineHandler input.
	 */
	public boolean getUseInlineHandler()  {
		// An unset UseInlineHandler reads as false, the same as an explicit false.
		return this.builderInputs.getBoolean("UseInlineHandler", false);
	}
	/**
	 * Sets the value of the UseInlineHandler input.
	 */
	public void setUseInlineHandler(boolean value)  {
		setBooleanInput("UseInlineHandler", value); 
	}
	/**
	 * Obtains the ActionName input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the ActionName input.
	 */
	public String getActionName()  {
		return this.builderInputs.getString("ActionName", null);
	}
	/**
	 * Sets the value of the ActionName input.
	 */
	public void setActionName(String value)  {
		setStringInput("ActionName", value); 
	}
	/**
	 * Obtains the ReturnType input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value contained in InputEnum.
	 * @return  The contents of the ReturnType input.
	 */
	public String getReturnType()  {
		// Returns the stored string without checking it against the RTVAL_ choices. Returns null
		// when the input is unset.
		return this.builderInputs.getString("ReturnType", null);
	}
	/**
	 * Sets the value of the ReturnType input.
	 */
	public void setReturnType(String value)  {
		setStringInput("ReturnType", value); 
	}
	/**
	 * Obtains the Actions input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the Actions input.
	 */
	public IXml getActions()  {
		// Actions is held as XML and returns null when it was never set.
		return this.builderInputs.getXml("Actions", null);
	}

	/**
	 * Sets the value of the Actions input.
	 */
	public void setActions(IXml value)  {
		setXmlInput("Actions", value); 
	}

	/**
	 * Constructs a new EventHandler for use with the EventHandlerBuilder
	 * Builder.
	 */
	public EventHandler(BuilderCall parent, GenContext gc)  {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// The empty list means this wrapper declares no input as required, including EventName and
		// ActionName.
		this.setRequiredInputNames(new String[] {
		});
	}
}
