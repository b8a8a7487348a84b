/*
 * Typed accessors over the named inputs of one builder call, tied to a single builder definition
 * through BuilderDefId. Each getter reads the inherited builderInputs under a key from
 * BuilderStaticValues, and each setter writes through setStringInput under that same key, so a
 * getter reads the input its setter wrote. Every input here is a plain string, and the nested
 * interface holds both the input keys and the xsd-prefixed value constants for the two type
 * inputs. No input is declared required, so callers may set any subset in any order.
 */
package com.valvatia.adapters.websphere.builders.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class C2AEventDeclaration extends BaseBuilderAPI
{
	 public C2AEventDeclaration(BuilderCall builderCall, GenContext genContext)
	 {
	 	// The call, the generation context and the definition id go to the base class, which
	 	// supplies the builderInputs field and the set*Input helpers used by every accessor below.
	 	super(builderCall, genContext, BuilderStaticValues.BuilderDefId);
		// An empty array, so this wrapper declares no input as required.
		setRequiredInputNames(new String[] 
		{ 
		});	

	 }

    public String getName()
    {
        // Passes null as the fallback value; every getter in this class follows the same pattern.
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String name)
    {
        setStringInput(BuilderStaticValues.Name, name);
    }

    public String getEventName()
    {
        return builderInputs.getString(BuilderStaticValues.EventName, null);
    }

    public void setEventName(String eventName)
    {
        setStringInput(BuilderStaticValues.EventName, eventName);
    }

    public String getC2AInputName()
    {
        return builderInputs.getString(BuilderStaticValues.C2AInputName, null);
    }

    public void setC2AInputName(String c2aInputName)
    {
        setStringInput(BuilderStaticValues.C2AInputName, c2aInputName);
    }

    public String getC2AInputType()
    {
        // Returns the stored text without checking it against the CAITVAL constants.
        return builderInputs.getString(BuilderStaticValues.C2AInputType, null);
    }

    /**
     * Accepts any string, including null or one outside the CAITVAL set; nothing in this method
     * validates it.
     */
    public void setC2AInputType(String c2aInputType)
    {
        setStringInput(BuilderStaticValues.C2AInputType, c2aInputType);
    }

    public String getC2AInputTypeName()
    {
        return builderInputs.getString(BuilderStaticValues.C2AInputTypeName, null);
    }

    public void setC2AInputTypeName(String c2aInputTypeName)
    {
        setStringInput(BuilderStaticValues.C2AInputTypeName, c2aInputTypeName);
    }

    public String getC2AInputCaption()
    {
        return builderInputs.getString(BuilderStaticValues.C2AInputCaption, null);
    }

    public void setC2AInputCaption(String c2aInputCaption)
    {
        setStringInput(BuilderStaticValues.C2AInputCaption, c2aInputCaption);
    }

    public String getC2AOutputName()
    {
        return builderInputs.getString(BuilderStaticValues.C2AOutputName, null);
    }

    public void setC2AOutputName(String c2aOutputName)
    {
        setStringInput(BuilderStaticValues.C2AOutputName, c2aOutputName);
    }

    public String getC2AOutputType()
    {
        return builderInputs.getString(BuilderStaticValues.C2AOutputType, null);
    }

    public void setC2AOutputType(String c2aOutputType)
    {
        setStringInput(BuilderStaticValues.C2AOutputType, c2aOutputType);
    }

    public String getC2AOutputTypeName()
    {
        return builderInputs.getString(BuilderStaticValues.C2AOutputTypeName, null);
    }

    public void setC2AOutputTypeName(String c2aOutputTypeName)
    {
        setStringInput(BuilderStaticValues.C2AOutputTypeName, c2aOutputTypeName);
    }

    public String getC2AOutputCaption()
    {
        return builderInputs.getString(BuilderStaticValues.C2AOutputCaption, null);
    }

    public void setC2AOutputCaption(String c2aOutputCaption)
    {
        setStringInput(BuilderStaticValues.C2AOutputCaption, c2aOutputCaption);
    }

    public String getC2ANamespace()
    {
        return builderInputs.getString(BuilderStaticValues.C2ANamespace, null);
    }

    public void setC2ANamespace(String c2aNamespace)
    {
        setStringInput(BuilderStaticValues.C2ANamespace, c2aNamespace);
    }

    public String getC2ACaption()
    {
        return builderInputs.getString(BuilderStaticValues.C2ACaption, null);
    }

    public void setC2ACaption(String c2aCaption)
    {
        setStringInput(BuilderStaticValues.C2ACaption, c2aCaption);
    }

    public String getC2ADescription()
    {
        return builderInputs.getString(BuilderStaticValues.C2ADescription, null);
    }

    public void setC2ADescription(String c2aDescription)
    {
        setStringInput(BuilderStaticValues.C2ADescription, c2aDescription);
    }

    public String getC2AResource()
    {
        return builderInputs.getString(BuilderStaticValues.C2AResource, null);
    }

    public void setC2AResource(String c2aResource)
    {
        setStringInput(BuilderStaticValues.C2AResource, c2aResource);
    }

    public interface BuilderStaticValues 
    {
		/**
		 * Handed to the superclass constructor. The key constants below are matched by exact
		 * string, so changing one makes its getter and setter address a different input.
		 */
		public static final String BuilderDefId = "com.valvatia.adapters.websphere.builders.C2AEventDeclarationBuilder";

		public static final String Name = "Name";

		/** Name of the event that is being declared. */
		public static final String EventName = "EventName";

		/** Unique name that this input will have within the C2A definition. */
		public static final String C2AInputName = "C2AInputName";

		/** C2A type of the input parameter */
		public static final String C2AInputType = "C2AInputType";

		/**
		 * Value constants for C2AInputType. They are separate constants from the CAOTVAL ones
		 * below, even though the strings are equal.
		 */
		public static final String CAITVAL_xsdstring = "xsd:string";

		public static final String CAITVAL_xsdinteger = "xsd:integer";

		public static final String CAITVAL_xsdboolean = "xsd:boolean";

		public static final String CAITVAL_xsdfloat = "xsd:float";

		/**
		 * A separate key from C2AInputType; its getter and setter work independently, so nothing
		 * here keeps the two consistent.
		 */
		public static final String C2AInputTypeName = "C2AInputTypeName";

		/** Human readable caption for this parameter. */
		public static final String C2AInputCaption = "C2AInputCaption";

		/** Unique name that this output will have within the C2A definition. */
		public static final String C2AOutputName = "C2AOutputName";

		/** C2A type of the output. */
		public static final String C2AOutputType = "C2AOutputType";

		/**
		 * Value constants for C2AOutputType, with the same four strings as the input-side set.
		 */
		public static final String CAOTVAL_xsdstring = "xsd:string";

		public static final String CAOTVAL_xsdinteger = "xsd:integer";

		public static final String CAOTVAL_xsdboolean = "xsd:boolean";

		public static final String CAOTVAL_xsdfloat = "xsd:float";

		public static final String C2AOutputTypeName = "C2AOutputTypeName";

		public static final String C2AOutputCaption = "C2AOutputCaption";

		/**
		 * C2ANamespace, C2ACaption, C2ADescription and C2AResource use the same key strings as the
		 * constants of the same names in C2ATag.
		 */
		public static final String C2ANamespace = "C2ANamespace";

		public static final String C2ACaption = "C2ACaption";

		public static final String C2ADescription = "C2ADescription";

		public static final String C2AResource = "C2AResource";
    }
}
