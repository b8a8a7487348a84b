package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * SharedVariable builder SharedVariable.
 */
public class SharedVariable extends BaseBuilderAPI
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
		public static final String BuilderDefId = "com.valvatia.builders.webapp.SharedVariableBuilder";
		/**
		 * The local name of the shared variable
		 */
		public static final String Name = "Name";
		/**
		 * The name of the outer variable to be accessed
		 */
		public static final String Variable = "Variable";
		/**
		 * When Request, the shared variable is a request variable, when Session, a session variable
		 */
		public static final String Scope = "Scope";
		/**
		 * These are the allowed values of Scope. An unset Scope reads as null and matches none of
		 * them.
		 */
		public static final String ScopeVAL_Request = "Request";
		public static final String ScopeVAL_Session = "Session";
		public static final String ScopeVAL_Application = "Application";
		/**
		 * When Scope is Custom, CustomClass and CustomContext describe the custom node.
		 */
		public static final String ScopeVAL_Custom = "Custom";
		/**
		 * An optional Unique ID that is concatenated to the variable name if specified
		 */
		public static final String UniqueID = "UniqueID";
		/**
		 * The match for the custom shared variable node when the Scope is Custom
		 */
		public static final String CustomClass = "CustomClass";
		/**
		 * The context (data, intermediate, resource, resultstage) for the custom shared variable
		 */
		public static final String CustomContext = "CustomContext";
		/**
		 * The qualified jsp page name that contains the variable for page scoped variables
		 */
		public static final String Page = "Page";
		/**
		 * When true, sessions are pulled from the outer context
		 */
		public static final String UseOuterSession = "UseOuterSession";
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

	public String getVariable()
	{
		return builderInputs.getString(BuilderStaticValues.Variable, null);
	}

	public void setVariable(String value)
	{
		setStringInput(BuilderStaticValues.Variable, value);
	}

	public String getScope()
	{
		return builderInputs.getString(BuilderStaticValues.Scope, null);
	}

	public void setScope(String value)
	{
		setStringInput(BuilderStaticValues.Scope, value);
	}

	public String getUniqueID()
	{
		// This returns null when no unique ID is set. By the UniqueID description, nothing is then
		// concatenated to the variable name.
		return builderInputs.getString(BuilderStaticValues.UniqueID, null);
	}

	public void setUniqueID(String value)
	{
		setStringInput(BuilderStaticValues.UniqueID, value);
	}

	public String getCustomClass()
	{
		return builderInputs.getString(BuilderStaticValues.CustomClass, null);
	}

	public void setCustomClass(String value)
	{
		setStringInput(BuilderStaticValues.CustomClass, value);
	}

	public String getCustomContext()
	{
		return builderInputs.getString(BuilderStaticValues.CustomContext, null);
	}

	public void setCustomContext(String value)
	{
		setStringInput(BuilderStaticValues.CustomContext, value);
	}

	public String getPage()
	{
		// This returns null when no page is set. The input applies only to page scoped variables.
		return builderInputs.getString(BuilderStaticValues.Page, null);
	}

	public void setPage(String value)
	{
		setStringInput(BuilderStaticValues.Page, value);
	}

	public boolean getUseOuterSession()
	{
		// An unset input reads as false, so sessions are not pulled from the outer context.
		return builderInputs.getBoolean(BuilderStaticValues.UseOuterSession, false);
	}

	public void setUseOuterSession(boolean value)
	{
		setBooleanInput(BuilderStaticValues.UseOuterSession, value);
	}


	/**
	 * SharedVariable constructor.
	 *
	 * @param parentCall The parent BuilderCall of this builder
	 * @param context    The GenContext in which this builder is being called
	 */
	public SharedVariable(BuilderCall parentCall, GenContext context)
	{
		super(parentCall, context, BuilderStaticValues.BuilderDefId);
		// No input is declared required. Every getter here may return null, or false for the
		// boolean input.
		setRequiredInputNames(new String[] {});
	}
}
