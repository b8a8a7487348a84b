/*
 * Wraps three inputs of the builder named by BuilderDefId, Name, PageLocation and ActionName, as
 * typed accessors over the inherited builderInputs store. Strings use a null default and
 * PageLocation is a plain Object.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class Frame extends BaseBuilderAPI {

	public interface BuilderStaticValues {
		public static final String BuilderDefId = "com.valvatia.builders.webapp.FrameBuilder";
		public static final String Name = "Name";
		public static final String PageLocation = "PageLocation";
		public static final String ActionName = "ActionName";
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

	public String getActionName() {
		return builderInputs.getString(BuilderStaticValues.ActionName, null);
	}
	public void setActionName(String val) {
		setStringInput(BuilderStaticValues.ActionName, val);
	}

	/**
	 * The superclass receives the builder id first, then an empty array of required input names is
	 * registered.
	 */
	public Frame(BuilderCall bc, GenContext gc) {
		super(bc, gc, BuilderStaticValues.BuilderDefId);
		setRequiredInputNames(new String[] {
			});
	}
}
