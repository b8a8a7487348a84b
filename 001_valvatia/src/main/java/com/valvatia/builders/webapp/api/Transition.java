/*
 * Wraps one builder call of the TransitionBuilder definition as a set of typed inputs: each getter
 * reads a named value from the inherited builderInputs store, and each setter writes it back
 * through the BaseBuilderAPI setter for its type (string, XML, boolean or object). The nested
 * interface collects the input names and the allowed values of the choice inputs, while the
 * accessors repeat the same names as string literals. The constructor binds the wrapper to its
 * parent BuilderCall and GenContext and registers no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class Transition extends BaseBuilderAPI
{
	/**
	 * Constants only. Each input name here is the same string that the matching accessor passes as
	 * a literal, but nothing links the two. Renaming an input therefore means editing both places,
	 * or code that uses the constant and code that uses the accessor will address different keys.
	 */
	public interface BuilderStaticValues
	{
		// Builder defId
		public static final String BuilderDefId = "com.valvatia.builders.webapp.TransitionBuilder";

		public static final String Name = "Name";
		public static final String TransitionType = "TransitionType";
		// TransitionType values
		public static final String TTVAL_Step = "Step";
		/**
		 * ActionList appears twice: here as a value of TransitionType, and below as the name of
		 * the XML input. The two constants hold the same string but are used for different inputs.
		 */
		public static final String TTVAL_ActionList = "ActionList";
		public static final String ToStep = "ToStep";

		/**
		 * _Warnings has no getter or setter in this class.
		 */
		public static final String _Warnings = "_Warnings";
		public static final String ActionList = "ActionList";
		public static final String InputMappings = "InputMappings";
		// InputMappings fields
		public static final String IMVAL_Name = "Name";
		public static final String IMVAL_Value = "Value";

		/**
		 * The listed values are the strings true and false, while the EarlyArgumentEvaluation
		 * accessors below read and write a Java boolean.
		 */
		public static final String EarlyArgumentEvaluation = "EarlyArgumentEvaluation";
		// EarlyArgumentEvaluation values.
		public static final String EAEVAL_false = "false";
		public static final String EAEVAL_true = "true";

		public static final String Action = "Action";
		public static final String TriggerType = "TriggerType";
		// TriggerType values.
		public static final String TriggerTypeVAL_UserAction = "UserAction";
		public static final String TriggerTypeVAL_Event = "Event";
		public static final String TriggerTypeVAL_DirectCall = "DirectCall";

		public static final String PageLocation = "PageLocation";
		public static final String SubordinateBuilderID = "SubordinateBuilderID";
		// SubordinateBuilderID values.
		public static final String SBIDVAL_combowstreetbuilderswebappLinkBuilder = "com.valvatia.builders.webapp.LinkBuilder";
		public static final String SBIDVAL_combowstreetbuilderswebappButtonBuilder = "com.valvatia.builders.webapp.ButtonBuilder";
		public static final String SBIDVAL_combowstreetbuilderswebappHTMLEventActionBuilder = "com.valvatia.builders.webapp.HTMLEventActionBuilder";
		public static final String SBIDVAL_combowstreetbuilderswebappImageButtonBuilder = "com.valvatia.builders.webapp.ImageButtonBuilder";
		public static final String SBIDVAL_combowstreetbuilderswebappFormSubmitActionBuilder = "com.valvatia.builders.webapp.FormSubmitActionBuilder";
	}

	// Input properties
	public String getName()
	{
		return builderInputs.getString( "Name", null );
	}

	public void setName( String value )
	{
		setStringInput( "Name", value );
	}

	public String getTransitionType()
	{
		return builderInputs.getString( "TransitionType", null );
	}

	public void setTransitionType( String value )
	{
		setStringInput( "TransitionType", value );
	}

	public String getToStep()
	{
		return builderInputs.getString( "ToStep", null );
	}

	public void setToStep( String value )
	{
		setStringInput( "ToStep", value );
	}

	public IXml getActionList()
	{
		// XML inputs go through getXml and setXmlInput rather than the string path used by most
		// other inputs.
		return builderInputs.getXml( "ActionList", null );
	}

	public void setActionList( IXml value )
	{
		setXmlInput( "ActionList", value );
	}

	public IXml getInputMappings()
	{
		return builderInputs.getXml( "InputMappings", null );
	}

	public void setInputMappings( IXml value )
	{
		setXmlInput( "InputMappings", value );
	}

	public boolean getEarlyArgumentEvaluation()
	{
		// false is passed as the fallback argument to getBoolean.
		return builderInputs.getBoolean( "EarlyArgumentEvaluation", false );
	}

	public void setEarlyArgumentEvaluation( boolean value )
	{
		setBooleanInput( "EarlyArgumentEvaluation", value );
	}

	public String getAction()
	{
		return builderInputs.getString( "Action", null );
	}

	public void setAction( String value )
	{
		setStringInput( "Action", value );
	}

	public String getTriggerType()
	{
		return builderInputs.getString( "TriggerType", null );
	}

	public void setTriggerType( String value )
	{
		setStringInput( "TriggerType", value );
	}

	public Object getPageLocation()
	{
		// PageLocation is held as an untyped Object, read with getObject and stored with
		// setObjectInput.
		return builderInputs.getObject( "PageLocation", null );
	}

	public void setPageLocation( Object value )
	{
		setObjectInput( "PageLocation", value );
	}

	public String getSubordinateBuilderID()
	{
		return builderInputs.getString( "SubordinateBuilderID", null );
	}

	public void setSubordinateBuilderID( String value )
	{
		setStringInput( "SubordinateBuilderID", value );
	}

	public Transition( BuilderCall parent,  GenContext gc )
	{
		// This literal is the same string as BuilderStaticValues.BuilderDefId. Changing one
		// without the other leaves the constant naming a different builder from the one this
		// wrapper is bound to.
		super( parent, gc, "com.valvatia.builders.webapp.TransitionBuilder" ) ;
		// The array is empty, so no input name is registered as required for this builder.
		setRequiredInputNames( new String[] {  } );
	}
}
