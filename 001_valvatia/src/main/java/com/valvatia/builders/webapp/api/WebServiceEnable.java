/*
 * Exposes the inputs of the builder definition named by BuilderDefId as typed getters and setters
 * over the inherited builderInputs, with each accessor pair sharing one key from the nested
 * BuilderStaticValues interface. Only string and IXml input types are used; even the true/false
 * choices such as MustUnderstand and ContentLengthZero are kept as strings. The constructor names
 * the definition id and declares no required inputs.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

public class WebServiceEnable extends BaseBuilderAPI {

	public WebServiceEnable(BuilderCall parent, GenContext gc) {
		// Same wiring as the chart wrapper: the definition id from BuilderStaticValues goes to the
		// base class, and the empty array marks no input as required.
		super(parent, gc, BuilderStaticValues.BuilderDefId);		
		setRequiredInputNames(new String[] {});
	}
	
	// Accessors
	
	
	public String getName() {
		return this.builderInputs.getString(BuilderStaticValues.Name, null);
	}
	public void setName(String value) {
		setStringInput(BuilderStaticValues.Name, value);
	}

	public String getMethodName() {
		return this.builderInputs.getString(BuilderStaticValues.MethodName, null);
	}
	public void setMethodName(String value) {
		setStringInput(BuilderStaticValues.MethodName, value);
	}

	public String getNamespace() {
		return this.builderInputs.getString(BuilderStaticValues.Namespace, null);
	}
	public void setNamespace(String value) {
		setStringInput(BuilderStaticValues.Namespace, value);
	}

	public String getDummyDontAsk() {
		return this.builderInputs.getString(BuilderStaticValues.DummyDontAsk, null);
	}
	public void setDummyDontAsk(String value) {
		setStringInput(BuilderStaticValues.DummyDontAsk, value);
	}

	public String getMustUnderstand() {
		// MustUnderstand stores the MUVAL strings "true" or "false" rather than a boolean, so
		// checking it takes string equality, not a boolean test.
		return this.builderInputs.getString(BuilderStaticValues.MustUnderstand, null);
	}
	public void setMustUnderstand(String value) {
		setStringInput(BuilderStaticValues.MustUnderstand, value);
	}

	public IXml getSOAPHeaders() {
		// SOAP headers, actors and response headers are each an IXml structure; the SOAPHVAL,
		// SOAPAVAL and SOAPRHVAL constants give the field names and field values used inside them.
		return this.builderInputs.getXml(BuilderStaticValues.SOAPHeaders, null);
	}
	public void setSOAPHeaders(IXml value) {
		setXmlInput(BuilderStaticValues.SOAPHeaders, value);
	}

	public IXml getSOAPActors() {
		return this.builderInputs.getXml(BuilderStaticValues.SOAPActors, null);
	}
	public void setSOAPActors(IXml value) {
		setXmlInput(BuilderStaticValues.SOAPActors, value);
	}

	public IXml getSOAPResponseHeaders() {
		return this.builderInputs.getXml(BuilderStaticValues.SOAPResponseHeaders, null);
	}
	public void setSOAPResponseHeaders(IXml value) {
		setXmlInput(BuilderStaticValues.SOAPResponseHeaders, value);
	}

	public String getStyle() {
		// Style takes "rpc" or "document" and EncodingStyle takes "encoded" or "literal"; the two
		// are set independently of each other.
		return this.builderInputs.getString(BuilderStaticValues.Style, null);
	}
	public void setStyle(String value) {
		setStringInput(BuilderStaticValues.Style, value);
	}

	public String getEncodingStyle() {
		return this.builderInputs.getString(BuilderStaticValues.EncodingStyle, null);
	}
	public void setEncodingStyle(String value) {
		setStringInput(BuilderStaticValues.EncodingStyle, value);
	}

	public String getContentLengthZero() {
		// ContentLengthZero follows the same string "true"/"false" pattern as MustUnderstand.
		return this.builderInputs.getString(BuilderStaticValues.ContentLengthZero, null);
	}
	public void setContentLengthZero(String value) {
		setStringInput(BuilderStaticValues.ContentLengthZero, value);
	}

	
	 // Values
	 	
	public interface BuilderStaticValues {

		/**
		 * Definition id passed to the base constructor; each key constant below uses its own name
		 * as its string value.
		 */
		public static final String BuilderDefId = "com.valvatia.builders.webapp.WebServiceEnableBuilder"; 
	
		public static final String Name = "Name";
		
		public static final String MethodName = "MethodName";
		
		public static final String Namespace = "Namespace";
		
		public static final String ResetNamespace = "ResetNamespace";
		
		public static final String DummyDontAsk = "DummyDontAsk";				
		
		public static final String MustUnderstand = "MustUnderstand";
			public static final String MUVAL_true = "true";
			
			public static final String MUVAL_false = "false";				
			
		public static final String SOAPHeaders = "SOAPHeaders";
			/**
			 * Field names for entries of the SOAPHeaders structure; constants suffixed with a
			 * field name, such as SOAPHVAL_Use_literal, are the values that field may hold.
			 */
			public static final String SOAPHVAL_Name = "Name";
			
			public static final String SOAPHVAL_Namespace = "Namespace";
			
			public static final String SOAPHVAL_Type = "Type";
			
			public static final String SOAPHVAL_Use = "Use";
			
			public static final String SOAPHVAL_Required = "Required";
			
			public static final String SOAPHVAL_WSDL = "WSDL";
			
			public static final String SOAPHVAL_Use_literal = "literal";
			
			public static final String SOAPHVAL_Use_encoded = "encoded";
			
			public static final String SOAPHVAL_Required_false = "false";
			
			public static final String SOAPHVAL_Required_true = "true";
			
			public static final String SOAPHVAL_WSDL_false = "false";
			
			public static final String SOAPHVAL_WSDL_true = "true";				
			
		public static final String SOAPActors = "SOAPActors";
			public static final String SOAPAVAL_actorURI = "actorURI";				
			
		public static final String SOAPResponseHeaders = "SOAPResponseHeaders";
			/**
			 * Response headers use the same Name, Namespace, Type and Use fields as request
			 * headers but have no Required or WSDL fields.
			 */
			public static final String SOAPRHVAL_Name = "Name";
			
			public static final String SOAPRHVAL_Namespace = "Namespace";
			
			public static final String SOAPRHVAL_Type = "Type";
			
			public static final String SOAPRHVAL_Use = "Use";
			
			public static final String SOAPRHVAL_Use_literal = "literal";
			
			public static final String SOAPRHVAL_Use_encoded = "encoded";				
			
		public static final String Style = "Style";
			public static final String StyleVAL_rpc = "rpc";
			
			public static final String StyleVAL_document = "document";				
			
		public static final String EncodingStyle = "EncodingStyle";
			public static final String ESVAL_encoded = "encoded";
			
			public static final String ESVAL_literal = "literal";				
			
		public static final String ContentLengthZero = "ContentLengthZero";
			public static final String CLZVAL_true = "true";
			
			public static final String CLZVAL_false = "false";				
			
    }
    
}
