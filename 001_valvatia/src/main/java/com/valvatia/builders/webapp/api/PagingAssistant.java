package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * An API wrapper for a Paging Assistant builder instance.  The Paging Assistant builder
 * manages paging through a source of data.
 */
public class PagingAssistant extends BaseBuilderAPI {
	/***************** Builder Name  */
	public String getName() { return builderInputs.getString("Name", null); }
	public void setName(String value) { setStringInput("Name", value); }
	
	/***************** Source of Data for Paging  */
	public String getSourceData_Type() { return builderInputs.getString("SourceData_Type", null); }
	/**
	 * SourceData_Type takes one of the SDTVAL_ values: Database, ServiceCall, Variable, Reference
	 * or Custom. Each value has a matching SourceData_ key below that has no accessor in this
	 * class.
	 */
	public void setSourceData_Type(String value) { setStringInput("SourceData_Type", value); }
	
	/***************** Source Data used in Paging  */
	public String getDataSource() { return builderInputs.getString("DataSource", null); }
	public void setDataSource(String value) { setStringInput("DataSource", value); }
	
	/***************** Maximum Amount of Data Returned per Page  */
	public String getPageSize() { return builderInputs.getString("PageSize", null); }
	/**
	 * PageSize is a String, not a number. For example, a size of 10 is set as "10", and these
	 * accessors do not parse it.
	 */
	public void setPageSize(String value) { setStringInput("PageSize", value); }
	
	/***************** Start Over from Beginning of Paging?  */
	public boolean getAutomaticReset() { return builderInputs.getBoolean("AutomaticReset", false); }
	/**
	 * AutomaticReset, ResetPreservesLocation and AutomaticInitialization all default to false, so
	 * any of them reads as false until set.
	 */
	public void setAutomaticReset(boolean value) { setBooleanInput("AutomaticReset", value); }
	
	/***************** Save Current User Position in Paging on Reset?  */
	public boolean getResetPreservesLocation() { return builderInputs.getBoolean("ResetPreservesLocation", false); }
	/**
	 * ResetPreservesLocation is a separate key; setting it does not set AutomaticReset.
	 */
	public void setResetPreservesLocation(boolean value) { setBooleanInput("ResetPreservesLocation", value); }
	
	/***************** Automatically Initialize Paging?  */
	public boolean getAutomaticInitialization() { return builderInputs.getBoolean("AutomaticInitialization", false); }
	public void setAutomaticInitialization(boolean value) { setBooleanInput("AutomaticInitialization", value); }
	
	/***************** How Variables Will Be Manipulated by Paging Assistant  */
	public String getVariableType() { return builderInputs.getString("VariableType", null); }
	/**
	 * VariableType is free text with no listed values.
	 */
	public void setVariableType(String value) { setStringInput("VariableType", value); }
	
	public PagingAssistant(BuilderCall parent, GenContext gc) { 
		// Must equal BuilderDefId below; the two are separate literals.
		super(parent, gc, "com.valvatia.builders.webapp.PagingAssistantBuilder"); 
		// No required inputs are declared, so every input may be unset and return its default.
		setRequiredInputNames(new String[0]); // none
	}
	
	/**
	 * Key constants. Each must match the literal used by the accessors above.
	 */
	static public interface BuilderStaticValues {
		static public final String BuilderDefId = "com.valvatia.builders.webapp.PagingAssistantBuilder";
		
		/***************** Builder Name  */
		static public final String Name = "Name";
		
		/***************** Source of Data for Paging  */
		static public final String SourceData_Type = "SourceData_Type";
		
		// Possible values for SourceData_Type
		static public final String SDTVAL_Database = "Database";
		static public final String SDTVAL_ServiceCall = "ServiceCall";
		static public final String SDTVAL_Variable = "Variable";
		static public final String SDTVAL_Reference = "Reference";
		static public final String SDTVAL_Custom = "Custom";
		
		/******************* Source Data Specifics */
		static public final String SourceData_Database = "SourceData_Database";
		static public final String SourceData_Custom = "SourceData_Custom";
		static public final String SourceData_ServiceCall = "SourceData_ServiceCall";
		static public final String SourceData_Variable = "SourceData_Variable";
		static public final String SourceData_Reference = "SourceData_Reference";
		
		/***************** Source Data used in Paging  */
		static public final String DataSource = "DataSource";
		
		/***************** Maximum Amount of Data Returned per Page  */
		static public final String PageSize = "PageSize";
		
		/***************** Start Over from Beginning of Paging?  */
		static public final String AutomaticReset = "AutomaticReset";
		
		/***************** Save Current User Position in Paging on Reset?  */
		static public final String ResetPreservesLocation = "ResetPreservesLocation";
		
		/***************** Automatically Initialize Paging?  */
		static public final String AutomaticInitialization = "AutomaticInitialization";
		
		/***************** How Variables Will Be Manipulated by Paging Assistant  */
		static public final String VariableType = "VariableType";
	}
}
