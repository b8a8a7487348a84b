package com.valvatia.webapp.structures;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.ExemplarManager;
import com.valvatia.webapp.DataDefinitionContainer;
import com.valvatia.webapp.DataDefinitionElement;
import com.valvatia.webapp.DataDefinitionLeaf;
import com.valvatia.webapp.WebApp;
import com.valvatia.xml.schema.Schema;

import java.util.Map;

/**
 * Base class for interpreting the Schema into DataDefinition objects.
 */
public abstract class SchemaInterpreter {

	/**
	 * create a SchemaInterpreter
	 *  
	 * @return SchemaInterpreter
	 */
	public static SchemaInterpreter createSchemaInterpreter() {
		// The implementation is loaded by class name. The cast fails if the loaded class is not a
		// SchemaInterpreter.
		return (SchemaInterpreter) ExemplarManager.getClassInstance(
				"com.valvatia.builders.webapp.pageautomation.XercesSchemaInterpreter");
	}

	/**
	 * Get a DataDefinition for a particular element
	 * 
	 * @return the next element to represent a DataDefinition
	 */
	public abstract DataDefinitionElement interpretSchema(
		Schema schema,
		String name,
		String urlBase);
	
	/**
	 * Get the entire map of elements from the schema.
	 * 
	 * @return map containing name to DataDefinitionElement
	 */
	public abstract Map interpretCompleteSchema(
		Schema schema,
		String urlBase);

	/**
	 * Get and set the BuilderCall
	 * 
	 * @param builderCall The value to set.
	 */
	public abstract BuilderCall getBuilderCall();
	public abstract void setBuilderCall(BuilderCall builderCall);

	/**
	 * Get and Set the WebApp
	 * 
	 * @param webApp The value to set.
	 */
	public abstract WebApp getWebApp();
	public abstract void setWebApp(WebApp webApp);

     /**
      * SchemaImpl passes a null parent to create top-level definitions.
      */
     public abstract DataDefinitionLeaf createLeaf(WebApp webApp, BuilderCall builderCall,
     DataDefinitionContainer currentParent,
     String name,
     String label);     
 
    public abstract DataDefinitionContainer createContainer(WebApp webApp, BuilderCall builderCall,
			DataDefinitionContainer currentParent,
			String name,
			String label,
			String xpath);    
   
}
