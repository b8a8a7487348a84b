package com.valvatia.builders.webapp.config;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.LocalizedResourceBuilder;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.io.File;
import java.util.Iterator;

/**
 * Configuration class that creates a webapp variable for accessing Name-Value or XML Configuration files.
 */
public class ConfigBuilder implements WebAppBuilder
{
	protected static final String BUILDER_FILE_NAME_TAG = "FilePath";
	protected static final String BUILDER_FILE_TYPE_TAG = "FileType";
	protected static final String BUILDER_NAME_TAG = "Name";
	protected static final String BUILDER_RUNTIME_LOAD_TAG = "LoadatRunTime";
	protected static final String BUILDER_VARIABLE_SCHEMA_TYPE = "VariableType";
		
	protected static final String RUNTIME_LOAD_ENABLED = "true";
	protected static final String RUNTIME_LOAD_DISABLED = "false";
	protected static final String MISSING_FILE_MESSAGE = Messages.getString("ConfigBuilder.Missing_file_name"); //$NON-NLS-1$
	protected static final String CONFIG_BUILDER_EVENT_HANDLER_NAME = "OnLoadEvent";
  
	// import formats
	protected static final String FILE_TYPE_DETECT = "";
	protected static final String FILE_TYPE_XML = "XML File";
	protected static final String FILE_TYPE_LIST = "Name Value File";
	
	// import types
	protected static final String VARIABLE_TYPE_XMLDATA = "XMLData";
	protected static final String VARIABLE_NO_SCHEMA = "";

	protected static boolean DebugOn = false;
	protected static boolean TraceOn = false;

	private static final String LOCALIZEDRESOURCE_LOCALINFO_VARIABLE = "LocaleInfo";
	private static final String LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE = "Language";
	private static final String LOCALIZEDRESOURCE_LOCALINFO_COUNTRY = "Country";

	private static final String LOCALIZEDFILE_CODE_SEPARATOR = "_";

      
  
	String builderName = null;
	String fileName    = null;
	String schemaTypeInput = null;
	boolean runtimeLoad  = false;
	boolean isXmlFile      = false;
	String isXmlFileStr    = null;
	
	ConfigBase myConfig = null;
	Variable schema = null;
	
	private static int debugIndex = 0;
  
	/**
	 * The order matters: parseInputs sets fileName and isXmlFile, which readConfig needs, and
	 * readConfig sets myConfig, which addBuilders needs.
	 */
	public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		traceOut("\n\n\n\n-----------------------");
		traceOut("Configuration:onRegen - begin   (" + debugIndex++ + ")");
		
	    // Do inputs
	    parseInputs(webApp, builderCall, builderInputs);
	    readConfig(webApp, builderCall);
	    addBuilders(webApp, builderCall);
	    
	    traceOut("Configuration:onRegen - end");
	}

  
  
	protected void parseInputs(WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
	{
		traceOut("Configuration:parseInputs - begin");
		
		builderName =  builderInputs.getString(BUILDER_NAME_TAG, null);
		// An empty name gets a placeholder and a level-2 message, so the later steps always have a
		// variable name.
		if ( StringUtil.isEmpty ( builderName ))
		{
			builderName = "NameThisBuilder";
			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("ConfigBuilder.Please_name_the_builder_21")); //$NON-NLS-1$
		}
		
		
		boolean bRuntimeLoad = builderInputs.getBoolean( BUILDER_RUNTIME_LOAD_TAG, false);
		if (bRuntimeLoad)
		{
			runtimeLoad = true;
		} 
		else
		{
			runtimeLoad = false;
		}
	
		
		// see if we can use a localized version of the configuration file
		boolean useLocalization 		= false;
		String	languageCode			= null;
		String	countryCode				= null;
		
		IXml localizedResourcelocaleInfoValue = LocalizedResourceBuilder.getDefaultLocalizedResourceInfo(webApp);
		// Localization is tried only when the default locale info has a Language value.
		if (localizedResourcelocaleInfoValue != null)
		{
			languageCode = localizedResourcelocaleInfoValue.getValueOf(LOCALIZEDRESOURCE_LOCALINFO_LANGUAGE);
			countryCode = localizedResourcelocaleInfoValue.getValueOf(LOCALIZEDRESOURCE_LOCALINFO_COUNTRY);
			if (languageCode != null)
				useLocalization = true;
		}
		
		fileName        = builderInputs.getString(BUILDER_FILE_NAME_TAG, null);
		if ( StringUtil.isEmpty ( fileName ))
		{
			builderCall.addMessage(BuilderCall.SEVERITY_ERROR, MISSING_FILE_MESSAGE);
			fileName = "";
		}
		
		// get the file name that we need to use - but if it is a relative path, we finally need to append it to the
		// root of the HTML directory
		if (builderInputs.getBoolean("RelativePath", false))
		{
			// A relative path is looked up under the HTML root first, then under the home
			// directory. If it is in neither, it resolves against the home directory and the
			// existence check below reports it.
			File f = new File(BSConfig.getHtmlRootDir(), fileName);
			if (!f.exists())
			{
				f = new File(BSConfig.getHomedir(), fileName);
			}
			fileName = f.getAbsolutePath();
		}

		// if we are using localization - then we need to find the file in the right place
		if (useLocalization)
		{
			String	nameOfFile = null;
			String	base = null;
			
			// find out if there is a path in front of the file
			int lastPathSeparatorIndex = fileName.lastIndexOf(File.separatorChar);
			
			String localizedFileFirstAttempt = null;
			String localizedFileSecondAttempt = null;
			
			// if there was no directory - then check the top level - otherwise check in the same relative directory
			if (lastPathSeparatorIndex == -1)
			{
				base = null;
				nameOfFile = fileName;
				
				localizedFileFirstAttempt = languageCode + "_" + countryCode + File.separatorChar + nameOfFile;
				localizedFileSecondAttempt = languageCode + File.separatorChar + nameOfFile;
			}
			else
			{
				base = fileName.substring(0, lastPathSeparatorIndex);
				// nameOfFile keeps the leading separator because the substring starts at the
				// separator itself.
				nameOfFile = fileName.substring(lastPathSeparatorIndex);
				
				localizedFileFirstAttempt = base + File.separatorChar + languageCode + "_" + countryCode + File.separatorChar + nameOfFile;
				localizedFileSecondAttempt = base + File.separatorChar + languageCode + File.separatorChar + nameOfFile;
			}
			
			
			// if the file exists - then we are used the localized file
			File file = new File(localizedFileFirstAttempt);
			// Both attempts are checked in order, so a country-specific file wins over a
			// language-only one.
			if (file.exists())
			{
				fileName = localizedFileFirstAttempt;
			}
			else
			{
				file = new File(localizedFileSecondAttempt);
				if (file.exists())
				{
					fileName = localizedFileSecondAttempt;
				}
				else
				{
					// did not find the file in the localized locations - so don't use localization
					useLocalization = false;
				}
			}
		}
		
		
		// If not using localization check to see if the file exists
		if (useLocalization==false)
		{
			File file = new File(fileName);
			
			// A missing file adds a level-1 message, but generation goes on and readConfig still
			// runs.
			if (!file.exists())
			{
				String msg = StringUtil.printf( Messages.getString("ConfigBuilder.Invalid_input_for_File_Path_file_does_not_exist"), fileName);//$NON-NLS-1$
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR , msg);
			}
			debugOut ("\nconfig file: "+fileName);
		}
	    
		
	    // initialized the booling values
		String fileType = builderInputs.getString(BUILDER_FILE_TYPE_TAG, FILE_TYPE_XML);
		// determine whether to import as XML or name-Value depending on the user selected value
		
		if ( fileType.equals( FILE_TYPE_XML ) )
		{
			isXmlFile = true;
			isXmlFileStr = "true";
		}
		else
		{
			isXmlFile = false;
			isXmlFileStr = "false"; 
		}
	    
		// get the schema input for the type field
		schemaTypeInput = builderInputs.getString( BUILDER_VARIABLE_SCHEMA_TYPE, VARIABLE_NO_SCHEMA );
		
		traceOut("Configuration:parseInputs - end");
	}
  

	  
	protected void readConfig(WebApp webApp, BuilderCall builderCall)
	{
		traceOut("Configuration:readConfig( BuilderCall ) - begin");
		
		// isXmlFile decides whether an XML or a name-value reader is created.
		myConfig = ConfigController.getConfig(fileName, isXmlFile );
		myConfig.load( fileName );
	    // display any messages
	    Iterator iter = myConfig.getErrors();
	    // Reader errors are posted at level 1 and warnings at level 2, matching the levels used in
	    // parseInputs.
	    while( iter.hasNext() )
	    {
	      builderCall.addMessage(BuilderCall.SEVERITY_ERROR, (String)iter.next() );
	    }
	    iter = myConfig.getWarnings();
	    while( iter.hasNext() )
	    {
	      builderCall.addMessage(BuilderCall.SEVERITY_WARNING, (String)iter.next() );
	    }
	    
	    traceOut("Configuration:readConfig( BuilderCall ) - end");
	}
  
  
	protected void addBuilders(WebApp webApp, BuilderCall builderCall)
	{
		traceOut("Configuration:addBuilders - begin");
		
		// only create the variable if it does not already exist
		if (webApp.getVariable(builderName) == null)
		{
		    // Create and populate the schema variable
		    schema = webApp.addVariable(builderName, VARIABLE_TYPE_XMLDATA);	    
		    
		    if ( isXmlFile )
		    {	
		    	// if the VariableType is not blank then assign the path
		    	if ( schemaTypeInput != null && schemaTypeInput.indexOf('/') > 0 )
		    	{
					boolean hasSchemaOrSample = true;
					// strip out the initial value of the schema and sample from the drop-down display
					int i = schemaTypeInput.indexOf("(");
					if (i != -1)
					{
						// Drops "(" and the character before it, so "a/b.xsd (x)" becomes
						// "a/b.xsd".
						schemaTypeInput = schemaTypeInput.substring(0,i-1);
					}
					// now, if it does have one of them, let's set that as a path
	    			if ( schemaTypeInput != null && schemaTypeInput.length() > 0)
	    			{
	    				schema.setSchemaPath(schemaTypeInput);
	    			}
		    	}
		    }
			
			// Remember the web application and variable name used when reloading this variable
			myConfig.setWebApp(webApp);
			myConfig.setBuilderName(builderName);
		}
		else
		{
			debugOut("---\t" + builderName + "already exists");
			schema = webApp.getVariable(builderName);
			myConfig.setWebApp(webApp);
			myConfig.setBuilderName(builderName);
		}
		
		// set variable returned by builder
		IXml configXML = myConfig.getValue();
		debugOut("configXML: "+configXML);
		schema.setValue ( configXML );
	

		// Create a persisted variable if runtimeLoadAllowed is set.
		String persistedVariable = builderName + "Ljo";
		// AddLinkedObjectVariable 
		if (runtimeLoad)
		{
			// The linked object holds this ConfigBase, so the OnWebAppLoad listener can call its
			// reload to re-read the file and refresh the builderName variable.
			Variable ljo = webApp.addLinkedObjectVariable(persistedVariable,"com.valvatia.builders.webapp.config.ConfigBase");
			ljo.setValue(myConfig);
			
			// Create a persisted variable with which we can persist the ljo
			ljo.setPersistFlag(2);
			// Create an event handler that will be called Once when the webapp is instantiated.
			webApp.addEventListener("OnWebAppLoad", persistedVariable+".reload");
		}
	  
	    traceOut("Configuration:addBuilders - end");
	}
  
	private void traceOut( String msg )
	{
		// TraceOn and DebugOn are static, so they switch output on for every instance at once.
		if ( TraceOn )
		{
			System.err.println( msg );
		}
	}
	
	private void debugOut( Object obj )
	{
		if ( DebugOn )
		{
			System.err.println( obj.toString() );
		}
	}
}
