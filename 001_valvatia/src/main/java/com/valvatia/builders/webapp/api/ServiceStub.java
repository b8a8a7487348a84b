package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Service model builder ServiceStub.
 */
public class ServiceStub extends BaseBuilderAPI
{
	/**
	 * Builder Id constants
	 */
	public interface BuilderStaticValues
	{
		/**
		 * The identifier passed to the base class in the constructor. It must match the builder
		 * definition exactly.
		 */
		public static final String BuilderDefId = "com.valvatia.builders.webapp.ServiceStubBuilder";
		/**
		 * The type of service we want to create a stub for
		 */
		public static final String DataService = "DataService";
		/**
		 * The service model id for which we want to create a stub
		 */
		public static final String ServiceModelID = "ServiceModelID";
	}

	// interface methods
	public String getDataService()
	{
		// This returns null when the input has not been set.
		return builderInputs.getString(BuilderStaticValues.DataService, null);
	}

	public void setDataService(String value)
	{
		setStringInput(BuilderStaticValues.DataService, value);
	}

	public String getServiceModelID()
	{
		return builderInputs.getString(BuilderStaticValues.ServiceModelID, null);
	}

	public void setServiceModelID(String value)
	{
		setStringInput(BuilderStaticValues.ServiceModelID, value);
	}


	/**
	 * ServiceStub constructor.
	 *
	 * @param parentCall The parent BuilderCall of this builder
	 * @param context    The GenContext in which this builder is being called
	 */
	public ServiceStub(BuilderCall parentCall, GenContext context)
	{
		super(parentCall, context, BuilderStaticValues.BuilderDefId);
		// No input is declared required, so both getters can return null.
		setRequiredInputNames(new String[] {});
	}
}
