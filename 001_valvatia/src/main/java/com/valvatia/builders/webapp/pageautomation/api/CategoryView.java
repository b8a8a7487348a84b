/*
 * A typed wrapper over the inputs of one call to a category-view builder. Each getter reads a
 * named entry from the inherited builderInputs with a fixed default, and each setter writes it
 * back through the base class's typed setter for that kind of value. The constructor binds the
 * wrapper to its parent call and generation context under the builder id in BuilderStaticValues.
 * BuilderStaticValues gathers the input names, along with the literal values that some inputs are
 * documented to take.
 */
package com.valvatia.builders.webapp.pageautomation.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class CategoryView extends BaseBuilderAPI
{
   /**
    * Returns null when Name has not been set; every string getter here defaults to null in the
    * same way.
    */
   public String getName() {
      return builderInputs.getString("Name", null);
   }
   public void setName(String value) {
      setStringInput("Name", value);
   }

   public String getField() {
      return builderInputs.getString("Field", null);
   }
   public void setField(String value) {
      setStringInput("Field", value);
   }

   /**
    * A boolean input that was never set reads as false, so callers cannot tell an unset input from
    * one explicitly set to false.
    */
   public boolean getUseExplicitCategoryRows() {
      return builderInputs.getBoolean("UseExplicitCategoryRows", false);
   }
   public void setUseExplicitCategoryRows(boolean value) {
      setBooleanInput("UseExplicitCategoryRows", value);
   }

   /**
    * The list comes back as XML, or null when absent; BuilderStaticValues names its row keys with
    * the CLVAL_ prefix and the row types Category and Normal.
    */
   public IXml getCategoryList() {
      return builderInputs.getXml("CategoryList", null);
   }
   public void setCategoryList(IXml value) {
      setXmlInput("CategoryList", value);
   }

   public boolean getSpanColumns() {
      return builderInputs.getBoolean("SpanColumns", false);
   }
   public void setSpanColumns(boolean value) {
      setBooleanInput("SpanColumns", value);
   }

   public String getExpandedImage() {
      return builderInputs.getString("ExpandedImage", null);
   }
   public void setExpandedImage(String value) {
      setStringInput("ExpandedImage", value);
   }

   public String getCollapsedImage() {
      return builderInputs.getString("CollapsedImage", null);
   }
   public void setCollapsedImage(String value) {
      setStringInput("CollapsedImage", value);
   }

   /**
    * The accepted values are the ECTVAL_ constants (Icon, Text, Both), but this getter passes
    * through whatever string is stored without checking it.
    */
   public String getExpandCollapseTrigger() {
      return builderInputs.getString("ExpandCollapseTrigger", null);
   }
   public void setExpandCollapseTrigger(String value) {
      setStringInput("ExpandCollapseTrigger", value);
   }

   /**
    * The expected values are the DCVAL_ constants (None, Method, Auto); as with the other getters,
    * the stored string is returned without validation.
    */
   public String getDataCategorization() {
      return builderInputs.getString("DataCategorization", null);
   }
   public void setDataCategorization(String value) {
      setStringInput("DataCategorization", value);
   }

   /**
    * XML rows keyed by the CTVAL_ names, each with a Type drawn from CaseInsensitive,
    * CaseSensitive, Date or Numbers; null when unset.
    */
   public IXml getCategorizationTypes() {
      return builderInputs.getXml("CategorizationTypes", null);
   }
   public void setCategorizationTypes(IXml value) {
      setXmlInput("CategorizationTypes", value);
   }

   public String getDateFormat() {
      return builderInputs.getString("DateFormat", null);
   }
   public void setDateFormat(String value) {
      setStringInput("DateFormat", value);
   }

   /**
    * The builder id is passed to the base constructor, and the empty array means no input name is
    * listed as required.
    */
   public CategoryView(BuilderCall parent, GenContext gc)
   {
      super(parent, gc, BuilderStaticValues.BuilderDefId);
      setRequiredInputNames(new String[]{
      });
   }

   /**
    * The accessors above use string literals rather than these constants, so renaming an input
    * means changing both the literal in its accessor and the matching constant here.
    */
   public interface BuilderStaticValues
   {
      public static final String 		BuilderDefId = "com.valvatia.builders.webapp.pageautomation.CategoryViewBuilder";
      public static final String 		Name = "Name";
      public static final String 		Field = "Field";
      public static final String 		UseExplicitCategoryRows = "UseExplicitCategoryRows";
      public static final String 		UECRVAL_true = "true";
      public static final String 		UECRVAL_false = "false";
      public static final String 		CategoryList = "CategoryList";
      public static final String 		CLVAL_Name = "Name";
      public static final String 		CLVAL_Type = "Type";
      public static final String 		CLVAL_Type_Category = "Category";
      public static final String 		CLVAL_Type_Normal = "Normal";
      public static final String 		SpanColumns = "SpanColumns";
      public static final String 		ExpandedImage = "ExpandedImage";
      public static final String 		CollapsedImage = "CollapsedImage";
      public static final String 		ExpandCollapseTrigger = "ExpandCollapseTrigger";
      public static final String 		ECTVAL_Icon = "Icon";
      public static final String 		ECTVAL_Text = "Text";
      public static final String 		ECTVAL_Both = "Both";
      public static final String 		DataCategorization = "DataCategorization";
      public static final String 		DCVAL_None = "None";
      public static final String 		DCVAL_Method = "Method";
      public static final String 		DCVAL_Auto = "Auto";
      public static final String 		CategorizationTypes = "CategorizationTypes";
      public static final String 		CTVAL_Name = "Name";
      public static final String 		CTVAL_Type = "Type";
      public static final String 		CTVAL_Type_CaseInsensitive = "CaseInsensitive";
      public static final String 		CTVAL_Type_CaseSensitive = "CaseSensitive";
      public static final String 		CTVAL_Type_Date = "Date";
      public static final String 		CTVAL_Type_Numbers = "Numbers";
      public static final String 		DateFormat = "DateFormat";
      public static final String 		DateSample = "DateSample";
      public static final String 		_DataType = "_DataType";
      /**
       * The DTVAL_ values repeat the CTVAL_Type_ strings one for one, so a type chosen in
       * CategorizationTypes compares equal to the matching data-type constant.
       */
      public static final String 		DTVAL_CaseInsensitive = "CaseInsensitive";
      public static final String 		DTVAL_CaseSensitive = "CaseSensitive";
      public static final String 		DTVAL_Date = "Date";
      public static final String 		DTVAL_Numbers = "Numbers";
   }
}
