package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.WebAppSchema;
import com.valvatia.xml.schema.SchemaCache;

import java.net.URL;

/**
 * A builder which creates a Schema object in the WebApp object model.
 * The source for the schema can come from a literal, a URI, or from the
 * contents of an existing variable.
 */
public class SchemaBuilder implements WebAppBuilder, IExemplar {

	/**
	 * Records which source produced the schema; only TYPE_URL later causes a file dependency to be
	 * registered.
	 */
	private static final int TYPE_VARIABLE = 1;
	private static final int TYPE_SOURCE = 2;
	private static final int TYPE_URL = 3;
	
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
    	
    	String varName = null;
    	int type = TYPE_SOURCE; // start with source as default
    	
		// Blank inputs count as absent through trimToNull, and a non-blank URIOnly overrides URI.
		String uri = trimToNull(builderInputs.getString("URI", (String)null)); //$NON-NLS-1$
		String uriOnly = trimToNull(builderInputs.getString("URIOnly", (String)null)); //$NON-NLS-1$
		if (uriOnly != null)
			uri = uriOnly;
		String builderName = builderInputs.getString("Name", (String)null); //$NON-NLS-1$

		if (builderName == null) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SchemaBuilder.Name_required_3")); //$NON-NLS-1$
			return;
		}
		
		// The rename runs before the uniqueness check, so with RenameExisting an existing schema
		// of this name is moved aside rather than rejected.
		if( builderInputs.getBoolean( "RenameExisting", false ) ) { //$NON-NLS-1$
			WebAppObjectModifierBuilder.renameIfNecessary( webApp, builderName );
		}

		if( webApp.getSchema( builderName ) != null ) {
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SchemaBuilder.Schema_builder_name_must_be_unique_4")); //$NON-NLS-1$
			return;
		}
		
		try {

        	// Any value other than "Explicit", including the "Existing" default, takes the URI or
        	// variable path.
        	String schemaSourceType = builderInputs.getString( "SchemaSourceType", "Existing" ); //$NON-NLS-1$ //$NON-NLS-2$
            
            
            Schema s = null;
            if ( "Explicit".equals( schemaSourceType ) ) { //$NON-NLS-1$
            	String schemaSource = builderInputs.getString( "SchemaSourceValue", (String)null ); //$NON-NLS-1$
            	if ( schemaSource == null ) {
            		builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SchemaBuilder.Source_required_!_9") ); //$NON-NLS-1$
            		return;
            	}
                s = webApp.addSchema( builderName, schemaSource, null );
                type = TYPE_SOURCE;
            } else {           
				
				if (uri == null) {
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SchemaBuilder.URI_or_Variable_required_!_9")); //$NON-NLS-1$
					return;
				}
				
				// "${Variables/" is 12 characters and the last character is dropped as the closing
				// brace, so "${Variables/Foo}" gives "Foo".
				if (uri.startsWith("${Variables/")) { //$NON-NLS-1$
					// parse out variable URI reference
					varName = uri.substring(12, uri.length() - 1);
					Variable v = webApp.getVariable(varName);
					if (v == null) {
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR, com.valvatia.util.StringUtil.printf(Messages.getString("SchemaBuilder.the_variable_(_11") //$NON-NLS-1$
							,varName)); 
						return;
					}
					type = TYPE_VARIABLE;
					String varText = null;
					if (v.getType().equals("String")) { //$NON-NLS-1$
						varText = (String)v.getValue();
					} else if (v.getType().equals("XMLData")) { //$NON-NLS-1$
						IXml varData = (IXml)v.getValue();
						varText = varData.toString();
					} else {
						builderCall.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SchemaBuilder.bad_variable_type_-_String_or_XMLData_content_expected_!_13")); //$NON-NLS-1$
						return;
					}
					
					// Variable text starting with an http, https or file scheme is loaded as a
					// URL; any other text is used as the schema source itself.
					if (varText.startsWith("http://") || varText.startsWith("https://") || varText.startsWith("file://")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						URL url = new URL(varText);
						// remove from cache if builder is being executed in design-time so that we always build the latest schema
						if( genContext.isDesignTime() ) {
							SchemaCache.getInstance().removeSchema(url);
						}
						s = webApp.addSchema( builderName, url );					
					} else {
						// store string as source
						s = webApp.addSchema( builderName, varText, null );
					}
				} else {					
					URL url = WebAppSchema.buildURLfromString(uri);
					// remove from cache if builder is being executed in design time so that we always build the latest schema
					if( genContext.isDesignTime() ) {
						SchemaCache.getInstance().removeSchema(url);
					}
					s = webApp.addSchema( builderName, url );
					type = TYPE_URL;
				}
            }
            
			// Level 2 messages are warnings and do not end the call; every level 1 message in this
			// method is followed by a return.
			if( genContext.isDesignTime() ) {
				if( s.getSchema().getTargetNamespace() == null ) {
					builderCall.addMessage( BuilderCall.SEVERITY_WARNING, Messages.getString("SchemaBuilder.this_schema_has_no_targetNamespace_so_will_not_be_available_in_the_Web_Service_Enable_builder_17") ); //$NON-NLS-1$
				}
			}
			// check for duplicate namespace
			StringBuffer sbClash = new StringBuffer();
			// The check can be turned off by the property; when the namespace clashes, sbClash is
			// used as the argument of the warning.
			if( !BSConfig.getPropertyBoolean("valvatia.schema.disableDuplicateNamespaceCheck") && !WebAppSchema.hasUniqueNamespace(webApp, s, sbClash) ) { //$NON-NLS-1$
				builderCall.addMessage( BuilderCall.SEVERITY_WARNING, StringUtil.printf(Messages.getString("SchemaBuilder.schema_targetnamespace_matches_another_schema_in_this_model__18"),  //$NON-NLS-1$
						sbClash.toString() ) );
			}
					
			// register a file dependency for schemas loaded from a non-file URI
			if( genContext.isDesignTime() ) {
				// Only direct URIs register a dependency, never variables or explicit source. A
				// leading slash is stripped, so "/schemas/a.xsd" registers "schemas/a.xsd".
				if( type == TYPE_URL ) {
					if( !uri.startsWith("file://") ) { //$NON-NLS-1$
						String filename = uri;
						if( uri.startsWith("/") ) { //$NON-NLS-1$
							// strip the leading slash
							filename = uri.substring( 1 );
						}
						genContext.addDependency( "File", filename );
					}
				}
			}

        }  catch (Exception e) {
 			// Any exception, such as a malformed URL or a parse failure, becomes a level 1
 			// message.
 			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("SchemaBuilder.Error_retrieving_or_parsing_Schema__21"), //$NON-NLS-1$
 					e.getMessage())); 
			return;
        }
        
    }
    
    /** returns null if the input is null, trimmed string if not null, or null if the
     * string is entirely blank
     * @param s the input
     * @return the trimmed string, or null
     */
    private String trimToNull(String s) {
    	// "  " gives null and " a " gives "a".
    	if (s == null) return s;
    	String s2 = s.trim();
    	if (s2.equals("")) s2 = null; //$NON-NLS-1$
    	return s2;
    }    

    
    /**
     * Creates a new instance of this builder.
     * 
     * @return the new instance
     */
    public Object newInstance() {
        return new SchemaBuilder();
    }
}
