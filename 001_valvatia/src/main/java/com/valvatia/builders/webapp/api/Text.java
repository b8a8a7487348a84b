/*
 * Gives typed access to the inputs of a text page element builder, keyed by fixed strings in the
 * inherited builderInputs. Getters fall back to null for strings and objects and to false for
 * booleans. Setters pass values to the inherited typed setter under the same key. The constructor
 * ties the instance to its builder definition id, and BuilderStaticValues repeats the keys and
 * some allowed values as constants.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.builders.PageElementBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class Text extends BaseBuilderAPI implements PageElementBuilderAPI{

    public String getName() {
       return builderInputs.getString("Name", null);
    }
    public void setName(String value) {
       setStringInput("Name", value);
    }

    /**
     * PageLocation is typed as Object. It is read with getObject and written with setObjectInput,
     * so no type check happens here and callers must cast the result themselves.
     */
    public Object getPageLocation() {
       return builderInputs.getObject("PageLocation", null);
    }
    public void setPageLocation(Object value) {
       setObjectInput("PageLocation", value);
    }

    public String getText() {
       return builderInputs.getString("Text", null);
    }
    public void setText(String value) {
       setStringInput("Text", value);
    }

    public String getLookupTable() {
       return builderInputs.getString("LookupTable", null);
    }
    public void setLookupTable(String value) {
       setStringInput("LookupTable", value);
    }

    public String getValue() {
       return builderInputs.getString("Value", null);
    }
    public void setValue(String value) {
       setStringInput("Value", value);
    }

    /**
     * QuoteText, ReplaceContents and ReplaceTargetElement all use a false fallback, so an unset
     * flag reads the same as an explicit false.
     */
    public boolean getQuoteText() {
       return builderInputs.getBoolean("QuoteText", false);
    }
    public void setQuoteText(boolean value) {
       setBooleanInput("QuoteText", value);
    }

    public boolean getReplaceContents() {
       return builderInputs.getBoolean("ReplaceContents", false);
    }
    public void setReplaceContents(boolean value) {
       setBooleanInput("ReplaceContents", value);
    }

    public boolean getReplaceTargetElement() {
       return builderInputs.getBoolean("ReplaceTargetElement", false);
    }
    public void setReplaceTargetElement(boolean value) {
       setBooleanInput("ReplaceTargetElement", value);
    }

    /**
     * The id passed to super must match BuilderStaticValues.BuilderDefId. The empty required list
     * means every getter may return its fallback.
     */
    public Text(BuilderCall parent, GenContext gc) {
       super(parent, gc, "com.valvatia.builders.webapp.TextBuilder");
       setRequiredInputNames(new String[] {
       });
    }


    public interface BuilderStaticValues {
      public final String BuilderDefId             = "com.valvatia.builders.webapp.TextBuilder";
      public final String Name                     = "Name";
      public final String PageLocation             = "PageLocation";
      /**
       * This constant has the same name as the enclosing class. From outside it is reached as
       * Text.BuilderStaticValues.Text, and within the interface's expressions the simple name Text
       * means this field.
       */
      public final String Text                     = "Text";
      public final String LookupTable              = "LookupTable";
      public final String Value                    = "Value";
      public final String QuoteText                = "QuoteText";
        public final String QTVAL_false            = "false";
        public final String QTVAL_true             = "true";
      public final String ReplaceContents          = "ReplaceContents";
      public final String ReplaceTargetElement     = "ReplaceTargetElement";
        public final String RTEVAL_false           = "false";
        public final String RTEVAL_true            = "true";
    }
}
