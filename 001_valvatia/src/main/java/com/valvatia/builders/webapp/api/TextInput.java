/*
 * Exposes the inputs of a text input page element builder through typed getters and setters keyed
 * by fixed strings in the inherited builderInputs. Missing values read as null. The constructor
 * binds the builder definition id, and the nested interface lists the keys and the two type
 * values.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class TextInput extends BaseBuilderAPI implements PageElementBuilderAPI{

    public String getName() {
       return builderInputs.getString("Name", null);
    }
    public void setName(String value) {
       setStringInput("Name", value);
    }

    public Object getPageLocation() {
       return builderInputs.getObject("PageLocation", null);
    }
    public void setPageLocation(Object value) {
       setObjectInput("PageLocation", value);
    }

    public String getValue() {
       return builderInputs.getString("Value", null);
    }
    public void setValue(String value) {
       setStringInput("Value", value);
    }

    /**
     * Type is a plain string. The expected values are TypeVAL_Normal and TypeVAL_Password, matched
     * as exact text including case.
     */
    public String getType() {
       return builderInputs.getString("Type", null);
    }
    public void setType(String value) {
       setStringInput("Type", value);
    }

    /**
     * HTMLAttributes is an IXml value read with getXml and written with setXmlInput. It is null
     * when absent, so callers must check before walking it.
     */
    public IXml getHTMLAttributes() {
       return builderInputs.getXml("HTMLAttributes", null);
    }
    public void setHTMLAttributes(IXml value) {
       setXmlInput("HTMLAttributes", value);
    }

    /**
     * The id passed to super must match BuilderStaticValues.BuilderDefId. The empty array leaves
     * every input optional.
     */
    public TextInput(BuilderCall parent, GenContext gc) {
       super(parent, gc, "com.valvatia.builders.webapp.TextInputBuilder");
       setRequiredInputNames(new String[] {
       });
    }


    public interface BuilderStaticValues {
      public final String BuilderDefId     = "com.valvatia.builders.webapp.TextInputBuilder";
      public final String Name             = "Name";
      public final String PageLocation     = "PageLocation";
      public final String Value            = "Value";
      public final String Type             = "Type";
        public final String TypeVAL_Normal   = "Normal";
        public final String TypeVAL_Password = "Password";
      public final String HTMLAttributes   = "HTMLAttributes";
    }
}
