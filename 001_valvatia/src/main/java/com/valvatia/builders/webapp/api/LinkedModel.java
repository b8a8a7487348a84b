/*
 * Wraps the linked model builder's inputs in typed accessors over BaseBuilderAPI. The constructor
 * binds the parent call and context under the builder id with no required inputs, and each get/set
 * pair uses a literal key equal to a BuilderStaticValues constant. Name and ModelName fall back to
 * null and the three flags fall back to false.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class LinkedModel
  extends BaseBuilderAPI
{
  public LinkedModel(BuilderCall pParent, GenContext pGC) {
    super(pParent, pGC, "com.valvatia.builders.webapp.LinkedModelBuilder");
    setRequiredInputNames(new String[] { });
  }


  public static interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.LinkedModelBuilder";

    public static final String Name = "Name";

    public static final String ModelName = "ModelName";

    public static final String MultiInstance = "MultiInstance";

    /**
     * MIVAL_true and MIVAL_false are the string forms of MultiInstance, which the accessors below
     * handle as a boolean.
     */
    public static final String MIVAL_true = "true";

    public static final String MIVAL_false = "false";

    public static final String InheritProfile = "InheritProfile";

    public static final String RenameExisting = "RenameExisting";
  }



  public String getName() {
    return builderInputs.getString("Name", null);
  }

  public void setName(String pValue) {
    setStringInput("Name", pValue);
  }

  public String getModelName() {
    return builderInputs.getString("ModelName", null);
  }

  public void setModelName(String pValue) {
    setStringInput("ModelName", pValue);
  }

  public boolean getMultiInstance() {
    return builderInputs.getBoolean("MultiInstance", false);
  }

  public void setMultiInstance(boolean pValue) {
    setBooleanInput("MultiInstance", pValue);
  }

  /**
   * InheritProfile and RenameExisting are independent flags; setting one leaves the other
   * unchanged.
   */
  public boolean getInheritProfile() {
    return builderInputs.getBoolean("InheritProfile", false);
  }

  public void setInheritProfile(boolean pValue) {
    setBooleanInput("InheritProfile", pValue);
  }

  public boolean getRenameExisting() {
    return builderInputs.getBoolean("RenameExisting", false);
  }

  public void setRenameExisting(boolean pValue) {
    setBooleanInput("RenameExisting", pValue);
  }
}
