package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * This class provides a simple way to call the DataViewMapperBuilder
 * Builder.
 */
public class DataViewMapper extends BaseBuilderAPI {

    /**
     * Interface containing the static definitions as declared
     * by the "DataViewMapperBuilder"
     * Builder. These values enable the compiler to catch errors
     * in the use of the builder inputs.
     */
    public interface BuilderStaticValues {
    	/**
    	 * The constructor hands this id to the base class, which ties every key below to the
    	 * DataViewMapperBuilder definition.
    	 */
    	public static final String BuilderDefId = "com.valvatia.builders.webapp.DataViewMapperBuilder";
    	public static final String Name = "Name";
    	public static final String PageName = "PageName";
    	/**
    	 * DataVariable and NewDataVariable are separate keys. Setting one leaves the other
    	 * unchanged.
    	 */
    	public static final String DataVariable = "DataVariable";
    	public static final String NewDataVariable = "NewDataVariable";
    	public static final String IncludeSpan = "IncludeSpan";
    	public static final String IncludeInputs = "IncludeInputs";
    }
    
   	/**
	 * Obtains the Name input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the Name input.
	 */
	public String getName()  {
		// null is the fallback, so an unset Name comes back as null rather than an empty string.
		return this.builderInputs.getString("Name", null);
	}
	/**
	 * Sets the value of the Name input.
	 */
	public void setName(String value)  {
		setStringInput("Name", value); 
	}
	/**
	 * Obtains the PageName input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the PageName input.
	 */
	public String getPageName()  {
		return this.builderInputs.getString("PageName", null);
	}
	/**
	 * Sets the value of the PageName input.
	 */
	public void setPageName(String value)  {
		setStringInput("PageName", value); 
	}

	/**
	 * Obtains the DataVariable input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the DataVariable input.
	 */
	public String getDataVariable()  {
		return this.builderInputs.getString("DataVariable", null);
	}

	/**
	 * Sets the value of the DataVariable input.
	 */
	public void setDataVariable(String value)  {
		setStringInput("DataVariable", value); 
	}

	/**
	 * Obtains the NewDataVariable input.
	 * May be a constant or a runtime expression that returns:
	 * A constant value.
	 * @return  The contents of the NewDataVariable input.
	 */
	public String getNewDataVariable()  {
		return this.builderInputs.getString("NewDataVariable", null);
	}

	/**
	 * Sets the value of the NewDataVariable input.
	 */
	public void setNewDataVariable(String value)  {
		setStringInput("NewDataVariable", value); 
	}

	/**
	 * Obtains the IncludeSpan input.
	 * A runtime expression that returns:
	 * A boolean value.
	 * @return  The contents of the IncludeSpan input.
	 */
	public boolean getIncludeSpan()  {
		// An unset IncludeSpan reads as false, the same as an explicit false.
		return this.builderInputs.getBoolean("IncludeSpan", false);
	}

	/**
	 * Sets the value of the IncludeSpan input.
	 */
	public void setIncludeSpan(boolean value)  {
		setBooleanInput("IncludeSpan", value); 
	}

	/**
	 * Obtains the IncludeInputs input.
	 * A runtime expression that returns:
	 * A boolean value.
	 * @return  The contents of the IncludeInputs input.
	 */
	public boolean getIncludeInputs()  {
		// An unset IncludeInputs also reads as false. Both flags must be turned on one by one.
		return this.builderInputs.getBoolean("IncludeInputs", false);
	}

	/**
	 * Sets the value of the IncludeInputs input.
	 */
	public void setIncludeInputs(boolean value)  {
		setBooleanInput("IncludeInputs", value); 
	}

	/**
	 * Constructs a new DataViewMapper for use with the DataViewMapperBuilder
	 * Builder.
	 */
	public DataViewMapper(BuilderCall parent, GenContext gc)  {
		super(parent, gc, BuilderStaticValues.BuilderDefId);
		// No input is listed as required, so this array does not force PageName or DataVariable to
		// be set.
		this.setRequiredInputNames(new String[] {
		});
	}
}
