/*
 * Wraps four builder inputs as typed accessors over the inherited builderInputs store, under the
 * builder id in BuilderDefId. Name and SubFolder are strings, PageLocation is an Object, and
 * ProcessErrors is a boolean.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class FileUpload extends BaseBuilderAPI {

	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.FileUploadBuilder";
		public static final String Name = "Name";
		public static final String PageLocation = "PageLocation";
		public static final String SubFolder = "SubFolder";
		public static final String ProcessErrors = "ProcessErrors";
	}

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String val) {
		setStringInput(BuilderStaticValues.Name, val);
	}

	public Object getPageLocation() {
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}
	public void setPageLocation(Object val) {
		setObjectInput(BuilderStaticValues.PageLocation, val);
	}

	public String getSubFolder() {
		return builderInputs.getString(BuilderStaticValues.SubFolder, null);
	}
	public void setSubFolder(String val) {
		setStringInput(BuilderStaticValues.SubFolder, val);
	}

	/**
	 * False is the default argument, so an unset ProcessErrors reads as false.
	 */
	public boolean getProcessErrors() {
		return builderInputs.getBoolean(BuilderStaticValues.ProcessErrors, false);
	}
	public void setProcessErrors(boolean val) {
		setBooleanInput(BuilderStaticValues.ProcessErrors, val);
	}

	/**
	 * The superclass receives the id first, then an empty array of required input names is
	 * registered.
	 */
	public FileUpload(BuilderCall bc, GenContext gc) {
		super(bc, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {
			});
	}
}
