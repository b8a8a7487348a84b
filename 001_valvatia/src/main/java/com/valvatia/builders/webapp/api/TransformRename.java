/*
 * Gives typed access to the inputs of a rename transform: a source variable, the element to
 * rename, its new name and a target variable. All inputs are strings stored under fixed keys in
 * the inherited builderInputs, with null returned when unset. The constructor fixes the definition
 * id and marks no input as required.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class TransformRename extends BaseBuilderAPI {

    public String getName() {
       return builderInputs.getString("Name", null);
    }
    public void setName(String value) {
       setStringInput("Name", value);
    }

    /**
     * Variable and TargetVariable are separate inputs, and nothing here requires them to differ.
     */
    public String getVariable() {
       return builderInputs.getString("Variable", null);
    }
    public void setVariable(String value) {
       setStringInput("Variable", value);
    }

    public String getElementToRename() {
       return builderInputs.getString("ElementToRename", null);
    }
    public void setElementToRename(String value) {
       setStringInput("ElementToRename", value);
    }

    public String getNewElementName() {
       return builderInputs.getString("NewElementName", null);
    }
    public void setNewElementName(String value) {
       setStringInput("NewElementName", value);
    }

    public String getTargetVariable() {
       return builderInputs.getString("TargetVariable", null);
    }
    public void setTargetVariable(String value) {
       setStringInput("TargetVariable", value);
    }

    /**
     * The id passed to super must match BuilderStaticValues.BuilderDefId.
     */
    public TransformRename(BuilderCall parent, GenContext gc) {
       super(parent, gc, "com.valvatia.builders.webapp.TransformRenameBuilder");
       setRequiredInputNames(new String[] {
       });
    }


    /**
     * Unlike the other transforms, no value constants appear here; each input is a free string.
     */
    public interface BuilderStaticValues {
      public final String BuilderDefId       = "com.valvatia.builders.webapp.TransformRenameBuilder";
      public final String Name               = "Name";
      public final String Variable           = "Variable";
      public final String ElementToRename    = "ElementToRename";
      public final String NewElementName     = "NewElementName";
      public final String TargetVariable     = "TargetVariable";
    }
}
