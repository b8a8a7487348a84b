package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * This class provides a simple way to call the ErrorHandlerBuilder
 * Builder.
 */
public class ErrorHandler extends BaseBuilderAPI {

    /**
     * Interface containing the static definitions as declared
     * by the "ErrorHandlerBuilder"
     * Builder. These values enable the compiler to catch errors
     * in the use of the builder inputs.
     */
    public interface BuilderStaticValues {
    	/**
    	 * The constructor passes this id to the base class, which ties these keys to the
    	 * ErrorHandlerBuilder definition.
    	 */
    	public static final String BuilderDefId = "com.valvatia.builders.webapp.ErrorHandlerBuilder";
    	public static final String Name = "Name";
    	public static final String WatchSpecificAction = "WatchSpecificAction";
    	/**
    	 * These choices are the strings "true" and "false", not booleans. This class has no
    	 * accessor for WatchSpecificAction.
    	 */
    	public static final String WSAVAL_true = "true";
    	public static final String WSAVAL_false = "false";
    	public static final String ErrorAction = "ErrorAction";
    	public static final String ActionName = "ActionName";
    	public static final String ClassName = "ClassName";
    }
    
   	/**
	 * Obtains the Name input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the Name input.
	 */
	public String getName()  {
		// null is the fallback, so an unset Name reads as null.
		return this.builderInputs.getString("Name", null);
	}
	/**
	 * Sets the value of the Name input.
	 */
	public void setName(String value)  {
		setStringInput("Name", value); 
	}
	/**
	 * Obtains the ErrorAction input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the ErrorAction input.
	 */
	public String getErrorAction()  {
		// ErrorAction and ActionName are separate keys. This getter returns null when ErrorAction
		// is unset.
		return this.builderInputs.getString("ErrorAction", null);
	}
	/**
	 * Sets the value of the ErrorAction input.
	 */
	public void setErrorAction(String value)  {
		setStringInput("ErrorAction", value); 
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
	 * Obtains the ClassName input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the ClassName input.
	 */
	public String getClassName()  {
		// The class is kept only as a name string. Nothing here loads or checks it.
		return this.builderInputs.getString("ClassName", null);
	}
	/**
	 * Sets the value of the ClassName input.
	 */
	public void setClassName(String value)  {
		setStringInput("ClassName", value); 
	}

	/**
	 * Constructs a new ErrorHandler for use with the ErrorHandlerBuilder
	 * Builder.
	 */
	public ErrorHandler(BuilderCall parent, GenContext gc)  {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// The empty list means none of these inputs is declared required by this wrapper.
		this.setRequiredInputNames(new String[] {
		});
	}
}
