package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * An API wrapper for a Page Error Message builder instance.  The Page Error Message builder
 * sets the "Page Error Message" attribute for a page.
 */
public class PageErrorMessage extends BaseBuilderAPI {
	/***************** Builder Name  */
	public String getName() { return builderInputs.getString("Name", null); }
	public void setName(String value) { setStringInput("Name", value); }
	
	/***************** Back Pointer to Page Location  */
	public Object getPageLocation() { return builderInputs.getObject("PageLocation", null); }
	/**
	 * PageLocation is an untyped Object, so callers must cast it. The getter's default is null.
	 */
	public void setPageLocation(Object value) { setObjectInput("PageLocation", value); }
	
	/***************** Page Error Message  */
	public String getPageErrorMessage() { return builderInputs.getString("PageErrorMessage", null); }
	/**
	 * The message is stored as plain text; the getter's default is null.
	 */
	public void setPageErrorMessage(String value) { setStringInput("PageErrorMessage", value); }
	
	public PageErrorMessage(BuilderCall parent, GenContext gc) { 
		// Must equal BuilderDefId below; the two are separate literals.
		super(parent, gc, "com.valvatia.builders.webapp.PageErrorMessageBuilder"); 
		// No required inputs are declared.
		setRequiredInputNames(new String[0]); // none
	}
	
	static public interface BuilderStaticValues {
		static public final String BuilderDefId = "com.valvatia.builders.webapp.PageErrorMessageBuilder";
		
		/***************** Builder Name  */
		static public final String Name = "Name";
		
		/***************** Back Pointer to Page Location  */
		static public final String PageLocation = "PageLocation";
		
		/***************** Page Error Message  */
		static public final String PageErrorMessage = "PageErrorMessage";
	}
}
