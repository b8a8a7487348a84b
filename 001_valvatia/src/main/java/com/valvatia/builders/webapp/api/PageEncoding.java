package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * An API wrapper for a Page Encoding builder instance.  The Page Encoding builder
 * adds character encoding logic to a page method of an existing page.
 */
public class PageEncoding extends BaseBuilderAPI {
	/***************** Builder Name  */
	public String getName() { return builderInputs.getString("Name", null); }
	public void setName(String value) { setStringInput("Name", value); }
	
	/***************** Encoding to Add  */
	public String getEncoding() { return builderInputs.getString("Encoding", null); }
	public void setEncoding(String value) { setStringInput("Encoding", value); }
	
	/***************** Remove Encodings From All Pages?  */
	public boolean getAllPages() { return builderInputs.getBoolean("AllPages", false); }
	/**
	 * AllPages reads as false when it was never set.
	 */
	public void setAllPages(boolean value) { setBooleanInput("AllPages", value); }
	
	/***************** Collection of Sub-Sections Affected by this Instance  */
	public IXml getPageSettings() { return builderInputs.getXml("PageSettings", null); }
	/**
	 * PageSettings is XML. Each entry uses the Name and Use attributes given by PSVAL_Name and
	 * PSVAL_Use. Use holds the text "true" or "false", because it sits inside the XML rather than
	 * behind a boolean getter.
	 */
	public void setPageSettings(IXml value) { setXmlInput("PageSettings", value); }
	
	/***************** Decode Inputs Used on Page?  */
	public boolean getDecodeInputs() { return builderInputs.getBoolean("DecodeInputs", false); }
	public void setDecodeInputs(boolean value) { setBooleanInput("DecodeInputs", value); }
	
	public PageEncoding(BuilderCall parent, GenContext gc) { 
		// Must equal BuilderDefId below.
		super(parent, gc, "com.valvatia.builders.webapp.PageEncodingBuilder"); 
		// No required inputs are declared.
		setRequiredInputNames(new String[0]); // none
	}
	
	/**
	 * PSVAL_Name has the same text as the top-level Name key, but it names an attribute inside
	 * PageSettings entries.
	 */
	static public interface BuilderStaticValues {
		static public final String BuilderDefId = "com.valvatia.builders.webapp.PageEncodingBuilder";
		
		/***************** Builder Name  */
		static public final String Name = "Name";
		
		/***************** Encoding to Add  */
		static public final String Encoding = "Encoding";
		
		/***************** Remove Encodings From All Pages?  */
		static public final String AllPages = "AllPages";
		
		/***************** Collection of Sub-Sections Affected by this Instance  */
		static public final String PageSettings = "PageSettings";
		
		// Possible substructure attributes
		static public final String PSVAL_Name = "Name";
		static public final String PSVAL_Use = "Use";
		
		// Possible values for PSVAL_Use
		static public final String PSVAL_Use_true = "true";
		static public final String PSVAL_Use_false = "false";
		
		/***************** Decode Inputs Used on Page?  */
		static public final String DecodeInputs = "DecodeInputs";
	}
}
