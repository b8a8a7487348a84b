/*
 * Wraps one call to the MethodCallBuilder definition as typed getter/setter pairs. Each getter
 * reads `builderInputs` under a fixed string key, and the matching setter writes the same key
 * through the inherited `set*Input` helpers. String getters pass null as the fallback argument,
 * and boolean getters pass false. Five numbered argument sources and five numbered argument types
 * are kept as ten separate string inputs, not as a list. `BuilderStaticValues` repeats each key
 * and the definition id as constants, so callers can refer to them without literals.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * An API wrapper for a Method Call builder instance.
 */
public class MethodCall extends BaseBuilderAPI {
	/***************** Builder Name  */
	public String getName() { return builderInputs.getString("Name", null); }
	/**
	 * Uses the same "Name" key as the getter above; if the two literals drifted apart, the
	 * setter's value would never be seen by the getter.
	 */
	public void setName(String value) { setStringInput("Name", value); }
	
	/***************** Name of Method to Call  */
	public String getMethodName() { return builderInputs.getString("MethodName", null); }
	/**
	 * Stored as a plain string under "MethodName"; nothing here checks that such a method exists.
	 */
	public void setMethodName(String value) { setStringInput("MethodName", value); }
	
	/***************** Public to the Page?  */
	public boolean getPublic() { return builderInputs.getBoolean("Public", false); }
	/**
	 * Goes through `setBooleanInput`, unlike the string inputs, so the stored value pairs with the
	 * `getBoolean` read and its false fallback.
	 */
	public void setPublic(boolean value) { setBooleanInput("Public", value); }
	
	/******************* Argument Values */
	
	/***************** Argument Source - 1  */
	public String getArgumentSource1() { return builderInputs.getString("ArgumentSource1", null); }
	/**
	 * Source slots are numbered 1 to 5, and each source N lines up with `ArgumentType` N further
	 * down.
	 */
	public void setArgumentSource1(String value) { setStringInput("ArgumentSource1", value); }
	
	/***************** Argument Source - 2  */
	public String getArgumentSource2() { return builderInputs.getString("ArgumentSource2", null); }
	public void setArgumentSource2(String value) { setStringInput("ArgumentSource2", value); }
	
	/***************** Argument Source - 3  */
	public String getArgumentSource3() { return builderInputs.getString("ArgumentSource3", null); }
	public void setArgumentSource3(String value) { setStringInput("ArgumentSource3", value); }
	
	/***************** Argument Source - 4  */
	public String getArgumentSource4() { return builderInputs.getString("ArgumentSource4", null); }
	public void setArgumentSource4(String value) { setStringInput("ArgumentSource4", value); }
	
	/***************** Argument Source - 5  */
	public String getArgumentSource5() { return builderInputs.getString("ArgumentSource5", null); }
	/**
	 * Slot 5 is the last one; this wrapper offers no accessor for a sixth argument.
	 */
	public void setArgumentSource5(String value) { setStringInput("ArgumentSource5", value); }
	
	/******************* Argument Types */
	
	/***************** Argument Type - 1  */
	public String getArgumentType1() { return builderInputs.getString("ArgumentType1", null); }
	/**
	 * Type slot 1 describes the value held in `ArgumentSource1`; both are free-form strings here.
	 */
	public void setArgumentType1(String value) { setStringInput("ArgumentType1", value); }
	
	/***************** Argument Type - 2  */
	public String getArgumentType2() { return builderInputs.getString("ArgumentType2", null); }
	public void setArgumentType2(String value) { setStringInput("ArgumentType2", value); }
	
	/***************** Argument Type - 3  */
	public String getArgumentType3() { return builderInputs.getString("ArgumentType3", null); }
	public void setArgumentType3(String value) { setStringInput("ArgumentType3", value); }
	
	/***************** Argument Type - 4  */
	public String getArgumentType4() { return builderInputs.getString("ArgumentType4", null); }
	public void setArgumentType4(String value) { setStringInput("ArgumentType4", value); }
	
	/***************** Argument Type - 5  */
	public String getArgumentType5() { return builderInputs.getString("ArgumentType5", null); }
	/**
	 * Like the source slots, the type slots stop at 5.
	 */
	public void setArgumentType5(String value) { setStringInput("ArgumentType5", value); }
	
	/***************** Append Page Method?  */
	public boolean getRenameExisting() { return builderInputs.getBoolean("RenameExisting", false); }
	/**
	 * Reads and writes the "RenameExisting" key, which `BuilderStaticValues` also exposes under
	 * that name.
	 */
	public void setRenameExisting(boolean value) { setBooleanInput("RenameExisting", value); }
	
	public MethodCall(BuilderCall parent, GenContext gc) { 
		// This id string must stay identical to `BuilderStaticValues.BuilderDefId`, because both
		// name the same builder definition.
		super(parent, gc, "com.valvatia.builders.webapp.MethodCallBuilder"); 
		// An empty array means this wrapper marks none of its inputs as required.
		setRequiredInputNames(new String[0]); // none
	}
	
	/**
	 * Holds only constants. `_ArgMismatch` is listed among them but has no getter or setter in
	 * this class.
	 */
	static public interface BuilderStaticValues {
		static public final String BuilderDefId = "com.valvatia.builders.webapp.MethodCallBuilder";
		
		/***************** Builder Name  */
		static public final String Name = "Name";
		
		/***************** Name of Method to Call  */
		static public final String MethodName = "MethodName";
		
		/***************** Public to the Page?  */
		static public final String Public = "Public";
		
		/******************* Validation Values */
		static public final String _ArgMismatch = "_ArgMismatch";
		
		/******************* Argument Values */
		
		/***************** Argument Source - 1  */
		static public final String ArgumentSource1 = "ArgumentSource1";
		
		/***************** Argument Source - 2  */
		static public final String ArgumentSource2 = "ArgumentSource2";
		
		/***************** Argument Source - 3  */
		static public final String ArgumentSource3 = "ArgumentSource3";
		
		/***************** Argument Source - 4  */
		static public final String ArgumentSource4 = "ArgumentSource4";
		
		/***************** Argument Source - 5  */
		static public final String ArgumentSource5 = "ArgumentSource5";
		
		/******************* Argument Types */
		
		/***************** Argument Type - 1  */
		static public final String ArgumentType1 = "ArgumentType1";
		
		/***************** Argument Type - 2  */
		static public final String ArgumentType2 = "ArgumentType2";
		
		/***************** Argument Type - 3  */
		static public final String ArgumentType3 = "ArgumentType3";
		
		/***************** Argument Type - 4  */
		static public final String ArgumentType4 = "ArgumentType4";
		
		/***************** Argument Type - 5  */
		static public final String ArgumentType5 = "ArgumentType5";
		
		/***************** Append Page Method?  */
		static public final String RenameExisting = "RenameExisting";
	}
}
