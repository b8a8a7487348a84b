/*
 * Exposes typed get and set methods over the named inputs of the builder whose definition id the
 * constructor hands to the superclass, plus a constants interface with those input names and their
 * choice strings. Getters read the inherited builderInputs through string, XML or boolean lookups,
 * and setters write through the matching inherited set...Input call under the same literal key.
 * This class holds no state of its own; every value goes through those inherited members.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.util.IXml;

public class ActionList extends com.valvatia.builders.BaseBuilderAPI {
  /**
   * Each getter passes a literal key rather than the BuilderStaticValues constant, so renaming a
   * constant does not change what is read, and the getter and setter keys must match each other.
   */
  public String getName()
    { return builderInputs.getString("Name", null); }

  public void setName(String value)
    { setStringInput("Name", value); }

  /**
   * Arguments and Actions are XML values, not strings, so they go through getXml and setXmlInput
   * rather than the string calls.
   */
  public IXml getArguments()
    { return builderInputs.getXml("Arguments", null); }

  public void setArguments(IXml value)
    { setXmlInput("Arguments", value); }

  public String getReturnType()
    { return builderInputs.getString("ReturnType", null); }

  public void setReturnType(String value)
    { setStringInput("ReturnType", value); }

  public IXml getActions()
    { return builderInputs.getXml("Actions", null); }

  public void setActions(IXml value)
    { setXmlInput("Actions", value); }

  /**
   * The five numbered ActionListAction inputs are separate string keys; a sixth would need its own
   * getter, setter and constant.
   */
  public String getActionListAction1()
    { return builderInputs.getString("ActionListAction1", null); }

  public void setActionListAction1(String value)
    { setStringInput("ActionListAction1", value); }

  public String getActionListAction2()
    { return builderInputs.getString("ActionListAction2", null); }

  public void setActionListAction2(String value)
    { setStringInput("ActionListAction2", value); }

  public String getActionListAction3()
    { return builderInputs.getString("ActionListAction3", null); }

  public void setActionListAction3(String value)
    { setStringInput("ActionListAction3", value); }

  public String getActionListAction4()
    { return builderInputs.getString("ActionListAction4", null); }

  public void setActionListAction4(String value)
    { setStringInput("ActionListAction4", value); }

  public String getActionListAction5()
    { return builderInputs.getString("ActionListAction5", null); }

  public void setActionListAction5(String value)
    { setStringInput("ActionListAction5", value); }

  /**
   * The boolean inputs pass false as the second lookup argument, where the string and XML getters
   * pass null.
   */
  public boolean getPublic()
    { return builderInputs.getBoolean("Public", false); }

  public void setPublic(boolean value)
    { setBooleanInput("Public", value); }

  public boolean getRenameExisting()
    { return builderInputs.getBoolean("RenameExisting", false); }

  public void setRenameExisting(boolean value)
    { setBooleanInput("RenameExisting", value); }


  /**
   * Passes an empty array to setRequiredInputNames, so this wrapper names no required input; the
   * id string here repeats the text of BuilderDefId.
   */
  public ActionList(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc) {
    super(parent, gc, "com.valvatia.builders.webapp.ActionListBuilder");
    this.setRequiredInputNames(new String[] {
       });
  }

  /**
   * Each key constant equals the literal used by the matching accessor above; for example, Public
   * is "Public".
   */
  public interface BuilderStaticValues {
  public final static String BuilderDefId = "com.valvatia.builders.webapp.ActionListBuilder";
  public final static String Name = "Name";
  public final static String Arguments = "Arguments";
  public final static String ArgumentsVAL_Name = "Name";
  public final static String ArgumentsVAL_Type = "Type";
  public final static String ArgumentsVAL_Type_String = "String";
  public final static String ArgumentsVAL_Type_IXml = "IXml";
  public final static String ArgumentsVAL_Type_Object = "Object";
  public final static String ArgumentsVAL_Type_boolean = "boolean";
  public final static String ArgumentsVAL_Type_byte = "byte";
  public final static String ArgumentsVAL_Type_char = "char";
  public final static String ArgumentsVAL_Type_double = "double";
  public final static String ArgumentsVAL_Type_float = "float";
  public final static String ArgumentsVAL_Type_int = "int";
  public final static String ArgumentsVAL_Type_long = "long";
  public final static String ArgumentsVAL_Type_short = "short";
  /**
   * The RTVAL_ strings use capitalized wrapper spellings such as Integer and Char, while the
   * ArgumentsVAL_Type_ strings above use primitive spellings such as int and char, so the two
   * lists are not interchangeable.
   */
  public final static String ReturnType = "ReturnType";
  public final static String RTVAL_Object = "Object";
  public final static String RTVAL_void = "void";
  public final static String RTVAL_String = "String";
  public final static String RTVAL_IXml = "IXml";
  public final static String RTVAL_Boolean = "Boolean";
  public final static String RTVAL_Byte = "Byte";
  public final static String RTVAL_Char = "Char";
  public final static String RTVAL_Double = "Double";
  public final static String RTVAL_Float = "Float";
  public final static String RTVAL_Integer = "Integer";
  public final static String RTVAL_Long = "Long";
  public final static String RTVAL_Short = "Short";
  public final static String _Warnings = "_Warnings";
  public final static String Actions = "Actions";
  public final static String ActionListAction1 = "ActionListAction1";
  public final static String ActionListAction2 = "ActionListAction2";
  public final static String ActionListAction3 = "ActionListAction3";
  public final static String ActionListAction4 = "ActionListAction4";
  public final static String ActionListAction5 = "ActionListAction5";
  public final static String Public = "Public";
  public final static String RenameExisting = "RenameExisting";
  }

}
