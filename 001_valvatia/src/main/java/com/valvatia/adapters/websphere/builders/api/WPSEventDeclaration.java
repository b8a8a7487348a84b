package com.valvatia.adapters.websphere.builders.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Typed access to the inputs of the event declaration builder named by BuilderDefId. Each accessor
 * pair reads and writes one input under its key in BuilderStaticValues.
 */
public class WPSEventDeclaration extends BaseBuilderAPI
{
	 public WPSEventDeclaration(BuilderCall builderCall, GenContext genContext)
	 {
	 	// The id given here selects the builder definition. It must stay equal to
	 	// BuilderStaticValues.BuilderDefId.
	 	super(builderCall, genContext, BuilderStaticValues.BuilderDefId);
		// The list is empty, so no input is required.
		setRequiredInputNames(new String[] 
		{ 
		});	

	 }

    public String getName()
    {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String name)
    {
        setStringInput(BuilderStaticValues.Name, name);
    }

    public String getEventType()
    {
        // Holds one of the ETVAL_ values, or null when unset. Arguments is used only when this is
        // Model.
        return builderInputs.getString(BuilderStaticValues.EventType, null);
    }

    public void setEventType(String eventType)
    {
        setStringInput(BuilderStaticValues.EventType, eventType);
    }

    public String getEventName()
    {
        return builderInputs.getString(BuilderStaticValues.EventName, null);
    }

    public void setEventName(String eventName)
    {
        setStringInput(BuilderStaticValues.EventName, eventName);
    }

    public String getFixedEventName()
    {
        return builderInputs.getString(BuilderStaticValues.FixedEventName, null);
    }

    public void setFixedEventName(String fixedEventName)
    {
        setStringInput(BuilderStaticValues.FixedEventName, fixedEventName);
    }

    public boolean getFireEventLocally()
    {
        // An unset input reads as false. The event is then sent to all portlets on the page rather
        // than only within this portlet.
        return builderInputs.getBoolean(BuilderStaticValues.FireEventLocally, false);
    }

    public void setFireEventLocally(boolean fireEventLocally)
    {
        setBooleanInput(BuilderStaticValues.FireEventLocally, fireEventLocally);
    }

    public IXml getArguments()
    {
        // Returns an IXml structure, or null when unset.
        return builderInputs.getXml(BuilderStaticValues.Arguments, null);
    }

    public void setArguments(IXml arguments)
    {
        setXmlInput(BuilderStaticValues.Arguments, arguments);
    }

    public interface BuilderStaticValues 
    {
		/**
		 * Passed to the base constructor. This exact text must be kept.
		 */
		public static final String BuilderDefId = "com.valvatia.adapters.websphere.builders.WPSEventDeclarationBuilder";

		public static final String Name = "Name";

		public static final String EventType = "EventType";

		/**
		 * Allowed values of EventType.
		 */
		public static final String ETVAL_Model = "Model";

		public static final String ETVAL_DefaultMessageEvent = "DefaultMessageEvent";

		public static final String ETVAL_DefaultMessage = "DefaultMessage";

		/** Name of the event that is being declared. */
		public static final String EventName = "EventName";

		/** Specify a value for this parameter to have a constant (non-default)
		 * event name in the scope of the portal page. Ordinarily, this parameter
		 * is left blank, using the default (e.g. event from a PB Action uses 
		 * the output name) */
		public static final String FixedEventName = "FixedEventName";

		/** Event fired for a portal is ordinarily sent to all portlets on the page
		 * (performing a level 2 fire). Setting this parameter to true will cause the
		 * event to only be sent to the listeners within the same portlet (performing 
		 * level 1 fire, analogous to Portal side attributes in .Net Portal). */
		public static final String FireEventLocally = "FireEventLocally";

		/** This input and the inputs below are used when the EventType parameter 
		 * is set to Model.  This property defines the arguments to the event. 
		 * If no values are supplied,  the arguments to the event will be derived 
		 * from the Outputs of the Model. */
		public static final String Arguments = "Arguments";

		/**
		 * Field names used within Arguments. "Name" is the same text as the builder's own Name
		 * input name.
		 */
		public static final String ArgumentsVAL_Name = "Name";

		public static final String ArgumentsVAL_Type = "Type";

		/**
		 * Allowed values of the Type field. They are simple Java type names, plus IXml and Object.
		 */
		public static final String ArgumentsVAL_Type_String = "String";

		public static final String ArgumentsVAL_Type_IXml = "IXml";

		public static final String ArgumentsVAL_Type_Object = "Object";

		public static final String ArgumentsVAL_Type_Boolean = "Boolean";

		public static final String ArgumentsVAL_Type_Byte = "Byte";

		public static final String ArgumentsVAL_Type_Character = "Character";

		public static final String ArgumentsVAL_Type_Double = "Double";

		public static final String ArgumentsVAL_Type_Float = "Float";

		public static final String ArgumentsVAL_Type_Integer = "Integer";

		public static final String ArgumentsVAL_Type_Long = "Long";

		public static final String ArgumentsVAL_Type_Short = "Short";

		/** Unique name that this input will have within the WPS definition. */
		public static final String ArgumentName = "ArgumentName";

		/** Optional String to be used when defining the name of argument */
		public static final String FixedArgumentName = "FixedArgumentName";
    }
}
