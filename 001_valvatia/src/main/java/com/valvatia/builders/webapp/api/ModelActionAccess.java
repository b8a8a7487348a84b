/*
 * Wraps one call to the ModelActionAccessBuilder definition, exposing a string Name and an `IXml`
 * `PublicActions` structure. Each is read from `builderInputs` and written through inherited
 * helpers under matching keys.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * An API wrapper for a Model Action Access builder instance.
 */
public class ModelActionAccess extends BaseBuilderAPI {
	/***************** Builder Name  */
	public String getName() { return builderInputs.getString("Name", null); }
	public void setName(String value) { setStringInput("Name", value); }
	
	/***************** Public Actions  */
	public IXml getPublicActions() { return builderInputs.getXml("PublicActions", null); }
	/**
	 * Stored as XML via `setXmlInput`; its entries use the attribute named by `PAVAL_ActionName`.
	 */
	public void setPublicActions(IXml value) { setXmlInput("PublicActions", value); }
	
	public ModelActionAccess(BuilderCall parent, GenContext gc) { 
		super(parent, gc, "com.valvatia.builders.webapp.ModelActionAccessBuilder"); 
		// Empty array: no input is marked required.
		setRequiredInputNames(new String[0]); // none
	}
	
	static public interface BuilderStaticValues {
		/**
		 * Must match the id passed to super in the constructor.
		 */
		static public final String BuilderDefId = "com.valvatia.builders.webapp.ModelActionAccessBuilder";
		
		/***************** Builder Name  */
		static public final String Name = "Name";
		
		/***************** Public Actions  */
		static public final String PublicActions = "PublicActions";
		
		// Possible substructure attributes
		static public final String PAVAL_ActionName = "ActionName";
	}
}
