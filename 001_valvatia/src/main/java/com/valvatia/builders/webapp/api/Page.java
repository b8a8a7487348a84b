package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * An API wrapper for a Page builder instance.  The Page builder creates new pages
 * and modifies or updates existing pages.
 */
public class Page extends BaseBuilderAPI {
	/***************** Page Name  */
	public String getName() { return builderInputs.getString("Name", null); }
	/**
	 * The label here is "Page Name", but the value is still stored under the key Name, like the
	 * builder name in the other wrappers.
	 */
	public void setName(String value) { setStringInput("Name", value); }
	
	/***************** Page Data  */
	public String getPageData() { return builderInputs.getString("PageData", null); }
	public void setPageData(String value) { setStringInput("PageData", value); }
	
	/***************** Public Page?  */
	public boolean getPublic() { return builderInputs.getBoolean("Public", false); }
	public void setPublic(boolean value) { setBooleanInput("Public", value); }
	
	/***************** Absolute URLs?  */
	public boolean getAbsoluteURLs() { return builderInputs.getBoolean("AbsoluteURLs", false); }
	public void setAbsoluteURLs(boolean value) { setBooleanInput("AbsoluteURLs", value); }
	
	/***************** Append Page Method?  */
	public boolean getRenameExisting() { return builderInputs.getBoolean("RenameExisting", false); }
	/**
	 * Labelled "Append Page Method?" but stored under RenameExisting. Like the other booleans
	 * here, it reads as false when unset.
	 */
	public void setRenameExisting(boolean value) { setBooleanInput("RenameExisting", value); }
	
	public Page(BuilderCall parent, GenContext gc) { 
		// Must equal BuilderDefId below; the two are separate literals.
		super(parent, gc, "com.valvatia.builders.webapp.PageBuilder"); 
		setRequiredInputNames(new String[0]); // none
	}
	
	static public interface BuilderStaticValues {
		static public final String BuilderDefId = "com.valvatia.builders.webapp.PageBuilder";
		
		/***************** Page Name  */
		static public final String Name = "Name";
		
		/***************** Page Data  */
		static public final String PageData = "PageData";
		
		/***************** Public Page?  */
		static public final String Public = "Public";
		
		/***************** Absolute URLs?  */
		static public final String AbsoluteURLs = "AbsoluteURLs";
		
		/***************** Append Page Method?  */
		static public final String RenameExisting = "RenameExisting";
	}
}
