/*
 * Generates a method that creates a credential storage object for a named resource, and registers
 * a linked Java object that calls it. A missing or empty ResourceName stops generation with an
 * error.
 */
package com.valvatia.builders.webapp.adapters;

import com.valvatia.builders.webapp.api.LinkedJavaObject;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.WebApp;

public class CredentialBuilder implements WebAppBuilder
{
  private static final String CREDENTIAL_STORAGE_CLASS_NAME = "com.valvatia.methods.adapters.credentials.CredentialStorage";
  
  public void doBuilderCall(
          GenContext genContext,
          WebApp webApp,
          BuilderCall builderCall,
          BuilderInputs builderInputs)
  {
    // Name is used as given; a null Name gives method names ending in "null".
    String builderName = builderInputs.getString("Name", null);
    
    String resourceName = builderInputs.getString("ResourceName",
            null);
    
    if ((resourceName == null) || (resourceName.length() == 0))
    {
      builderCall.addMessage(
              BuilderCall.SEVERITY_ERROR,
              Messages.getString("CredentialBuilder.Missing_input__ResourceName")); //$NON-NLS-1$
      return;
    }

    // For Name "cred" this gives instantiateMethod_cred and Credential_cred.
    String instantiateMethod =  new StringBuffer("instantiateMethod_").append(builderName).toString();
    String ljoName =  new StringBuffer("Credential_").append(builderName).toString();
    
    Method method = webApp.addMethod(instantiateMethod);
    method.setReturnType( "Object" );
    method.addImport( "com.valvatia.methods.adapters.credentials.*" );
    // The body is set before the linked object is added, and the linked object refers to this
    // method by name.
    method.setBody( getCredentialMethod(resourceName) );
    
    addLinkedObject(genContext, builderCall, ljoName, instantiateMethod);

  }
  
  private void addLinkedObject(GenContext genContext, BuilderCall builderCall, String ljoName, String instantiateMethod)
  {
    LinkedJavaObject ljo = new LinkedJavaObject(builderCall, genContext);
    ljo.setName( ljoName );                 // variable name for storing the credential storage object
    ljo.setClassName( CREDENTIAL_STORAGE_CLASS_NAME );   // classname of object to be returned
    ljo.setInstantiateMethod( instantiateMethod ); // name of the generated method that instantiates/returns it
    ljo.invokeBuilder();
  }

  /**
   * The resource name is inserted verbatim into a Java string literal in the generated body.
   */
  private String getCredentialMethod(String resourceName)
  {
    return new StringBuffer()
      .append("{\n")
      .append("    CredentialStorage storage = CredentialStorageClassFactory.getCredentialStorage();\n")
      .append("    storage.setResourceName(\"").append(resourceName).append("\");\n")
      .append("    return storage;\n")
      .append("}\n") 
      .toString(); 
  }
  

}
