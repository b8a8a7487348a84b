/*
 * Wraps one call of the DataPageAgentModifier builder, exposing its three inputs (Name,
 * RuntimeAgent, DataSourceManager) as string properties. Each is read from the inherited
 * builderInputs with null as the default and written through the inherited setStringInput.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
* DataPageAgentModifier API
*/
public class DataPageAgentModifier extends BaseBuilderAPI
{
    public interface BuilderStaticValues
    {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.DataPageAgentModifier";

        public static final String Name = "Name";

        public static final String RuntimeAgent = "RuntimeAgent";

        public static final String DataSourceManager = "DataSourceManager";
    }


  public String getName()
  {
     return builderInputs.getString("Name", null);
  }
  public void setName(String value)
  {
     setStringInput("Name", value);
  }
  public String getRuntimeAgent()
  {
     return builderInputs.getString("RuntimeAgent", null);
  }
  public void setRuntimeAgent(String value)
  {
     setStringInput("RuntimeAgent", value);
  }
  public String getDataSourceManager()
  {
     return builderInputs.getString("DataSourceManager", null);
  }
  public void setDataSourceManager(String value)
  {
     setStringInput("DataSourceManager", value);
  }

/**
 * Creates a call of the DataPageAgentModifier Builder.
 * @param parent the parent builder call
 * @param gc the generation context
 */
  public DataPageAgentModifier(BuilderCall parent, GenContext gc)
  {
    // The constructor passes this builder's BuilderDefId to the superclass, then passes an empty
    // required-input list, so none of the three strings has to be set.
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    setRequiredInputNames(new String[] {});
  }
}
