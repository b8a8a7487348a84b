/*
 * Exposes the inputs of a repeated-region builder as typed accessors over the inherited
 * builderInputs store. These cover the page location, a source list, loop and count variable
 * names, and index and filter settings. Each getter reads one key and each setter writes the same
 * key; every input except PageLocation, which is an Object, goes through the String methods. The
 * constructor binds the instance to its parent call, generation context and builder id, and
 * declares no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder Def Id:       com.valvatia.builders.webapp.RepeatedRegionBuilder
 */
public class RepeatedRegion extends BaseBuilderAPI
{
    /**
     * The inputs and outputs of a Builder.
     */
    public interface BuilderStaticValues 
    {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.RepeatedRegionBuilder";        // Builder inputs
        public static final String Name = "Name";
        public static final String PageLocation = "PageLocation";
        /**
         * SourceList, LoopVariable and CountVariable are held as strings, and each getter returns
         * the stored String as it was set.
         */
        public static final String SourceList = "SourceList";
        public static final String LoopVariable = "LoopVariable";
        public static final String CountVariable = "CountVariable";
        /**
         * StartIndex, MaxIndex and SkipCount are stored as text. For example, setStartIndex("0")
         * stores "0" and getStartIndex returns "0" rather than an int, so numeric checks and
         * parsing fall to the caller.
         */
        public static final String StartIndex = "StartIndex";
        public static final String MaxIndex = "MaxIndex";
        public static final String SkipCount = "SkipCount";
        public static final String FilterElements = "FilterElements";
    }

    
    // Setters and Getters for Inputs
    
    public String getName() 
    {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value) 
    {
        setStringInput(BuilderStaticValues.Name, value);
    }

    
    /**
     * PageLocation uses getObject and setObjectInput, so callers cast the returned Object to the
     * type they stored.
     */
    public Object getPageLocation() 
    {
        return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
    }

    public void setPageLocation(Object value) 
    {
        setObjectInput(BuilderStaticValues.PageLocation, value);
    }

    
    public String getSourceList() 
    {
        return builderInputs.getString(BuilderStaticValues.SourceList, null);
    }

    public void setSourceList(String value) 
    {
        setStringInput(BuilderStaticValues.SourceList, value);
    }

    
    public String getLoopVariable() 
    {
        return builderInputs.getString(BuilderStaticValues.LoopVariable, null);
    }

    public void setLoopVariable(String value) 
    {
        setStringInput(BuilderStaticValues.LoopVariable, value);
    }

    
    public String getCountVariable() 
    {
        return builderInputs.getString(BuilderStaticValues.CountVariable, null);
    }

    public void setCountVariable(String value) 
    {
        setStringInput(BuilderStaticValues.CountVariable, value);
    }

    
    public String getStartIndex() 
    {
        return builderInputs.getString(BuilderStaticValues.StartIndex, null);
    }

    public void setStartIndex(String value) 
    {
        setStringInput(BuilderStaticValues.StartIndex, value);
    }

    
    public String getMaxIndex() 
    {
        return builderInputs.getString(BuilderStaticValues.MaxIndex, null);
    }

    public void setMaxIndex(String value) 
    {
        setStringInput(BuilderStaticValues.MaxIndex, value);
    }

    
    public String getSkipCount() 
    {
        return builderInputs.getString(BuilderStaticValues.SkipCount, null);
    }

    public void setSkipCount(String value) 
    {
        setStringInput(BuilderStaticValues.SkipCount, value);
    }

    
    /**
     * FilterElements is also kept as a plain String and returned unchanged.
     */
    public String getFilterElements() 
    {
        return builderInputs.getString(BuilderStaticValues.FilterElements, null);
    }

    public void setFilterElements(String value) 
    {
        setStringInput(BuilderStaticValues.FilterElements, value);
    }

    /**
     * Passes the repeated-region builder id to the superclass and registers an empty
     * required-input list.
     */
    public RepeatedRegion(BuilderCall parent, GenContext gc)
    {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] {   });
    } 

}
