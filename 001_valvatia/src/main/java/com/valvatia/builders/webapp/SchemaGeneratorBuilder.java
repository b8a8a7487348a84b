package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Schema;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.SchemaSampleData;

import java.text.MessageFormat;

/**
 *
 * Builder that generates a Schema from Sample Variables data.  The builder takes
 * the builder call name and appends "GeneratedSchema" to create a valid
 * schema variable name.  
 * 
 */
public class SchemaGeneratorBuilder implements WebAppBuilder, IExemplar {

	/**
	 * Input into which the generated schema text is written back at design time.
	 */
	public static final String SCHEMA_DATA_INPUT = "SchemaSourceValue"; //$NON-NLS-1$

	/**
	 * Generates a schema from the XML in the sample data variable, stores it in a
	 * hidden variable and adds a Schema builder call that refers to that variable.
	 * 
	 * @param genContext
	 *            The build context for this builder call
	 * @param webApp
	 *            The WebApp being generated
	 * @param builderCall
	 *            The BuilderCall object carrying data supplied in this builder call
	 * @param builderInputs
	 *            The inputs of this builder call
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {

		String name = builderInputs.getString( "Name", "SchemaGenerator" );
		// For example, the name "Orders" gives the variable "OrdersGeneratedSchema".
		String schemaVarName = new StringBuffer().append(name).append("GeneratedSchema").toString();//$NON-NLS-1$ 
		
		String variableName = builderInputs.getString("SampleData", null);		
		Variable sampleVar = webApp.getVariable(variableName);		
		
		if (sampleVar == null) {
			String pattern = Messages.getString("SchemaGeneratorBuilder.Variable_must_come_before_this_call_in_the_builder_call_list") ;
	        String message = MessageFormat.format(pattern, variableName);
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, message); 
			return;
		}

		// instanceof is false for null, so an empty variable gets the same error as one that holds
		// something other than XML.
		if (!(sampleVar.getValue() instanceof IXml)) {			
			String pattern = Messages.getString("SchemaGeneratorBuilder.Variable_is_empty_or_does_not_contain_XML") ; //$NON-NLS-1$
	        String message = MessageFormat.format(pattern, variableName);
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR,  message); 
			return;
		}
		
		boolean includeAttributes = builderInputs.getBoolean("IncludeAttributes", false);	
		String pfx = builderInputs.getString("TargetNamespacePrefix", null);
		String uri = builderInputs.getString("TargetNamespaceURI", null);
		// A trailing colon is dropped, so "tns:" becomes "tns".
		if (pfx != null && pfx.endsWith(":")) {
			pfx = pfx.substring(0, pfx.length() - 1);
		}		
		IXml sampleData = (IXml)sampleVar.getValue();
		IXml schemaData = SchemaSampleData.createSchemaFromSampleData(sampleData, pfx, uri, includeAttributes);		
		if (schemaData == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SchemaGeneratorBuilder.Unable_to_create_schema_from_sample_data_10")); 
			return;
		}
		

		// The hidden variable has to exist before the Schema builder is invoked, because that
		// builder looks up the variable named in its URI.
		Variable schemaVar = webApp.addVariable(schemaVarName, "XMLData"); //$NON-NLS-1$
		schemaVar.setValue(schemaData);
		schemaVar.setHidden(true);

		/* Builder Call - Schema */
		Schema schema = new Schema(builderCall, genContext);		
		schema.setName(name);
		// For example, "${Variables/OrdersGeneratedSchema}", which is the variable form the Schema
		// builder parses.
		schema.setURI(new StringBuffer().append("${Variables/").append(schemaVarName).append("}").toString());//$NON-NLS-1$
		schema.invokeBuilder();		
		
		boolean modifyVariable = builderInputs.getBoolean("ModifyVariable", false);
		if (modifyVariable) {
		    IXml sd = (IXml)sampleVar.getValue();
		    if (sd != null) {
		        // The path is the schema name plus the root element name, for example
		        // "Orders/Order".
		        if (sd.getName() != null)
		            sampleVar.setSchemaPath(new StringBuffer().append(name).append("/").append(sd.getName()).toString());
		    }
		}
		
		// schemaData is never null here, because the null case returned earlier.
		if (genContext.isDesignTime() && schemaData != null) {
			builderInputs.setString(SCHEMA_DATA_INPUT, schemaData.toString());
		}
	}

	/**
	 * Creates a new instance of this builder.
	 * 
	 * @return the new instance
	 */
	public Object newInstance() {
		return new SchemaGeneratorBuilder();
	}

}
