/*
 * Wraps the inputs of the builder named by BuilderDefId as typed get and set pairs over the
 * inherited builderInputs store, adding no fields of its own. String inputs are read with null as
 * the default and the four boolean inputs with false. Each value is written back under the same
 * key through the set*Input helper for its type. The keys form two parallel groups, one plain and
 * one prefixed Sample, and each accessor touches only its own key.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class ExcelImport extends BaseBuilderAPI {

	/**
	 * Key constants have values equal to their identifiers. Constants with a VAL_ prefix are
	 * choice strings, not keys.
	 */
	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.ExcelImportBuilder";
		public static final String Name = "Name";
		public static final String FileToImport = "FileToImport";
		public static final String GenerateSchema = "GenerateSchema";
		/**
		 * GSVAL_ strings are the listed choices for GenerateSchema. getGenerateSchema returns
		 * whatever string was stored, which need not be one of these three.
		 */
		public static final String GSVAL_OnDesignerRegen = "OnDesignerRegen";
		public static final String GSVAL_OnEveryRegen = "OnEveryRegen";
		public static final String GSVAL_OnlyWhenBuilderChangesAreDetected = "OnlyWhenBuilderChangesAreDetected";
		public static final String ContentSelectionMethod = "ContentSelectionMethod";
		/**
		 * CSMVAL_ strings are the listed choices for ContentSelectionMethod.
		 * setContentSelectionMethod does not restrict its argument to them.
		 */
		public static final String CSMVAL_Automatic = "Automatic";
		public static final String CSMVAL_Bounded = "Bounded";
		public static final String CSMVAL_ByRange = "ByRange";
		public static final String Sheet = "Sheet";
		/**
		 * UpperLeftCell, LowerRightCell and Range are three independent keys, so setting Range
		 * leaves the two corner cells as they were, and the reverse.
		 */
		public static final String UpperLeftCell = "UpperLeftCell";
		public static final String LowerRightCell = "LowerRightCell";
		public static final String Range = "Range";
		public static final String HasHeaderRow = "HasHeaderRow";
		public static final String PreserveEmptyRows = "PreserveEmptyRows";
		public static final String PreserveCellFormatting = "PreserveCellFormatting";
		/**
		 * The Sample keys mirror FileToImport, Sheet, UpperLeftCell, LowerRightCell and Range one
		 * for one. Because they are stored under their own names, setting SampleSheet leaves Sheet
		 * untouched.
		 */
		public static final String UseSampleFile = "UseSampleFile";
		public static final String SampleFileToImport = "SampleFileToImport";
		public static final String SampleSheet = "SampleSheet";
		public static final String SampleUpperLeftCell = "SampleUpperLeftCell";
		public static final String SampleLowerRightCell = "SampleLowerRightCell";
		public static final String SampleRange = "SampleRange";
	}

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String val) {
		setStringInput(BuilderStaticValues.Name, val);
	}

	public String getFileToImport() {
		return builderInputs.getString(BuilderStaticValues.FileToImport, null);
	}
	public void setFileToImport(String val) {
		setStringInput(BuilderStaticValues.FileToImport, val);
	}

	public String getGenerateSchema() {
		return builderInputs.getString(BuilderStaticValues.GenerateSchema, null);
	}
	public void setGenerateSchema(String val) {
		setStringInput(BuilderStaticValues.GenerateSchema, val);
	}

	public String getContentSelectionMethod() {
		return builderInputs.getString(BuilderStaticValues.ContentSelectionMethod, null);
	}
	public void setContentSelectionMethod(String val) {
		setStringInput(BuilderStaticValues.ContentSelectionMethod, val);
	}

	public String getSheet() {
		return builderInputs.getString(BuilderStaticValues.Sheet, null);
	}
	public void setSheet(String val) {
		setStringInput(BuilderStaticValues.Sheet, val);
	}

	public String getUpperLeftCell() {
		return builderInputs.getString(BuilderStaticValues.UpperLeftCell, null);
	}
	public void setUpperLeftCell(String val) {
		setStringInput(BuilderStaticValues.UpperLeftCell, val);
	}

	public String getLowerRightCell() {
		return builderInputs.getString(BuilderStaticValues.LowerRightCell, null);
	}
	public void setLowerRightCell(String val) {
		setStringInput(BuilderStaticValues.LowerRightCell, val);
	}

	public String getRange() {
		return builderInputs.getString(BuilderStaticValues.Range, null);
	}
	public void setRange(String val) {
		setStringInput(BuilderStaticValues.Range, val);
	}

	/**
	 * Booleans use false as the default argument. An unset HasHeaderRow therefore reads the same
	 * as one explicitly set to false, and this getter cannot tell the two apart.
	 */
	public boolean getHasHeaderRow() {
		return builderInputs.getBoolean(BuilderStaticValues.HasHeaderRow, false);
	}
	public void setHasHeaderRow(boolean val) {
		setBooleanInput(BuilderStaticValues.HasHeaderRow, val);
	}

	public boolean getPreserveEmptyRows() {
		return builderInputs.getBoolean(BuilderStaticValues.PreserveEmptyRows, false);
	}
	public void setPreserveEmptyRows(boolean val) {
		setBooleanInput(BuilderStaticValues.PreserveEmptyRows, val);
	}

	public boolean getPreserveCellFormatting() {
		return builderInputs.getBoolean(BuilderStaticValues.PreserveCellFormatting, false);
	}
	public void setPreserveCellFormatting(boolean val) {
		setBooleanInput(BuilderStaticValues.PreserveCellFormatting, val);
	}

	/**
	 * UseSampleFile is read on its own. The Sample getters below return their stored values
	 * whatever this flag holds.
	 */
	public boolean getUseSampleFile() {
		return builderInputs.getBoolean(BuilderStaticValues.UseSampleFile, false);
	}
	public void setUseSampleFile(boolean val) {
		setBooleanInput(BuilderStaticValues.UseSampleFile, val);
	}

	public String getSampleFileToImport() {
		return builderInputs.getString(BuilderStaticValues.SampleFileToImport, null);
	}
	public void setSampleFileToImport(String val) {
		setStringInput(BuilderStaticValues.SampleFileToImport, val);
	}

	public String getSampleSheet() {
		return builderInputs.getString(BuilderStaticValues.SampleSheet, null);
	}
	public void setSampleSheet(String val) {
		setStringInput(BuilderStaticValues.SampleSheet, val);
	}

	public String getSampleUpperLeftCell() {
		return builderInputs.getString(BuilderStaticValues.SampleUpperLeftCell, null);
	}
	public void setSampleUpperLeftCell(String val) {
		setStringInput(BuilderStaticValues.SampleUpperLeftCell, val);
	}

	public String getSampleLowerRightCell() {
		return builderInputs.getString(BuilderStaticValues.SampleLowerRightCell, null);
	}
	public void setSampleLowerRightCell(String val) {
		setStringInput(BuilderStaticValues.SampleLowerRightCell, val);
	}

	public String getSampleRange() {
		return builderInputs.getString(BuilderStaticValues.SampleRange, null);
	}
	public void setSampleRange(String val) {
		setStringInput(BuilderStaticValues.SampleRange, val);
	}

	/**
	 * The superclass constructor runs first with this builder's id. Only then is the
	 * required-input list registered.
	 */
	public ExcelImport(BuilderCall bc, GenContext gc) {
		super(bc, gc, BuilderStaticValues.BuilderDefId);
		// The array is empty, so no input name is handed over here.
		setRequiredInputNames(new String[] {
			});
	}
}
