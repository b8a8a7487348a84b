/*
 * Exposes the inputs of a model-import builder call: Name, ModelName and UniquePattern as strings,
 * and SetProfiledInputValues, UseParentProfile and ImportOnce as booleans. Each is read from the
 * inherited builderInputs with a null or false fallback and written back through the base-class
 * helper under the same BuilderStaticValues key.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

@SuppressWarnings("unused")
public class ImportedModel extends BaseBuilderAPI {
    //+++++ getters and setters:
    
    public String getName() {
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value) {
        setStringInput(BuilderStaticValues.Name, value);
    }


    public String getModelName() {
        return builderInputs.getString(BuilderStaticValues.ModelName, null);
    }

    public void setModelName(String value) {
        setStringInput(BuilderStaticValues.ModelName, value);
    }




    /**
     * SetProfiledInputValues and UseParentProfile are separate flags, and nothing here stops both
     * from being set to true at the same time.
     */
    public boolean getSetProfiledInputValues() {
        return builderInputs.getBoolean(BuilderStaticValues.SetProfiledInputValues, false);
    }

    public void setSetProfiledInputValues(boolean value) {
        setBooleanInput(BuilderStaticValues.SetProfiledInputValues, value);
    }


    public boolean getUseParentProfile() {
        return builderInputs.getBoolean(BuilderStaticValues.UseParentProfile, false);
    }

    public void setUseParentProfile(boolean value) {
        setBooleanInput(BuilderStaticValues.UseParentProfile, value);
    }




    public String getUniquePattern() {
        return builderInputs.getString(BuilderStaticValues.UniquePattern, null);
    }

    public void setUniquePattern(String value) {
        setStringInput(BuilderStaticValues.UniquePattern, value);
    }


    /**
     * ImportOnce reads as false when unset, the same as when it is explicitly cleared.
     */
    public boolean getImportOnce() {
        return builderInputs.getBoolean(BuilderStaticValues.ImportOnce, false);
    }

    public void setImportOnce(boolean value) {
        setBooleanInput(BuilderStaticValues.ImportOnce, value);
    }


    //++++++ constructor:
    public ImportedModel(BuilderCall parent, GenContext gc) {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        // An empty array marks no input as required, not even ModelName.
        setRequiredInputNames(new String[]{});
    }



    //++++++ static values:
    public interface BuilderStaticValues {
         String BuilderDefId = "com.valvatia.builders.webapp.ImportedModelBuilder";
        //+++++ inputs:
        String Name = "Name";
        String ModelName = "ModelName";
        /**
         * ProfileHandling offers "None", "SetProfiledInputValues" and "UseParentProfiling" as
         * value strings; the second has the same text as the SetProfiledInputValues key, while
         * "UseParentProfiling" differs from the UseParentProfile key.
         */
        String ProfileHandling = "ProfileHandling";
            //++++++ enumeration values:
            String PHVAL_None = "None";
            String PHVAL_SetProfiledInputValues = "SetProfiledInputValues";
            String PHVAL_UseParentProfiling = "UseParentProfiling";
        String SetProfiledInputValues = "SetProfiledInputValues";
        String UseParentProfile = "UseParentProfile";
        String ResetInputsFromProfile = "ResetInputsFromProfile";
        String UniquePattern = "UniquePattern";
        String ImportOnce = "ImportOnce";
    }

}
