/*
 * Wraps one call of the builder identified by BuilderDefId as typed properties.
 * BuilderStaticValues holds the input names and the strings offered for choice inputs. Each get
 * method reads one named input from the inherited builderInputs, and each set method writes it
 * through the inherited setStringInput or setXmlInput helper that matches its type. Reads pass
 * null as the default value, so an unset input comes back as null. The constructor ties the call
 * to its parent and GenContext and names no input as required.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
* DataHierarchyModifier API
*/
public class DataHierarchyModifier extends BaseBuilderAPI
{
    /**
     * Input names are plain strings, and the accessors below repeat them as literals rather than
     * using these constants. Renaming an input therefore means changing the constant and both
     * literals to the same text, or reads and writes will address different keys.
     */
    public interface BuilderStaticValues
    {
        public static final String BuilderDefId = "com.valvatia.builders.webapp.pageautomation.DataHierarchyModifier";

        public static final String Name = "Name";

        /**
         * FieldSelector is stored as a string, and the three FSVAL_ strings are its offered
         * values. setFieldSelector passes any string through, so nothing here rejects a value
         * outside that set; note that FSVAL_Name has the same text as the Name input key.
         */
        public static final String FieldSelector = "FieldSelector";
        public static final String FSVAL_Name = "Name";
        public static final String FSVAL_Type = "Type";
        public static final String FSVAL_Both = "Both";

        public static final String Fields = "Fields";
        public static final String FieldTypes = "FieldTypes";
        public static final String TemplateFile = "TemplateFile";
        public static final String NewGroupNames = "NewGroupNames";
        public static final String Instructions = "Instructions";
        /**
         * ChildrenInfo is carried as XML, not as a string. The CIVAL_Name, CIVAL_Status and
         * CIVAL_Heading strings are grouped with it, and the three CIVAL_Status_ strings are the
         * offered status texts, which include spaces (for example "Do Not Change").
         */
        public static final String ChildrenInfo = "ChildrenInfo";
        public static final String CIVAL_Name = "Name";
        public static final String CIVAL_Status = "Status";
        public static final String CIVAL_Heading = "Heading";
        public static final String CIVAL_Status_DoNotChange = "Do Not Change";
        public static final String CIVAL_Status_Hide = "Hide";
        public static final String CIVAL_Status_Show = "Show";
        public static final String Instructions2 = "Instructions2";
        public static final String UnrepresentedFields = "UnrepresentedFields";
        public static final String UFVAL_TopLevel = "TopLevel";
        public static final String UFVAL_Hidden = "Hidden";
        public static final String UFVAL_ExistingGroup = "ExistingGroup";
        public static final String Orphanage = "Orphanage";
        public static final String OrphanageVAL_a = "a";
        public static final String OrphanageVAL_b = "b";
    }


  public String getName()
  {
     return builderInputs.getString("Name", null);
  }
  public void setName(String value)
  {
     setStringInput("Name", value);
  }
  public String getFieldSelector()
  {
     return builderInputs.getString("FieldSelector", null);
  }
  public void setFieldSelector(String value)
  {
     setStringInput("FieldSelector", value);
  }
  /**
   * Fields, FieldTypes and ChildrenInfo are the XML-typed inputs; they are read with getXml and
   * written with setXmlInput, while every other input here goes through the string pair.
   */
  public IXml getFields()
  {
     return builderInputs.getXml("Fields", null);
  }
  public void setFields(IXml value)
  {
     setXmlInput("Fields", value);
  }
  public IXml getFieldTypes()
  {
     return builderInputs.getXml("FieldTypes", null);
  }
  public void setFieldTypes(IXml value)
  {
     setXmlInput("FieldTypes", value);
  }
  public String getTemplateFile()
  {
     return builderInputs.getString("TemplateFile", null);
  }
  public void setTemplateFile(String value)
  {
     setStringInput("TemplateFile", value);
  }
  public String getNewGroupNames()
  {
     return builderInputs.getString("NewGroupNames", null);
  }
  public void setNewGroupNames(String value)
  {
     setStringInput("NewGroupNames", value);
  }
  public IXml getChildrenInfo()
  {
     return builderInputs.getXml("ChildrenInfo", null);
  }
  public void setChildrenInfo(IXml value)
  {
     setXmlInput("ChildrenInfo", value);
  }
  public String getUnrepresentedFields()
  {
     return builderInputs.getString("UnrepresentedFields", null);
  }
  public void setUnrepresentedFields(String value)
  {
     setStringInput("UnrepresentedFields", value);
  }
  public String getOrphanage()
  {
     return builderInputs.getString("Orphanage", null);
  }
  public void setOrphanage(String value)
  {
     setStringInput("Orphanage", value);
  }

/**
 * Creates a call of the DataHierarchyModifier Builder.
 * @param parent the parent builder call
 * @param gc the generation context
 */
  public DataHierarchyModifier(BuilderCall parent, GenContext gc)
  {
    super(parent, gc, BuilderStaticValues.BuilderDefId);
    // An empty array is passed, so this call lists no input as required and every getter may find
    // its input unset.
    setRequiredInputNames(new String[] {});
  }
}
