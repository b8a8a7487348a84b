/*
 * Exposes the inputs of a table-column builder as typed properties. Each property is stored in the
 * inherited builderInputs under a fixed string key. Getters read with a null fallback for strings
 * and false for booleans, and setters pass the value under the same key to the inherited
 * setStringInput or setBooleanInput. The constructor binds the instance to a parent call, a
 * generation context and a builder definition id. The nested interface repeats every key, plus the
 * allowed values of several inputs, as constants.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * The key strings in the accessors are written out literally rather than taken from
 * BuilderStaticValues. Renaming an input therefore means changing the getter literal, the setter
 * literal and the matching constant together, or reads and writes will stop meeting.
 */
public class TableColumn extends BaseBuilderAPI {

    /**
     * The null passed as fallback is what callers receive when the store holds no Name value, so
     * callers must handle null for this and every other string getter in the class.
     */
    public String getName() {
       return builderInputs.getString("Name", null);
    }
    public void setName(String value) {
       setStringInput("Name", value);
    }

    public String getTableName() {
       return builderInputs.getString("TableName", null);
    }
    public void setTableName(String value) {
       setStringInput("TableName", value);
    }

    public String getColumnTagName() {
       return builderInputs.getString("ColumnTagName", null);
    }
    public void setColumnTagName(String value) {
       setStringInput("ColumnTagName", value);
    }

    /**
     * The value is a plain string, not an enum. The expected values are the HCTVAL_ constants,
     * including "Image Button" with its space, and nothing in this class rejects other text.
     */
    public String getHeaderCellType() {
       return builderInputs.getString("HeaderCellType", null);
    }
    public void setHeaderCellType(String value) {
       setStringInput("HeaderCellType", value);
    }

    public String getHeaderText() {
       return builderInputs.getString("HeaderText", null);
    }
    public void setHeaderText(String value) {
       setStringInput("HeaderText", value);
    }

    public String getHeaderImageURL() {
       return builderInputs.getString("HeaderImageURL", null);
    }
    public void setHeaderImageURL(String value) {
       setStringInput("HeaderImageURL", value);
    }

    /**
     * The action type and the action itself are stored as two independent strings; this class
     * never checks one against the other. The expected type values are the HATVAL_ constants.
     */
    public String getHeaderActionType() {
       return builderInputs.getString("HeaderActionType", null);
    }
    public void setHeaderActionType(String value) {
       setStringInput("HeaderActionType", value);
    }

    public String getHeaderAction() {
       return builderInputs.getString("HeaderAction", null);
    }
    public void setHeaderAction(String value) {
       setStringInput("HeaderAction", value);
    }

    /**
     * The data cell settings mirror the header ones key for key, with DCTVAL_ and DATVAL_
     * constants in place of HCTVAL_ and HATVAL_, so a change to one side usually needs the same
     * change on the other.
     */
    public String getDataCellType() {
       return builderInputs.getString("DataCellType", null);
    }
    public void setDataCellType(String value) {
       setStringInput("DataCellType", value);
    }

    public String getDataActionType() {
       return builderInputs.getString("DataActionType", null);
    }
    public void setDataActionType(String value) {
       setStringInput("DataActionType", value);
    }

    public String getDataAction() {
       return builderInputs.getString("DataAction", null);
    }
    public void setDataAction(String value) {
       setStringInput("DataAction", value);
    }

    /**
     * The value is stored as a string with no parsing here, whatever kind of value it carries.
     */
    public String getVisibilitySetterValue() {
       return builderInputs.getString("VisibilitySetterValue", null);
    }
    public void setVisibilitySetterValue(String value) {
       setStringInput("VisibilitySetterValue", value);
    }

    public String getAlign() {
       return builderInputs.getString("Align", null);
    }
    public void setAlign(String value) {
       setStringInput("Align", value);
    }

    public String getValign() {
       return builderInputs.getString("Valign", null);
    }
    public void setValign(String value) {
       setStringInput("Valign", value);
    }

    public String getStyleClass() {
       return builderInputs.getString("StyleClass", null);
    }
    public void setStyleClass(String value) {
       setStringInput("StyleClass", value);
    }

    public String getHeaderForm() {
       return builderInputs.getString("HeaderForm", null);
    }
    public void setHeaderForm(String value) {
       setStringInput("HeaderForm", value);
    }

    public String getHeaderTarget() {
       return builderInputs.getString("HeaderTarget", null);
    }
    public void setHeaderTarget(String value) {
       setStringInput("HeaderTarget", value);
    }

    /**
     * An unset input reads as false because of the false fallback, so through this getter a caller
     * cannot tell an explicit false from a missing value.
     */
    public boolean getHeaderRenderOuterPage() {
       return builderInputs.getBoolean("HeaderRenderOuterPage", false);
    }
    public void setHeaderRenderOuterPage(boolean value) {
       setBooleanInput("HeaderRenderOuterPage", value);
    }

    public String getDataForm() {
       return builderInputs.getString("DataForm", null);
    }
    public void setDataForm(String value) {
       setStringInput("DataForm", value);
    }

    public String getDataTarget() {
       return builderInputs.getString("DataTarget", null);
    }
    public void setDataTarget(String value) {
       setStringInput("DataTarget", value);
    }

    /**
     * This getter has the same false fallback as the header variant, so both render flags read as
     * off until set.
     */
    public boolean getDataRenderOuterPage() {
       return builderInputs.getBoolean("DataRenderOuterPage", false);
    }
    public void setDataRenderOuterPage(boolean value) {
       setBooleanInput("DataRenderOuterPage", value);
    }

    /**
     * The definition id passed to super must stay equal to BuilderStaticValues.BuilderDefId. The
     * empty array marks no input as required, so any getter may return its fallback.
     */
    public TableColumn(BuilderCall parent, GenContext gc) {
       super(parent, gc, "com.valvatia.builders.webapp.TableColumnBuilder");
       setRequiredInputNames(new String[] {
       });
    }


    /**
     * Fields declared in an interface are implicitly public, static and final, so these are
     * constants reachable without an instance, for example
     * TableColumn.BuilderStaticValues.HeaderText. Each indented entry lists an allowed value for
     * the input named just above it.
     */
    public interface BuilderStaticValues {
      public final String BuilderDefId            = "com.valvatia.builders.webapp.TableColumnBuilder";
      public final String Name                    = "Name";
      public final String TableName               = "TableName";
      public final String ColumnTagName           = "ColumnTagName";
      public final String HeaderCellType          = "HeaderCellType";
        public final String HCTVAL_Text           = "Text";
        public final String HCTVAL_Link           = "Link";
        public final String HCTVAL_Button         = "Button";
        public final String HCTVAL_Image          = "Image";
        public final String HCTVAL_ImageButton    = "Image Button";
      public final String HeaderText              = "HeaderText";
      public final String HeaderImageURL          = "HeaderImageURL";
      public final String HeaderActionType        = "HeaderActionType";
        /**
         * The HATVAL_ and DATVAL_ sets hold identical strings, as do the HCTVAL_ and DCTVAL_ sets,
         * so any value valid for the header input is also valid for the matching data input.
         */
        public final String HATVAL_Submitformandinvokeaction = "Submit form and invoke action";
        public final String HATVAL_SubmitformtoURL = "Submit form to URL";
        public final String HATVAL_Linktoanaction = "Link to an action";
        public final String HATVAL_LinktoaURL     = "Link to a URL";
      public final String HeaderAction            = "HeaderAction";
      public final String DataCellType            = "DataCellType";
        public final String DCTVAL_Text           = "Text";
        public final String DCTVAL_Link           = "Link";
        public final String DCTVAL_Button         = "Button";
        public final String DCTVAL_Image          = "Image";
        public final String DCTVAL_ImageButton    = "Image Button";
      public final String DataActionType          = "DataActionType";
        public final String DATVAL_Submitformandinvokeaction = "Submit form and invoke action";
        public final String DATVAL_SubmitformtoURL = "Submit form to URL";
        public final String DATVAL_Linktoanaction = "Link to an action";
        public final String DATVAL_LinktoaURL     = "Link to a URL";
      public final String DataAction              = "DataAction";
      public final String VisibilitySetterValue   = "VisibilitySetterValue";
      public final String Align                   = "Align";
      public final String Valign                  = "Valign";
      public final String StyleClass              = "StyleClass";
      public final String HeaderForm              = "HeaderForm";
      public final String HeaderTarget            = "HeaderTarget";
      public final String HeaderRenderOuterPage   = "HeaderRenderOuterPage";
        /**
         * These are the text forms of the boolean render-outer-page inputs, for code that handles
         * input values as strings rather than booleans.
         */
        public final String HROPVAL_false         = "false";
        public final String HROPVAL_true          = "true";
      public final String DataForm                = "DataForm";
      public final String DataTarget              = "DataTarget";
      public final String DataRenderOuterPage     = "DataRenderOuterPage";
        public final String DROPVAL_false         = "false";
        public final String DROPVAL_true          = "true";
    }
}
