/*
 * Holds the mapping for one form field: its HTML item name and type, the data source name it binds
 * to, whether a value is required, and a field-formatter block naming a formatter class with
 * format, translate and validate expressions and error messages. Instances are filled either from
 * names alone or from an XML element with the same child names that createFieldMapperItem writes,
 * which setFieldMappings reads. createFieldMapperItem goes the other way, writing a field-item
 * element with the formatter entries left empty.
 */
package com.valvatia.methods;

import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;

/**
 * This is a helper class that is used for reading the field
 * mapping information.
 */
public class FieldMapperInfo {
    private String htmlTagName;
    
    private String xPath;
    /**
     * May carry a path before a slash, which getDataSourceName strips.
     */
    private String dataSourceName;
    
    /**
     * The mapping element that getElementText and the public getFormatExpression read; null for
     * instances built from names.
     */
    private IXml iFieldMappings;
    private String formatterClassName;
    private String formatData;
    private String translateData;
    private String validateData;
    private String translateErrorMessage;
    private String validateErrorMessage;
    
    /**
     * Raw text of value-required; isValueRequired interprets it.
     */
    private String valueRequired;
    private String htmlType;

    /**
     * The data source name defaults to the HTML name.
     */
    public FieldMapperInfo( String htmlTagName ){
        this.htmlTagName = htmlTagName;
        this.dataSourceName = htmlTagName;
    }
    
    public FieldMapperInfo( String htmlTagName, String dataSourceName ){
        this( htmlTagName );
        this.dataSourceName = dataSourceName;
    }
    
    /**
     * The element is stored before item-name is read because getElementText reads the stored
     * field; mappings must not be null, since setFieldMappings calls findElement on it.
     */
    public FieldMapperInfo( IXml mappings ) {
        this.iFieldMappings = mappings;
        this.htmlTagName = getElementText("item-name");
        setFieldMappings(mappings);
    }
    
    /**
     * Replaces the stored element and rereads every field except the HTML name; all formatter
     * values become null when there is no field-formatter child.
     */
    public void setFieldMappings(IXml mappings) {
        this.iFieldMappings = mappings;
        
        this.htmlType = getElementText("item-html-type");
        this.dataSourceName = getElementText("item-datasource-name");
        this.valueRequired = getElementText("value-required");
        
        IXml ff = mappings.findElement("field-formatter");
        this.formatterClassName = getFormatExpression(ff,"class-name");
        this.formatData = getFormatExpression(ff,"format-data");
        this.translateData = getFormatExpression(ff,"translate-data");
        this.validateData = getFormatExpression(ff,"validate-data");
        this.translateErrorMessage = getFormatExpression(ff,"translate-errormessage");
        this.validateErrorMessage = getFormatExpression(ff,"validate-errormessage");
    }
    
    public String getXPath() {
        return this.xPath;
    }
    
    public String getHtmlTagName() {
        return this.htmlTagName;
    }
    
    
    /**
     * Drops everything up to and including the first slash, but only when the slash is not the
     * first character: "Orders/total" gives "total", "a/b/c" gives "b/c", "/total" is returned
     * unchanged, and null falls back to the HTML name.
     */
    public String getDataSourceName() {
        if (this.dataSourceName == null)
            return getHtmlTagName();
        else {
            int idx = this.dataSourceName.indexOf("/");
            if (idx > 0) 
                return this.dataSourceName.substring(idx + 1, this.dataSourceName.length());
            else
                return this.dataSourceName;
        }
    }
    
    public String getFormatterClassName() {
        return this.formatterClassName;
    }
    
    /**
     * Only "true", ignoring case, means required; null or any other text does not.
     */
    public boolean isValueRequired() {
        if("true".equalsIgnoreCase(this.valueRequired))
            return true;
        else
            return false;
    }

    public String getFormatExpression() {
        return this.formatData;
    }

    public String getTranslateExpression() {
        return this.translateData;
    }
    
    public String getValidateExpression() {
        return this.validateData;
    }
    
    public String getValidateErrorMessage() {
        return this.validateErrorMessage;
    }
    
    public String getTranslateErrorMessage() {
        return this.translateErrorMessage;
    }
    
    
    public String getElementText(String fieldName) {
        if (this.iFieldMappings == null || fieldName == null)
            return null;
        return this.iFieldMappings.getText(fieldName);
    }

    /**
     * Reads from the field-formatter element itself, while the public overload below reaches the
     * same names through a path from the whole mapping element.
     */
    private String getFormatExpression(IXml fieldFormatter, String fieldName) {
        if (fieldFormatter == null || fieldName == null)
            return null;
        return fieldFormatter.getText(fieldName);
    }

    public String getFormatExpression(String fieldName) {
        if (this.iFieldMappings == null || fieldName == null)
            return null;
        return this.iFieldMappings.getText(StringUtil.strcat("field-formatter/", fieldName));
    }

    public void createElementName() {
        
    }

    /**
     * Only the item name, HTML type and data source name get text; the default value,
     * value-required and every formatter entry are written as empty elements.
     */
    public IXml createFieldMapperItem() {
        IXml fieldMapping = XmlUtil.create("field-item");
        
        fieldMapping.addChildWithText("item-name", this.htmlTagName);
        fieldMapping.addChildElement("item-default-value");
        fieldMapping.addChildWithText("item-html-type", this.htmlType);

        IXml formatterInfo = fieldMapping.addChildElement("field-formatter");
        formatterInfo.addChildElement("class-name");
        formatterInfo.addChildElement("format-data");
        formatterInfo.addChildElement("translate-data");
        formatterInfo.addChildElement("translate-errormessage");
        formatterInfo.addChildElement("validate-data");
        formatterInfo.addChildElement("validate-errormessage");
        fieldMapping.addChildElement("value-required");
        
        fieldMapping.addChildWithText("item-datasource-name", this.dataSourceName);
        return fieldMapping;
    }

    public String getHtmlType() {
        return htmlType;
    }
    public void setHtmlType(String type) {
        this.htmlType = type;
    }
    
    /**
     * Case-insensitive match against text, checkbox, textarea and select; null, empty or any other
     * type such as "radio" returns false.
     */
    public boolean isHtmlInputType() {
        if( this.htmlType == null || this.htmlType.length() == 0 )
            return false;
        
        if (this.htmlType.equalsIgnoreCase("text") ||
            this.htmlType.equalsIgnoreCase("checkbox") ||
            this.htmlType.equalsIgnoreCase("textarea") ||
            this.htmlType.equalsIgnoreCase("select"))
            return true;
        
        return false;
    }
}
