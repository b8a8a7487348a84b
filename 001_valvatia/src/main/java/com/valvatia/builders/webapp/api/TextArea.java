/*
 * Wraps the inputs of a text area page element builder as typed properties over the inherited
 * builderInputs store. Strings and the page location fall back to null, and the one boolean falls
 * back to false. Each setter forwards to the inherited typed setter under the same literal key.
 * The constructor fixes the builder definition id, and the nested interface lists the keys and the
 * wrap values.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class TextArea extends BaseBuilderAPI implements PageElementBuilderAPI{

    public String getName() {
       return builderInputs.getString("Name", null);
    }
    public void setName(String value) {
       setStringInput("Name", value);
    }

    /**
     * PageLocation is stored as an untyped Object, so callers cast what they read back.
     */
    public Object getPageLocation() {
       return builderInputs.getObject("PageLocation", null);
    }
    public void setPageLocation(Object value) {
       setObjectInput("PageLocation", value);
    }

    public String getDefaultText() {
       return builderInputs.getString("DefaultText", null);
    }
    public void setDefaultText(String value) {
       setStringInput("DefaultText", value);
    }

    public String getValue() {
       return builderInputs.getString("Value", null);
    }
    public void setValue(String value) {
       setStringInput("Value", value);
    }

    /**
     * The false fallback makes an unset ReplaceContents read the same as an explicit false.
     */
    public boolean getReplaceContents() {
       return builderInputs.getBoolean("ReplaceContents", false);
    }
    public void setReplaceContents(boolean value) {
       setBooleanInput("ReplaceContents", value);
    }

    /**
     * Cols and Rows are held as strings, not numbers, so nothing here parses or range-checks them;
     * "80" and "abc" are stored alike.
     */
    public String getCols() {
       return builderInputs.getString("Cols", null);
    }
    public void setCols(String value) {
       setStringInput("Cols", value);
    }

    public String getRows() {
       return builderInputs.getString("Rows", null);
    }
    public void setRows(String value) {
       setStringInput("Rows", value);
    }

    /**
     * Wrap is a free string. The expected values are the WrapVAL_ constants off, virtual and
     * physical, but other text is not rejected here.
     */
    public String getWrap() {
       return builderInputs.getString("Wrap", null);
    }
    public void setWrap(String value) {
       setStringInput("Wrap", value);
    }

    /**
     * The id passed to super must match BuilderStaticValues.BuilderDefId. No input is marked as
     * required.
     */
    public TextArea(BuilderCall parent, GenContext gc) {
       super(parent, gc, "com.valvatia.builders.webapp.TextAreaBuilder");
       setRequiredInputNames(new String[] {
       });
    }


    public interface BuilderStaticValues {
      public final String BuilderDefId  = "com.valvatia.builders.webapp.TextAreaBuilder";
      public final String Name          = "Name";
      public final String PageLocation  = "PageLocation";
      public final String DefaultText   = "DefaultText";
      public final String Value         = "Value";
      public final String ReplaceContents = "ReplaceContents";
      public final String Cols          = "Cols";
      public final String Rows          = "Rows";
      public final String Wrap          = "Wrap";
        public final String WrapVAL_off = "off";
        public final String WrapVAL_virtual = "virtual";
        public final String WrapVAL_physical = "physical";
    }
}
