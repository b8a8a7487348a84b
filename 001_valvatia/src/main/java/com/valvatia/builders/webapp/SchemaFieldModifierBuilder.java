/*
 * Applies data definitions to an existing schema in the WebApp. The schema is found by the
 * SchemaName input, and a DataDefinitionModifier collects definitions in order: first an optional
 * base definitions file, then either the DataDefinition input (when DataDefinitionFromUI is true)
 * or the file named by DataDefinitionFile. Only after all definitions are added does updateSchema
 * change the schema. A missing schema, or a missing file name when the UI is not the source, adds
 * an error and returns without updating.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.DataDefinitionModifier;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.WebApp;

public class SchemaFieldModifierBuilder implements WebAppBuilder {
    
    /**
     * Keys under which doBuilderCall reads its builder inputs.
     */
    public static interface Constants {
        public static final String Name = "Name";
        public static final String SchemaName = "SchemaName";
        public static final String DataDefinitionFromUI = "DataDefinitionFromUI";
        public static final String DataDefinitionFile = "DataDefinitionFile";
        public static final String BaseDataDefinitionFile = "BaseDataDefinitionFile";
        public static final String DataDefinitionEditor = "DataDefinitionEditor";
        public static final String DataDefinition = "DataDefinition";
        public static final String ContainerElement = "ContainerElement";
        public static final String SaveDataDefButton = "SaveDataDefButton";
        public static final String ReorderFlag = "ReorderFlag";
    }
    
    /**
     * Applies data definitions, taken from the builder inputs or from a data
     * definition file, to the named schema.
     * 
     * @param context The build context for this builder call
     * @param webApp The WebApp being generated
     * @param builderCall The BuilderCall object carrying data supplied in this builder call
     * @param builderInputs The inputs of this builder call
     */
    public void doBuilderCall(GenContext context, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        
        @SuppressWarnings("unused")
        String name = builderInputs.getString( Constants.Name, (String)null);
        String schemaName = builderInputs.getString( Constants.SchemaName, (String)null);
        // Defaults to false, so when the input is absent the definitions must come from
        // DataDefinitionFile.
        boolean dataDefinitionFromUI = builderInputs.getBoolean( Constants.DataDefinitionFromUI, false);
        String dataDefinitionFile = builderInputs.getString( Constants.DataDefinitionFile, (String)null);
        String baseDataDefinitionFile = builderInputs.getString( Constants.BaseDataDefinitionFile, (String)null);            
        @SuppressWarnings("unused")
        IXml dataDefinitionEditor = builderInputs.getXml( Constants.DataDefinitionEditor, null);    
        IXml dataDefinition = builderInputs.getXml( Constants.DataDefinition, null);
        @SuppressWarnings("unused")
        String saveButton = builderInputs.getString( Constants.SaveDataDefButton, null );
        @SuppressWarnings("unused")
        String containerPath = builderInputs.getString( Constants.ContainerElement, null );
        // Defaults to true, unlike DataDefinitionFromUI, so reordering is on unless the input
        // turns it off.
        boolean reorderFlag = builderInputs.getBoolean( Constants.ReorderFlag, true);
        
        // reset inputs
        builderInputs.setString( Constants.Name, schemaName );
        
        Schema schema = webApp.getSchema( schemaName );
        // An unknown schema name ends the call here, before any definition file is read.
        if( schema == null ) {
            String msg = Messages.getString("SchemaFieldModifierBuilder.0"); //$NON-NLS-1$
            msg = StringUtil.printf( msg, schemaName);
            builderCall.addMessage( BuilderCall.SEVERITY_ERROR, msg );
            return;
        }
        
        // Holds the UI-supplied definition, and is replaced by the file contents when
        // DataDefinitionFromUI is false.
        IXml data = dataDefinition;
        DataDefinitionModifier schemaModifier = new DataDefinitionModifier( context, webApp, builderCall );
        // The flag is set on the modifier before any definitions are added or the schema is
        // updated.
        schemaModifier.setReorderFlag( reorderFlag );
        
        // Base definitions are added before the main ones, so the modifier receives them first.
        if( baseDataDefinitionFile != null ) {
            IXml baseData = DataDefinitionModifier.readDataDefinitionFile( builderCall, baseDataDefinitionFile );
            schemaModifier.addDataDefinitions( baseData );
        }
        
        if( !dataDefinitionFromUI ) {
            // A file name is needed when the definitions do not come from the UI; without one the
            // call stops, and base definitions already added are never applied because
            // updateSchema is not reached.
            if( dataDefinitionFile == null ) {
                builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SchemaFieldModifierBuilder.1") ); //$NON-NLS-1$
                return;
            }
            else {
                data = DataDefinitionModifier.readDataDefinitionFile( builderCall, dataDefinitionFile );
            }
        }
        // when the definition comes from the UI, data is already set
        schemaModifier.addDataDefinitions( data );
        // Runs once, after every definition source has been added to the modifier.
        schemaModifier.updateSchema( schema );
        
    }
}
