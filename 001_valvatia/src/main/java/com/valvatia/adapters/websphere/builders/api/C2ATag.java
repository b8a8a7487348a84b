/*
 * Typed accessors over the inputs of one page-element builder call, identified by BuilderDefId and
 * handed to the base class together with the call and generation context. Getters read
 * builderInputs under keys from the nested BuilderStaticValues, and setters write under the same
 * keys. Each input uses the string, boolean, Object or IXml accessor that matches its type. No
 * input is declared required, so any subset may be set.
 */
package com.valvatia.adapters.websphere.builders.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Because this class is not abstract, every method that PageElementBuilderAPI requires is either
 * inherited from BaseBuilderAPI or among the accessors below.
 */
public class C2ATag extends BaseBuilderAPI implements PageElementBuilderAPI
{
	 public C2ATag(BuilderCall builderCall, GenContext genContext)
	 {
	 	// The base class supplies builderInputs and the typed set*Input helpers used throughout.
	 	super(builderCall, genContext, BuilderStaticValues.BuilderDefId);
		// An empty array, so this wrapper declares no input as required.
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

    public String getTagType()
    {
        return builderInputs.getString(BuilderStaticValues.TagType, null);
    }

    public void setTagType(String tagType)
    {
        setStringInput(BuilderStaticValues.TagType, tagType);
    }

    /**
     * PageLocation is read as an untyped Object, with null as the fallback, so callers must cast
     * the result to whatever type they expect.
     */
    public Object getPageLocation()
    {
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    /**
     * Takes any Object through setObjectInput; the type is not narrowed here.
     */
    public void setPageLocation(Object pageLocation)
    {
        setObjectInput(BuilderStaticValues.PageLocation, pageLocation);
    }

    public String getValue()
    {
        return builderInputs.getString(BuilderStaticValues.Value, null);
    }

    public void setValue(String value)
    {
        setStringInput(BuilderStaticValues.Value, value);
    }

    public String getC2ANamespace()
    {
        return builderInputs.getString(BuilderStaticValues.C2ANamespace, null);
    }

    public void setC2ANamespace(String c2aNamespace)
    {
        setStringInput(BuilderStaticValues.C2ANamespace, c2aNamespace);
    }

    /**
     * Boolean inputs pass false as the fallback value, unlike the string inputs, which pass null.
     */
    public boolean getC2ABroadcast()
    {
        return builderInputs.getBoolean(BuilderStaticValues.C2ABroadcast, false);
    }

    public void setC2ABroadcast(boolean c2aBroadcast)
    {
        setBooleanInput(BuilderStaticValues.C2ABroadcast, c2aBroadcast);
    }

    public boolean getC2AGenerateMarkupWhenNested()
    {
        return builderInputs.getBoolean(BuilderStaticValues.C2AGenerateMarkupWhenNested, false);
    }

    public void setC2AGenerateMarkupWhenNested(boolean c2aGenerateMarkupWhenNested)
    {
        setBooleanInput(BuilderStaticValues.C2AGenerateMarkupWhenNested, c2aGenerateMarkupWhenNested);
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

    public String getC2AOutputName()
    {
        return builderInputs.getString(BuilderStaticValues.C2AOutputName, null);
    }

    public void setC2AOutputName(String c2aOutputName)
    {
        setStringInput(BuilderStaticValues.C2AOutputName, c2aOutputName);
    }

    /**
     * This class has C2AInputTypeName but lacks the C2AInputName and C2AInputType inputs that
     * C2AEventDeclaration has.
     */
    public String getC2AInputTypeName()
    {
        return builderInputs.getString(BuilderStaticValues.C2AInputTypeName, null);
    }

    public void setC2AInputTypeName(String c2aInputTypeName)
    {
        setStringInput(BuilderStaticValues.C2AInputTypeName, c2aInputTypeName);
    }

    public String getC2AOutputType()
    {
        return builderInputs.getString(BuilderStaticValues.C2AOutputType, null);
    }

    public void setC2AOutputType(String c2aOutputType)
    {
        setStringInput(BuilderStaticValues.C2AOutputType, c2aOutputType);
    }

    public String getC2AOutputCaption()
    {
        return builderInputs.getString(BuilderStaticValues.C2AOutputCaption, null);
    }

    public void setC2AOutputCaption(String c2aOutputCaption)
    {
        setStringInput(BuilderStaticValues.C2AOutputCaption, c2aOutputCaption);
    }

    /**
     * The only XML-valued input, read through getXml with a null fallback. This getter returns the
     * whole structure and does not split it into the separate C2AOutput* inputs.
     */
    public IXml getOutputDefinitions()
    {
        return builderInputs.getXml(BuilderStaticValues.OutputDefinitions, null);
    }

    /**
     * Written through setXmlInput, the XML counterpart of the string and boolean setters.
     */
    public void setOutputDefinitions(IXml outputDefinitions)
    {
        setXmlInput(BuilderStaticValues.OutputDefinitions, outputDefinitions);
    }

    public interface BuilderStaticValues 
    {
		/**
		 * Handed to the superclass constructor; the key strings below are matched exactly, so
		 * renaming a value changes which input its accessors address.
		 */
		public static final String BuilderDefId = "com.valvatia.adapters.websphere.builders.C2ATagBuilder";

		public static final String Name = "Name";

		public static final String TagType = "TagType";

		/**
		 * Value constants for TagType; setTagType accepts any string, so it is not limited to
		 * these four.
		 */
		public static final String TTVAL_C2AProperty = "C2AProperty";

		public static final String TTVAL_C2AProperties = "C2AProperties";

		public static final String TTVAL_PBLink = "PBLink";

		public static final String TTVAL_PBAction = "PBAction";

		public static final String PageLocation = "PageLocation";

		public static final String Value = "Value";

		public static final String C2ANamespace = "C2ANamespace";

		public static final String C2ABroadcast = "C2ABroadcast";

		public static final String C2AGenerateMarkupWhenNested = "C2AGenerateMarkupWhenNested";

		public static final String C2ACaption = "C2ACaption";

		public static final String C2ADescription = "C2ADescription";

		public static final String C2AResource = "C2AResource";

		public static final String C2AOutputName = "C2AOutputName";

		public static final String C2AInputTypeName = "C2AInputTypeName";

		public static final String C2AOutputType = "C2AOutputType";

		/**
		 * Value constants for C2AOutputType, with the same strings as the CAOTVAL constants in
		 * C2AEventDeclaration.
		 */
		public static final String CAOTVAL_xsdstring = "xsd:string";

		public static final String CAOTVAL_xsdinteger = "xsd:integer";

		public static final String CAOTVAL_xsdboolean = "xsd:boolean";

		public static final String CAOTVAL_xsdfloat = "xsd:float";

		/** Human readable caption for this output. */
		public static final String C2AOutputCaption = "C2AOutputCaption";

		/** This input and the inputs below are used when the TagType parameter 
		 * is set to C2AProperty. It defines additional properties and attributes 
		 * of C2A elements which the PB tags ignore. If you do not supply any 
		 * values for these arguments, you can still edit the properties using 
		 * the tag's property dialogs. */
		public static final String OutputDefinitions = "OutputDefinitions";

		/**
		 * Holds the same string as C2AOutputName, so the two constants match wherever only their
		 * text is compared.
		 */
		public static final String ODVAL_C2AOutputName = "C2AOutputName";
    }
}
