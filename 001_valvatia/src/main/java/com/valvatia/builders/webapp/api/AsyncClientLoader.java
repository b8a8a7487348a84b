/*
 * Wraps two string inputs of the async client loader builder, a name and a loading message, as
 * getter and setter pairs keyed by literal strings that match the constants in
 * BuilderStaticValues.
 */
package com.valvatia.builders.webapp.api;

public class AsyncClientLoader extends com.valvatia.builders.BaseBuilderAPI {
  public String getName()
    { return builderInputs.getString("Name", null); }

  public void setName(String value)
    { setStringInput("Name", value); }

  public String getLoadingMessage()
    { return builderInputs.getString("LoadingMessage", null); }

  public void setLoadingMessage(String value)
    { setStringInput("LoadingMessage", value); }


  /**
   * No input is listed as required, since the array passed is empty.
   */
  public AsyncClientLoader(com.valvatia.generation.BuilderCall parent, com.valvatia.generation.GenContext gc) {
    super(parent, gc, "com.valvatia.builders.webapp.AsyncClientLoaderBuilder");
    this.setRequiredInputNames(new String[] {
       });
  }

  public interface BuilderStaticValues {
  public final static String BuilderDefId = "com.valvatia.builders.webapp.AsyncClientLoaderBuilder";
  public final static String Name = "Name";
  public final static String LoadingMessage = "LoadingMessage";
  }

}
