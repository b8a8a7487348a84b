/*
 * Presents the inputs of com.valvatia.builders.webapp.MenuBuilder as typed getters and setters
 * over the inherited builderInputs store. Each pair uses one key from BuilderStaticValues. All
 * inputs are Strings except PageLocation, which is an Object. The constructor fixes the builder id
 * and lists no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

public class Menu extends BaseBuilderAPI {

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String value) {
		setStringInput(BuilderStaticValues.Name, value);
	}
	
	/**
	 * Read with getObject and written with setObjectInput, so no type is checked in this class and
	 * callers must cast the result.
	 */
	public Object getPageLocation() {
		return builderInputs.getObject(BuilderStaticValues.PageLocation, null);
	}
	public void setPageLocation(Object value) {
		setObjectInput(BuilderStaticValues.PageLocation, value);
	}
	
	public String getMenuData() {
		return builderInputs.getString(BuilderStaticValues.MenuData, null);
	}
	public void setMenuData(String value) {
		setStringInput(BuilderStaticValues.MenuData, value);
	}
	
	public String getMenuThemeFile() {
		return builderInputs.getString(BuilderStaticValues.MenuThemeFile, null);
	}
	public void setMenuThemeFile(String value) {
		setStringInput(BuilderStaticValues.MenuThemeFile, value);
	}
	
	/**
	 * MenuOrientation is an unchecked String. The MOVAL_ values are lowercase, "horizontal" and
	 * "vertical", unlike the capitalised value strings in the other classes, so a case-sensitive
	 * equals against "Horizontal" would fail.
	 */
	public String getMenuOrientation() {
		return builderInputs.getString(BuilderStaticValues.MenuOrientation, null);
	}
	public void setMenuOrientation(String value) {
		setStringInput(BuilderStaticValues.MenuOrientation, value);
	}
	
	/**
	 * MenuLeftPosition and MenuTopPosition are Strings, not numbers, and this class neither adds
	 * nor strips units from them.
	 */
	public String getMenuLeftPosition() {
		return builderInputs.getString(BuilderStaticValues.MenuLeftPosition, null);
	}
	public void setMenuLeftPosition(String value) {
		setStringInput(BuilderStaticValues.MenuLeftPosition, value);
	}
	
	public String getMenuTopPosition() {
		return builderInputs.getString(BuilderStaticValues.MenuTopPosition, null);
	}
	public void setMenuTopPosition(String value) {
		setStringInput(BuilderStaticValues.MenuTopPosition, value);
	}
	
	public interface BuilderStaticValues {
		/**
		 * Matches the literal in the constructor's super call, which does not reference this
		 * field, so both must change together.
		 */
		public final static java.lang.String BuilderDefId = "com.valvatia.builders.webapp.MenuBuilder";
		
		// Inputs
		public final static java.lang.String Name = "Name";
		public final static java.lang.String PageLocation = "PageLocation";
		public final static java.lang.String MenuData = "MenuData";
		public final static java.lang.String MenuThemeFile = "MenuThemeFile";
		public final static java.lang.String MenuOrientation = "MenuOrientation";
		public final static java.lang.String MOVAL_horizontal = "horizontal";
		public final static java.lang.String MOVAL_vertical = "vertical";
		public final static java.lang.String MenuLeftPosition = "MenuLeftPosition";
		public final static java.lang.String MenuTopPosition = "MenuTopPosition";
	}

	public Menu(BuilderCall parent, GenContext gc) {
		super(parent, gc, "com.valvatia.builders.webapp.MenuBuilder");
		// The array is empty, so no input is declared required.
		setRequiredInputNames(new String[]{
		});
	}
}
