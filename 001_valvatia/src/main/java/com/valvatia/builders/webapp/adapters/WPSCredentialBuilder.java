package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.api.LinkedJavaObject;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

import javax.servlet.http.HttpServletRequest;

/**
 * Builder that adds an instantiate method to the webapp and a linked java
 * object that uses it. For the JAAS type the generated method returns a new
 * Credential, otherwise it returns a CredentialVault set up with the slot type
 * and the resource name.
 * 
 * @see WebAppBuilder
 */
public class WPSCredentialBuilder implements WebAppBuilder 
{
	private static final String CREDENTIAL_VAULT_CLASS_NAME = "com.valvatia.methods.adapters.credentials.CredentialVaultBase";
	private static final String CREDENTIAL_CLASS_NAME = "com.valvatia.methods.adapters.credentials.CredentialBase";

	public void doBuilderCall(GenContext genContext, WebApp webapp, BuilderCall builderCall, BuilderInputs inputs) 
	{
		String builderID = inputs.getString("Name",null);
		// The default is source text, not a value: it is pasted as-is into the generated
		// setSlotType call, so any Type other than "JAAS" must be a Java expression that compiles
		// in the generated method.
		String type = inputs.getString("Type", "CredentialVault.PORTLET_PRIVATE_SLOT");
		// Only the exact, case-sensitive "JAAS" selects the Credential path. The level 2 message
		// is added, but generation still goes on.
		boolean jaasPrivate = "JAAS".equals(type);
		if (jaasPrivate)
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("WPSCredentialBuilder.JAAS_only_in_WP_4"));
		String resourceName = inputs.getString("ResourceName", null);
		// ResourceName is required only on the vault path. A missing or empty one adds a level 1
		// message and returns before any method or linked object is added.
		if (!jaasPrivate && (resourceName == null || resourceName.length() == 0)) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("WPSCredentialBuilder.Missing_input__ResourceName"));
			return;
		}

		// Both names come from the Name input, e.g. "cv1" gives "instantiateMethod_cv1" and
		// "Credential_cv1". A null Name becomes the text "null".
		String instantiateMethodName = "instantiateMethod_" + builderID;
		String ljoName = "Credential_" + builderID;
		String credClass = getCredentialClass(genContext,jaasPrivate);
		Method instantiateMethod = webapp.addMethod(instantiateMethodName);
		instantiateMethod.setReturnType("Object");
		// The wildcard import lets the generated body name CredentialVault, Credential and a short
		// class name from getCredentialClass unqualified.
		instantiateMethod.addImport("com.valvatia.methods.adapters.credentials.*");
		
		if (jaasPrivate)
			instantiateMethod.setBody(getCredentialMethod(credClass));	
		else
			instantiateMethod.setBody(getCredentialVaultMethod(type,resourceName, credClass));	
		// The linked object refers to the instantiate method by name, so it must use the same name
		// the method was added under.
		addLinkedObject(genContext, builderCall, ljoName, jaasPrivate,
				instantiateMethodName);
	}
	
	/**
	 * Create and invoke linked java object builder.
	 */
	private void addLinkedObject(GenContext genContext,
			BuilderCall builderCall,
			String ljoName,
			boolean jaasPrivate,
			String instantiateMethodName) 
	{
		LinkedJavaObject ljo = new LinkedJavaObject(builderCall,genContext);
		ljo.setName(ljoName);
		// The declared class is always one of the two fixed Base classes, whatever class name the
		// instantiate method actually constructs.
		if (jaasPrivate)
			ljo.setClassName(CREDENTIAL_CLASS_NAME);	
		else
			ljo.setClassName(CREDENTIAL_VAULT_CLASS_NAME);			
		ljo.setInstantiateMethod(instantiateMethodName);
		ljo.invokeBuilder();
	}	
	
	/**
	 * slotType is inserted as code and resourceName inside a string literal. For example,
	 * ("CredentialVault.PORTLET_PRIVATE_SLOT", "db") yields
	 * setSlotType(CredentialVault.PORTLET_PRIVATE_SLOT) and setResourceName("db").
	 */
	private String getCredentialVaultMethod(String slotType, String resourceName, String credClass) 
	{
		return "{\n" +
		"   CredentialVault credentialVault = new " + credClass + "();\n" +
		"   credentialVault.setSlotType(" + slotType + ");\n" +
		"   credentialVault.setResourceName(\"" + resourceName + "\");\n" +
		"   return credentialVault;\n" +
		"}";
	}

	private String getCredentialMethod(String credClass) {
		return "{\n" +
		"   Credential credential = new " + credClass + "();\n" +
		"   return credential;\n" +
		"}";
	}


	/** Returns the handler class to be used in constructing a credential vault.
	 *  checks for a request attribute named wpf.credential.vault.handler first and
	 *  returns the value if set.  Otherwise returns the default implementation.
	 *  
	 * @param genContext GenContext to pull HttpRequest from
	 * @param jaasPrivate True if Credential is being created, false for CredentialVault 
	 * @return The name of the handler class
	 */
	private static String getCredentialClass(GenContext genContext, boolean jaasPrivate) {
		
		// The short name resolves through the generated method's wildcard import.
		String className = jaasPrivate ? "CredentialBase" : "CredentialVaultBase";
		
		Object reqObj = null;
		if (genContext != null)	{
	 		reqObj = genContext.getAttribute("BS_HTTPRequest");		
		}
		// instanceof is false for null, so a missing request keeps the default. A request
		// attribute that is not a String throws ClassCastException at the cast.
		if (reqObj != null && reqObj instanceof HttpServletRequest)	{
			HttpServletRequest req = (HttpServletRequest) reqObj;
			String tmp = (String)req.getAttribute("wpf.credential.vault.handler");
			if (tmp != null) {
				className = tmp;
			}
		}
		System.out.println("\nDEBUG: CredVault handler class = " + className);
		return className;
	}
}
