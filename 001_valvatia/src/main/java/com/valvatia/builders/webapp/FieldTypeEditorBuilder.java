package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

/**
 * Applies per-field settings to the mappings of a field mapper.
 */
public class FieldTypeEditorBuilder implements WebAppBuilder {
  
  private GenContext genContext;
  private BuilderCall builderCall;
  private WebApp webApp;

  public FieldTypeEditorBuilder() {
  }
  
  /**
   * The work always runs in the PostConstruction phase, never during Construction.
   */
  public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
    if (genContext.getGenerationPhase().equals("Construction")) {
      genContext.deferBuilderCall("PostConstruction", builderCall);
    } else {
      doBuilderCallReal(genContext, webApp, builderCall, builderInputs);
    }
  }
  
  public void doBuilderCallReal(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
    
    this.genContext = genContext;
    this.webApp = webApp;
    this.builderCall = builderCall;
    
    String fieldMapperName = builderInputs.getString("FieldMapperName", null);
    String fieldName = builderInputs.getString("Field", null);
    boolean valueRequired = builderInputs.getBoolean("Required", false);
    String defaultValue = builderInputs.getString("DefaultValue", "");
    String formatterClassName = builderInputs.getString("FormatterClass", "");
    String formatExpression = builderInputs.getString("FormatExpression", "");
    String translateExpression = builderInputs.getString("TranslateExpression", "");
    String validateExpression = builderInputs.getString("ValidateExpression", "");
    
    if ( (fieldMapperName == null) || (fieldName == null) )
      return;
    
    // For example, mapper "Mapper1" keeps its mappings in the variable "Mapper1_FieldMappings".
    String fieldMappingName = fieldMapperName + "_" + "FieldMappings";
    Variable vMappings = webApp.getVariable(fieldMappingName);
    
    if (vMappings != null){
      String dataVariableName = (String) vMappings.getProperty("FieldData");
      Variable dataVariable = webApp.getVariable(dataVariableName);
      IXml iMappings = (IXml)vMappings.getValue();
      // Matches the field-item whose item-name equals the field name. Without a match, nothing is
      // changed.
      String searchCriterea = "field-mappings/field-item[item-name='" + fieldName + "']";
      IXml iMapping = iMappings.findElement(searchCriterea);
      if (iMapping != null) {
        
        // Set the Required property on the Mapping
        if (valueRequired)
          iMapping.setText("value-required", "true");
        
        if (formatterClassName.length() > 0) {
          iMapping.setText("field-formatter/class-name", formatterClassName);
          // Registers the formatter class as a generation dependency.
          genContext.addDependency("Class", formatterClassName);
        }
        
        if (formatExpression.length() > 0) {
          iMapping.setText("field-formatter/format-data", formatExpression);
        }
        
        if (translateExpression.length() > 0) {
          iMapping.setText("field-formatter/translate-data", translateExpression);
        }
        
        if (validateExpression.length() > 0) {
          iMapping.setText("field-formatter/validate-data", validateExpression);
        }
        
        // Set the Default Value on the Field
        // The DataServiceName of Field should be set, or else we can't locate
        // the proper FieldData Variable.
        String dataSourceName = iMapping.getText("item-datasource-name");
        if (defaultValue.length() > 0)
          setFieldDefaultValue(dataVariable, fieldName, defaultValue, dataSourceName);
      }
    }
  }

  // Set the default Value on the DatSource
  // The DataServiceName of Field should be set, or else we can't locate
  // the proper FieldData Variable.
  private void setFieldDefaultValue(Variable dataVariable, String fieldName, String value, String dataSourceName) {
    IXml iDataSource = (IXml)dataVariable.getValue();
    if (iDataSource != null){
      doSetFieldDefaultValue(iDataSource, value, fieldName, dataSourceName);
    }
    else {
      // create XML from schema
      if (dataVariable.getSchemaPath() != null) {
        String spName = dataVariable.getSchemaPath();
        String rootPath = "";
        // The root element name is the last segment of the schema path. For example,
        // "Orders_Schema/ExcelContent" gives "ExcelContent".
        int idx = spName.lastIndexOf("/");
        if (idx > 0){
          rootPath = spName.substring(idx + 1, spName.length());
        }
        IXml iRoot = XmlUtil.create(rootPath);
        dataVariable.setValue(iRoot);
        doSetFieldDefaultValue((IXml)dataVariable.getValue(), value, fieldName, dataSourceName);
      }
    }
  }
  
  private void doSetFieldDefaultValue(IXml dataSource, String value, String fieldName, String dataSourceName) {
    // We need to get the field using it's full path
    // fieldName has the full path to the field under the root of the dataSource
    // See if the field currently has a value. If it doesn't set it to the default value specified.
    String currentValue = dataSource.getText(fieldName);
    // A field that already holds a non-empty value keeps it. The default only fills empty or
    // absent fields.
    if (currentValue != null && currentValue.length() > 0)
      return;
    else
      dataSource.setText(fieldName,value);
  }
  
}
