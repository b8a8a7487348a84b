/*
 * Holds the inputs of a directory-import builder call as typed properties over the inherited
 * builderInputs store: Name, FileName and MaxPages as strings, plus five boolean switches. Getters
 * fall back to null or false when a key is unset, and setters write back under the same
 * BuilderStaticValues constant, so changing a constant's text changes both sides at once.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

@SuppressWarnings("unused")
public class ImportedDirectory extends BaseBuilderAPI {
    //+++++ getters and setters:
    
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }


    public String getFileName() {
        return builderInputs.getString(BuilderStaticValues.FileName, null);
    }

    public void setFileName(String value) {
        setStringInput(BuilderStaticValues.FileName, value);
    }


    /**
     * MaxPages is kept as a String, so a page count is passed as text such as "10"; nothing here
     * parses it or checks that it is a number.
     */
    public String getMaxPages() {
        return builderInputs.getString(BuilderStaticValues.MaxPages, null);
    }

    public void setMaxPages(String value) {
        setStringInput(BuilderStaticValues.MaxPages, value);
    }


    /**
     * Each flag getter uses false as its fallback, so through these accessors an unset
     * FollowLinks, Public, AbsoluteURLs, PreserveAppContext or AddBaseTag cannot be told apart
     * from one explicitly set to false.
     */
    public boolean getFollowLinks() {
        return builderInputs.getBoolean(BuilderStaticValues.FollowLinks, false);
    }

    public void setFollowLinks(boolean value) {
        setBooleanInput(BuilderStaticValues.FollowLinks, value);
    }


    public boolean getPublic() {
        return builderInputs.getBoolean(BuilderStaticValues.Public, false);
    }

    public void setPublic(boolean value) {
        setBooleanInput(BuilderStaticValues.Public, value);
    }


    public boolean getAbsoluteURLs() {
        return builderInputs.getBoolean(BuilderStaticValues.AbsoluteURLs, false);
    }

    public void setAbsoluteURLs(boolean value) {
        setBooleanInput(BuilderStaticValues.AbsoluteURLs, value);
    }


    public boolean getPreserveAppContext() {
        return builderInputs.getBoolean(BuilderStaticValues.PreserveAppContext, false);
    }

    public void setPreserveAppContext(boolean value) {
        setBooleanInput(BuilderStaticValues.PreserveAppContext, value);
    }


    public boolean getAddBaseTag() {
        return builderInputs.getBoolean(BuilderStaticValues.AddBaseTag, false);
    }

    public void setAddBaseTag(boolean value) {
        setBooleanInput(BuilderStaticValues.AddBaseTag, value);
    }


    //++++++ constructor:
    public ImportedDirectory(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // An empty array marks no input as required, not even FileName.
        setRequiredInputNames(new String[]{});
    }



    //++++++ static values:
    public interface BuilderStaticValues {
         String BuilderDefId = "com.valvatia.builders.webapp.ImportedDirectoryBuilder";
        //+++++ inputs:
        String Name = "Name";
        String FileName = "FileName";
        String MaxPages = "MaxPages";
        String FollowLinks = "FollowLinks";
        String Public = "Public";
        String AbsoluteURLs = "AbsoluteURLs";
        /**
         * Only PreserveAppContext lists "true" and "false" enumeration strings, even though its
         * accessor pair uses booleans like the other four switches.
         */
        String PreserveAppContext = "PreserveAppContext";
            //++++++ enumeration values:
            String PACVAL_true = "true";
            String PACVAL_false = "false";
        String AddBaseTag = "AddBaseTag";
    }

}
