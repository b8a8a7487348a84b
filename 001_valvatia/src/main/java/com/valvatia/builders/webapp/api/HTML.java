/*
 * Wraps the inputs of one builder call in typed accessors; the call is identified by the
 * BuilderDefId string passed to the base class. Each getter reads builderInputs under a key from
 * the nested BuilderStaticValues interface, falling back to null for text and objects or false for
 * the flag. Each setter writes under that same key through the matching setStringInput,
 * setObjectInput or setBooleanInput helper inherited from BaseBuilderAPI. Construction hands the
 * parent BuilderCall and GenContext to the base class and marks no input as required.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

@SuppressWarnings("unused")
public class HTML extends BaseBuilderAPI {
    //+++++ getters and setters:
    
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }


    public Object getPageLocation() {
        // PageLocation is typed as Object, so this getter does no cast or conversion and callers
        // must cast the result themselves.
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    public void setPageLocation(Object value) {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }


    public String getHTML() {
        return builderInputs.getString(BuilderStaticValues.HTML, null);
    }

    public void setHTML(String value) {
        setStringInput(BuilderStaticValues.HTML, value);
    }


    public boolean getReplaceTargetElement() {
        // The flag is stored as a boolean even though BuilderStaticValues lists "false" and "true"
        // as string values for it; an unset input yields the fallback false.
        return builderInputs.getBoolean(BuilderStaticValues.ReplaceTargetElement, false);
    }

    public void setReplaceTargetElement(boolean value) {
        setBooleanInput(BuilderStaticValues.ReplaceTargetElement, value);
    }


    public String getParseMode() {
        // ParseMode is free text, and nothing here limits it to the PMVAL strings "fullParse",
        // "rawText" or "guess".
        return builderInputs.getString(BuilderStaticValues.ParseMode, null);
    }

    public void setParseMode(String value) {
        setStringInput(BuilderStaticValues.ParseMode, value);
    }


    //++++++ constructor:
    public HTML(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // An empty array marks no input as required, so a call built through this wrapper may
        // leave every input unset.
        setRequiredInputNames(new String[]{});
    }



    //++++++ static values:
    public interface BuilderStaticValues {
         String BuilderDefId = "com.valvatia.builders.webapp.HTMLBuilder";
        //+++++ inputs:
        String Name = "Name";
        String PageLocation = "PageLocation";
        String HTML = "HTML";
        String ReplaceTargetElement = "ReplaceTargetElement";
            //++++++ enumeration values:
            String RTEVAL_false = "false";
            String RTEVAL_true = "true";
        String ParseMode = "ParseMode";
            //++++++ enumeration values:
            String PMVAL_fullParse = "fullParse";
            String PMVAL_rawText = "rawText";
            String PMVAL_guess = "guess";
    }

}
