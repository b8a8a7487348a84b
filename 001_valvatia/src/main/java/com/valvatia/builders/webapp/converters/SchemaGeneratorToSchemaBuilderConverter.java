/*
 * Sets the schema source type to "Explicit" on the call's inputs, through a Schema view bound to
 * them, and then hands the call to the default conversion.
 */
package com.valvatia.builders.webapp.converters;

import com.valvatia.builders.webapp.api.Schema;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.implementation.DefaultBuilderCallConverter;

public class SchemaGeneratorToSchemaBuilderConverter extends DefaultBuilderCallConverter {

	public void convert(BuilderCall call, String builderDefID) {
		
		BuilderInputs builderInputs = call.getBuilderInputs();
		Schema schema = new Schema(null, null);
		schema.setBuilderInputs(builderInputs);
		schema.setSchemaSourceType("Explicit");
		super.convert(call, builderDefID);
	}

}
