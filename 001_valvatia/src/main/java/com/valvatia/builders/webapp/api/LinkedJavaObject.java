/*
 * Presents the linked Java object builder's inputs as typed accessors over BaseBuilderAPI, bound
 * to a parent BuilderCall and GenContext by the constructor. Each pair uses one literal key that
 * matches a BuilderStaticValues constant. Strings fall back to null, booleans fall back to false,
 * and no input is required.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class LinkedJavaObject
  extends BaseBuilderAPI
{
  public LinkedJavaObject(BuilderCall pParent, GenContext pGC) {
    super(pParent, pGC, "com.valvatia.builders.webapp.LinkedJavaObjectBuilder");
    setRequiredInputNames(new String[] { });
  }


  public static interface BuilderStaticValues
  {
    public static final String BuilderDefId = "com.valvatia.builders.webapp.LinkedJavaObjectBuilder";

    public static final String Name = "Name";

    public static final String ClassName = "ClassName";

    public static final String Public = "Public";

    public static final String RenameExisting = "RenameExisting";

    public static final String InstantiateMethod = "InstantiateMethod";

    /**
     * PersistChoice is read and written as a string, so its values are the text codes PCVAL_0 to
     * PCVAL_3 rather than integers.
     */
    public static final String PersistChoice = "PersistChoice";

    public static final String PCVAL_0 = "0";

    public static final String PCVAL_1 = "1";

    public static final String PCVAL_2 = "2";

    public static final String PCVAL_3 = "3";

    /**
     * Extend lists the string values ExtendVAL_false and ExtendVAL_true, while getExtend and
     * setExtend treat it as a boolean.
     */
    public static final String Extend = "Extend";

    public static final String ExtendVAL_false = "false";

    public static final String ExtendVAL_true = "true";

    /**
     * The TPVAL_ constants list six values for TargetPhase: Construction, PostConstruction,
     * Modification, Validation, Process and Externalize.
     */
    public static final String TargetPhase = "TargetPhase";

    public static final String TPVAL_Construction = "Construction";

    public static final String TPVAL_PostConstruction = "PostConstruction";

    public static final String TPVAL_Modification = "Modification";

    public static final String TPVAL_Validation = "Validation";

    public static final String TPVAL_Process = "Process";

    public static final String TPVAL_Externalize = "Externalize";
  }



  public String getName() {
    return builderInputs.getString("Name", null);
  }

  public void setName(String pValue) {
    setStringInput("Name", pValue);
  }

  public String getClassName() {
    return builderInputs.getString("ClassName", null);
  }

  public void setClassName(String pValue) {
    setStringInput("ClassName", pValue);
  }

  public boolean getPublic() {
    return builderInputs.getBoolean("Public", false);
  }

  public void setPublic(boolean pValue) {
    setBooleanInput("Public", pValue);
  }

  /**
   * RenameExisting reads as false both when it was set to false and when it was never set.
   */
  public boolean getRenameExisting() {
    return builderInputs.getBoolean("RenameExisting", false);
  }

  public void setRenameExisting(boolean pValue) {
    setBooleanInput("RenameExisting", pValue);
  }

  /**
   * InstantiateMethod is a free string; nothing here checks it against ClassName.
   */
  public String getInstantiateMethod() {
    return builderInputs.getString("InstantiateMethod", null);
  }

  public void setInstantiateMethod(String pValue) {
    setStringInput("InstantiateMethod", pValue);
  }

  public String getPersistChoice() {
    return builderInputs.getString("PersistChoice", null);
  }

  public void setPersistChoice(String pValue) {
    setStringInput("PersistChoice", pValue);
  }

  public boolean getExtend() {
    return builderInputs.getBoolean("Extend", false);
  }

  public void setExtend(boolean pValue) {
    setBooleanInput("Extend", pValue);
  }

  /**
   * The setter stores any string; it is not matched against the TPVAL_ values.
   */
  public String getTargetPhase() {
    return builderInputs.getString("TargetPhase", null);
  }

  public void setTargetPhase(String pValue) {
    setStringInput("TargetPhase", pValue);
  }
}
