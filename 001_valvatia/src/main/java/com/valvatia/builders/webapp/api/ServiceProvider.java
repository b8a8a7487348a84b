package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Service model builder ServiceProvider.
 */
public class ServiceProvider extends BaseBuilderAPI
{
	/**
	 * Builder Id constants
	 */
	public interface BuilderStaticValues
	{
		/**
		 * The identifier passed to the base class in the constructor. It binds these inputs to
		 * that builder definition, so it must match the definition exactly.
		 */
		public static final String BuilderDefId = "com.valvatia.builders.webapp.ServiceProviderBuilder";
		/**
		 * The friendly name to use for the service provider in the builder dropdown lists
		 */
		public static final String Name = "Name";
		/**
		 * Whether the method is already defined or we want to generate a new one
		 */
		public static final String MethodChoice = "MethodChoice";
		/**
		 * These are the allowed values of MethodChoice. The getter returns the raw string, so
		 * callers compare it against these constants. An unset input reads as null and matches
		 * neither value.
		 */
		public static final String MCVAL_UseExisting = "UseExisting";
		public static final String MCVAL_CreateNew = "CreateNew";
		/**
		 * The override signature for the method
		 */
		public static final String MethodSignature = "MethodSignature";
		/**
		 * This is the input key that getAutoExposedMethodName and setAutoExposedMethodName read
		 * and write. The string value, not the constant name, is the stored key.
		 */
		public static final String AutoExposedMethodName = "AutoExposedMethodName";
		/**
		 * The name for the service provider method
		 */
		public static final String AutoMethodName = "AutoMethodName";
		/**
		 * Whether the method must accept a single argument object or no arguments at all
		 */
		public static final String AutoArgChoice = "AutoArgChoice";
		/**
		 * These are the allowed values of AutoArgChoice. An unset input reads as null and matches
		 * neither value.
		 */
		public static final String AACVAL_OneArg = "OneArg";
		public static final String AACVAL_NoArgs = "NoArgs";
		/**
		 * The name of a variable to use for service input
		 */
		public static final String AutoArgVariableName = "AutoArgVariableName";
		/**
		 * The type of argument accepted by the service provider
		 */
		public static final String AutoArgType = "AutoArgType";
		/**
		 * The name of the argument accepted by the service provider
		 */
		public static final String AutoArgName = "AutoArgName";
		/**
		 * Description of the argument accepted by the service provider
		 */
		public static final String AutoArgDescription = "AutoArgDescription";
		/**
		 * What the service provider should return
		 */
		public static final String AutoReplyChoice = "AutoReplyChoice";
		/**
		 * These are the allowed values of AutoReplyChoice. An unset input reads as null and
		 * matches none of the three.
		 */
		public static final String ARCVAL_UseVariable = "UseVariable";
		public static final String ARCVAL_ReturnValue = "ReturnValue";
		public static final String ARCVAL_NoReply = "NoReply";
		/**
		 * The type of reply from the service provider method
		 */
		public static final String AutoReplyType = "AutoReplyType";
		/**
		 * The name of the source variable to return from the service provider method
		 */
		public static final String AutoReplyVariableName = "AutoReplyVariableName";
		/**
		 * Description of the reply from the service provider
		 */
		public static final String AutoReplyDescription = "AutoReplyDescription";
	}

	// interface methods
	public String getName()
	{
		// An unset input comes back as null, not as an empty string. Every string getter in this
		// class behaves the same way.
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}

	/**
	 * This class does no check of its own that the value is one of the allowed constants above. It
	 * hands the value straight to the base class.
	 */
	public void setName(String value)
	{
		setStringInput(BuilderStaticValues.Name, value);
	}

	public String getMethodChoice()
	{
		return builderInputs.getString(BuilderStaticValues.MethodChoice, null);
	}

	public void setMethodChoice(String value)
	{
		setStringInput(BuilderStaticValues.MethodChoice, value);
	}

	public String getMethodSignature()
	{
		return builderInputs.getString(BuilderStaticValues.MethodSignature, null);
	}

	public void setMethodSignature(String value)
	{
		setStringInput(BuilderStaticValues.MethodSignature, value);
	}

	public String getAutoExposedMethodName()
	{
		return builderInputs.getString(BuilderStaticValues.AutoExposedMethodName, null);
	}

	public void setAutoExposedMethodName(String value)
	{
		setStringInput(BuilderStaticValues.AutoExposedMethodName, value);
	}

	public String getAutoMethodName()
	{
		return builderInputs.getString(BuilderStaticValues.AutoMethodName, null);
	}

	public void setAutoMethodName(String value)
	{
		setStringInput(BuilderStaticValues.AutoMethodName, value);
	}

	public String getAutoArgChoice()
	{
		return builderInputs.getString(BuilderStaticValues.AutoArgChoice, null);
	}

	public void setAutoArgChoice(String value)
	{
		setStringInput(BuilderStaticValues.AutoArgChoice, value);
	}

	public String getAutoArgVariableName()
	{
		return builderInputs.getString(BuilderStaticValues.AutoArgVariableName, null);
	}

	public void setAutoArgVariableName(String value)
	{
		setStringInput(BuilderStaticValues.AutoArgVariableName, value);
	}

	public String getAutoArgName()
	{
		return builderInputs.getString(BuilderStaticValues.AutoArgName, null);
	}

	public void setAutoArgName(String value)
	{
		setStringInput(BuilderStaticValues.AutoArgName, value);
	}

	public String getAutoArgDescription()
	{
		return builderInputs.getString(BuilderStaticValues.AutoArgDescription, null);
	}

	public void setAutoArgDescription(String value)
	{
		setStringInput(BuilderStaticValues.AutoArgDescription, value);
	}

	public String getAutoReplyChoice()
	{
		return builderInputs.getString(BuilderStaticValues.AutoReplyChoice, null);
	}

	public void setAutoReplyChoice(String value)
	{
		setStringInput(BuilderStaticValues.AutoReplyChoice, value);
	}

	public String getAutoReplyVariableName()
	{
		return builderInputs.getString(BuilderStaticValues.AutoReplyVariableName, null);
	}

	public void setAutoReplyVariableName(String value)
	{
		setStringInput(BuilderStaticValues.AutoReplyVariableName, value);
	}

	public String getAutoReplyDescription()
	{
		return builderInputs.getString(BuilderStaticValues.AutoReplyDescription, null);
	}

	public void setAutoReplyDescription(String value)
	{
		setStringInput(BuilderStaticValues.AutoReplyDescription, value);
	}


	/**
	 * ServiceProvider constructor.
	 *
	 * @param parentCall The parent BuilderCall of this builder
	 * @param context    The GenContext in which this builder is being called
	 */
	public ServiceProvider(BuilderCall parentCall, GenContext context)
	{
		// The base class receives the builder definition id here, so every input set through this
		// object belongs to that builder.
		super(parentCall, context, BuilderStaticValues.BuilderDefId);
		// The array is empty, so this wrapper declares no input as required. Any getter may see an
		// unset input and return null.
		setRequiredInputNames(new String[] {});
	}
}
