package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;

/**
 * The contract every page automation builder implements. The CommonBuilderInputValues constants
 * are input names shared with the coordinators. NAME and FSVAL_NAME hold the same text but play
 * different roles: one names an input, the other is a selector value.
 */
public interface PageAutomationBuilder
{
	/*
	 * Constants.
	 */
	public interface CommonBuilderInputValues
	{
		/**
		 * The name property name.
		 */
		String NAME =
			"Name";
			
		/**
		 * The design-time field selector property name.
		 */
		String FIELD_SELECTOR = 
			"FieldSelector";
			
		/**
		 * The design-time name field selector.
		 */
		String FSVAL_NAME = 
			"Name";
			
		/**
		 * The design-time type field selector.
		 */
		String FSVAL_TYPE = 
			"Type";
			
		/**
		 * The design-time both field selector.
		 */
		String FSVAL_BOTH = 
			"Both";
			
		/**
		 * The selected field name property name.
		 */
		String FIELDS = 
			"Fields";
			
		/**
		 * The selected field types property name.
		 */
		String FIELD_TYPES = 
			"FieldTypes";
			
	}
	
	/**
	 * This method is the main build interface.  The implementation
	 * should accomplish two main things:
	 * <ol>
	 * <li>Perform its function on the content tree (delete, move, wrap, etc.)</li>
	 * <li>Provide updated design-time info for the Editor (only).</li>
	 * </ol>
	 * @param genContext - the GenContext
	 * @param helper - the automation helper
	 * @param builderCall - the builderCall
	 * @param builderInputs - the inputs
	 */
	public void doBuilderCall (
		GenContext genContext,
		AutomationHelper helper,
		BuilderCall builderCall,
		BuilderInputs builderInputs);

}
