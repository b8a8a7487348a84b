package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Service Test builder ServiceTest.
 */
public class ServiceTest extends BaseBuilderAPI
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
		public static final String BuilderDefId = "com.valvatia.builders.webapp.ServiceTestBuilder";
		/**
		 * Name of the generated tests
		 */
		public static final String Name = "Name";
		/**
		 * The name of the service to test
		 */
		public static final String ServiceName = "ServiceName";
		/**
		 * When false, the tests are called from a parent test
		 */
		public static final String CreateMain = "CreateMain";
		/**
		 * The service model to use for running the test
		 */
		public static final String ProviderModel = "ProviderModel";
		/**
		 * When false, only the operations used in the model are generated
		 */
		public static final String UseAllOperations = "UseAllOperations";
		/**
		 * When false, the tests program the DataStub with the 'correct' inputs
		 */
		public static final String OverrideInputs = "OverrideInputs";
		/**
		 * The name of the selected service operation
		 */
		public static final String OperationName = "OperationName";
		/**
		 * Description of the selected service operation
		 */
		public static final String OperationDescription = "OperationDescription";
		/**
		 * This input holds XML rather than a string. It is read through getXml and written through
		 * setXmlInput.
		 */
		public static final String OperationInputs = "OperationInputs";
		/**
		 * This is the named value given for the OperationInputs input.
		 */
		public static final String OperationInputsVAL_Operation = "Operation";
		/**
		 * Contains a fully populated serialized staticData tag with one tag for each input
		 */
		public static final String OverridenInputsData = "OverridenInputsData";
		/**
		 * When true, the generated operation tests have Javadoc comments in them
		 */
		public static final String IncludeDocumentation = "IncludeDocumentation";
	}

	// interface methods
	public String getName()
	{
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}

	public void setName(String value)
	{
		setStringInput(BuilderStaticValues.Name, value);
	}

	public String getServiceName()
	{
		return builderInputs.getString(BuilderStaticValues.ServiceName, null);
	}

	public void setServiceName(String value)
	{
		setStringInput(BuilderStaticValues.ServiceName, value);
	}

	public boolean getCreateMain()
	{
		// An unset input reads as false. By the CreateMain description, that means the tests are
		// called from a parent test.
		return builderInputs.getBoolean(BuilderStaticValues.CreateMain, false);
	}

	public void setCreateMain(boolean value)
	{
		setBooleanInput(BuilderStaticValues.CreateMain, value);
	}

	public boolean getUseAllOperations()
	{
		// An unset input reads as false, so only the operations used in the model are generated.
		return builderInputs.getBoolean(BuilderStaticValues.UseAllOperations, false);
	}

	public void setUseAllOperations(boolean value)
	{
		setBooleanInput(BuilderStaticValues.UseAllOperations, value);
	}

	public boolean getOverrideInputs()
	{
		// An unset input reads as false, so the tests program the DataStub with the 'correct'
		// inputs.
		return builderInputs.getBoolean(BuilderStaticValues.OverrideInputs, false);
	}

	public void setOverrideInputs(boolean value)
	{
		setBooleanInput(BuilderStaticValues.OverrideInputs, value);
	}

	public String getOperationName()
	{
		return builderInputs.getString(BuilderStaticValues.OperationName, null);
	}

	public void setOperationName(String value)
	{
		setStringInput(BuilderStaticValues.OperationName, value);
	}

	public IXml getOperationInputs()
	{
		// This returns null when no XML has been set.
		return builderInputs.getXml(BuilderStaticValues.OperationInputs, null);
	}

	public void setOperationInputs(IXml value)
	{
		setXmlInput(BuilderStaticValues.OperationInputs, value);
	}

	public String getOverridenInputsData()
	{
		// The serialized staticData tag is kept as a plain string, and this class does not parse
		// it.
		return builderInputs.getString(BuilderStaticValues.OverridenInputsData, null);
	}

	public void setOverridenInputsData(String value)
	{
		setStringInput(BuilderStaticValues.OverridenInputsData, value);
	}

	public boolean getIncludeDocumentation()
	{
		// An unset input reads as false, so the generated operation tests carry no Javadoc
		// comments.
		return builderInputs.getBoolean(BuilderStaticValues.IncludeDocumentation, false);
	}

	public void setIncludeDocumentation(boolean value)
	{
		setBooleanInput(BuilderStaticValues.IncludeDocumentation, value);
	}


	/**
	 * ServiceTest constructor.
	 *
	 * @param parentCall The parent BuilderCall of this builder
	 * @param context    The GenContext in which this builder is being called
	 */
	public ServiceTest(BuilderCall parentCall, GenContext context)
	{
		super(parentCall, context, BuilderStaticValues.BuilderDefId);
		// No input is declared required. String and XML getters may return null, and boolean
		// getters may return false.
		setRequiredInputNames(new String[] {});
	}
}
