/*
 * Wraps a call to com.valvatia.builders.webapp.MethodBuilder, whose inputs are named for the parts
 * of a method: name, arguments, return type, body, a Public flag, imports and a target phase.
 * Getters read each value from the inherited builderInputs by a key in BuilderStaticValues, and
 * setters write it back through setStringInput, setBooleanInput or setXmlInput under the same key.
 * Arguments and Imports are IXml values, Public and RenameExisting are booleans, and the rest are
 * Strings. The constructor fixes the builder id and lists no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class Method extends BaseBuilderAPI {

	public String getName() {
		return builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String value) {
		setStringInput(BuilderStaticValues.Name, value);
	}
	
	/**
	 * Arguments is an IXml value rather than a String. The ArgumentsVAL_ constants share its
	 * prefix, and ArgumentsVAL_Type_ nests eleven type-name strings under Type.
	 */
	public IXml getArguments() {
		return builderInputs.getXml(BuilderStaticValues.Arguments, null);
	}
	public void setArguments(IXml value) {
		setXmlInput(BuilderStaticValues.Arguments, value);
	}
	
	/**
	 * ReturnType is an unchecked String; RTVAL_ holds the same eleven type names as
	 * ArgumentsVAL_Type_ plus "void", twelve in all.
	 */
	public String getReturnType() {
		return builderInputs.getString(BuilderStaticValues.ReturnType, null);
	}
	public void setReturnType(String value) {
		setStringInput(BuilderStaticValues.ReturnType, value);
	}
	
	/**
	 * Body is a single String input, and no parsing or validation of its content happens in this
	 * class.
	 */
	public String getBody() {
		return builderInputs.getString(BuilderStaticValues.Body, null);
	}
	public void setBody(String value) {
		setStringInput(BuilderStaticValues.Body, value);
	}
	
	/**
	 * getPublic and getRenameExisting both pass false as the second argument to getBoolean.
	 */
	public boolean getPublic() {
		return builderInputs.getBoolean(BuilderStaticValues.Public, false);
	}
	public void setPublic(boolean value) {
		setBooleanInput(BuilderStaticValues.Public, value);
	}
	
	/**
	 * Imports, like Arguments, goes through getXml and setXmlInput, so it is carried as IXml and
	 * not as a String list.
	 */
	public IXml getImports() {
		return builderInputs.getXml(BuilderStaticValues.Imports, null);
	}
	public void setImports(IXml value) {
		setXmlInput(BuilderStaticValues.Imports, value);
	}
	
	public boolean getRenameExisting() {
		return builderInputs.getBoolean(BuilderStaticValues.RenameExisting, false);
	}
	public void setRenameExisting(boolean value) {
		setBooleanInput(BuilderStaticValues.RenameExisting, value);
	}
	
	/**
	 * TargetPhase is a String, and nothing in this class restricts it to the six TPVAL_ strings.
	 * LookupTable uses the same TPVAL_ prefix for TablePosition values, so the prefix belongs to
	 * different inputs in different classes.
	 */
	public String getTargetPhase() {
		return builderInputs.getString(BuilderStaticValues.TargetPhase, null);
	}
	public void setTargetPhase(String value) {
		setStringInput(BuilderStaticValues.TargetPhase, value);
	}
	
	public interface BuilderStaticValues {
		public final static java.lang.String BuilderDefId = "com.valvatia.builders.webapp.MethodBuilder";
		
		// Inputs
		public final static java.lang.String Name = "Name";
		public final static java.lang.String Arguments = "Arguments";
		/**
		 * ArgumentsVAL_Name has the same string as the Name key, "Name", so the two compare equal
		 * even though Name is this call's input key and ArgumentsVAL_Name sits among the Arguments
		 * constants.
		 */
		public final static java.lang.String ArgumentsVAL_Name = "Name";
		public final static java.lang.String ArgumentsVAL_Type = "Type";
		public final static java.lang.String ArgumentsVAL_Type_String = "String";
		public final static java.lang.String ArgumentsVAL_Type_IXml = "IXml";
		public final static java.lang.String ArgumentsVAL_Type_Object = "Object";
		public final static java.lang.String ArgumentsVAL_Type_boolean = "boolean";
		public final static java.lang.String ArgumentsVAL_Type_byte = "byte";
		public final static java.lang.String ArgumentsVAL_Type_char = "char";
		public final static java.lang.String ArgumentsVAL_Type_double = "double";
		public final static java.lang.String ArgumentsVAL_Type_float = "float";
		public final static java.lang.String ArgumentsVAL_Type_int = "int";
		public final static java.lang.String ArgumentsVAL_Type_long = "long";
		public final static java.lang.String ArgumentsVAL_Type_short = "short";
		public final static java.lang.String ReturnType = "ReturnType";
		public final static java.lang.String RTVAL_void = "void";
		public final static java.lang.String RTVAL_String = "String";
		public final static java.lang.String RTVAL_IXml = "IXml";
		public final static java.lang.String RTVAL_Object = "Object";
		public final static java.lang.String RTVAL_boolean = "boolean";
		public final static java.lang.String RTVAL_byte = "byte";
		public final static java.lang.String RTVAL_char = "char";
		public final static java.lang.String RTVAL_double = "double";
		public final static java.lang.String RTVAL_float = "float";
		public final static java.lang.String RTVAL_int = "int";
		public final static java.lang.String RTVAL_long = "long";
		public final static java.lang.String RTVAL_short = "short";
		public final static java.lang.String Body = "Body";
		public final static java.lang.String Public = "Public";
		public final static java.lang.String Imports = "Imports";
		public final static java.lang.String RenameExisting = "RenameExisting";
		public final static java.lang.String TargetPhase = "TargetPhase";
		public final static java.lang.String TPVAL_Construction = "Construction";
		public final static java.lang.String TPVAL_PostConstruction = "PostConstruction";
		public final static java.lang.String TPVAL_Modification = "Modification";
		public final static java.lang.String TPVAL_Validation = "Validation";
		public final static java.lang.String TPVAL_Process = "Process";
		public final static java.lang.String TPVAL_Externalize = "Externalize";
	}

	/**
	 * Passes the parent call and the generation context to BaseBuilderAPI with a literal id equal
	 * to BuilderDefId. The literal does not reference that field, so both must change together.
	 */
	public Method(BuilderCall parent, GenContext gc) {
		super(parent, gc, "com.valvatia.builders.webapp.MethodBuilder");
		// The array is empty, so this class declares no required inputs.
		setRequiredInputNames(new String[]{
		});
	}
}
