/*
 * Creates one named variable in the WebApp from the builder inputs. A Type containing a slash is
 * read as a schema path, and the variable becomes XMLData. The initial value comes from one of
 * three sources: a `${` indirect reference, which gets its own hidden init method; XML parsed
 * earlier and cached under the value string; or the value string parsed now. After that, the
 * persistence, instantiate method and every-fetch settings are stored, and any mismatch between
 * them is reported as a warning.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IExemplar;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.SchemaSampleData;

/**
 *  An instance of the VariableBuilder will create a Variable in the WebApp.
 */

public class VariableBuilder implements WebAppBuilder, IExemplar
{

    public void doBuilderCall(GenContext genContext, WebApp webApp, 
                               BuilderCall builderCall, BuilderInputs builderInputs)
    {
		String builderName = builderInputs.getString("Name", null);
		String type = builderInputs.getString("Type", "String");
		String schemaPath = null;
		
		// The short type name XML is stored as XMLData, the same type that a schema path produces
		// below.
		if ("XML".equals(type))
			type = "XMLData";
		
		// A slash after the first character marks a schema path. When a `(` is present, everything
		// from the character before it onward is dropped. For example, "s/t (x)" has `(` at index
		// 4, so substring(0,3) gives "s/t".
		if (type!=null && type.indexOf("/")>0)
		{
			int i = type.indexOf("(");
			if (i != -1)
				type = type.substring(0,i-1);
			schemaPath = type;
			type = "XMLData";
		}
		
		String instantiateMethod = builderInputs.getString("InstantiateMethod", null);
        boolean initializeEveryFetch = builderInputs.getBoolean("InitializeEveryFetch", false);   
        
		// Without a Name the call stops here, before any variable is added.
		if (builderName == null)
		{
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, "Name required");
            return;
		}

        // With RenameExisting set, renameIfNecessary runs before the duplicate check below. A name
        // that is still taken afterwards is reported as an error.
        if (builderInputs.getBoolean("RenameExisting", false))
        {
            WebAppObjectModifierBuilder.renameIfNecessary(webApp, builderName);
        }

        if (webApp.variableExists(builderName)) 
        {
			String msg = com.valvatia.builders.webapp.Messages.getString("VariableBuilder.0"); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(msg, builderName));
            return;
        }

		Variable variable = webApp.addVariable(builderName, type);
		variable.setSchemaPath(schemaPath);
		
		String value = builderInputs.getString("Value", "");
		boolean haveCache = false;
		
		// Design time always clears the cache. At run time, cached XML is looked up using the raw
		// value string as the key.
		if (genContext.isDesignTime())
		{
			// Clear out the cache.  This is in case the user had switched to creating the
			// object in XML and then switched back to creating it from a String.  If they did
			// this, and then switch back to making it from XML, we want the cache to be refreshed.
			builderCall.clearCacheData(null);
		}
		else
		{
		    IXml cachedData = builderCall.getCacheData(value);
		    if (cachedData != null)
		    {
			    // A clone is stored so that the cached copy is not shared with this variable.
			    variable.setValue(cachedData.cloneElement());
			    haveCache = true;
		    }
		}
		
		// Generated sample data replaces the Value input only for schema-typed variables, and only
		// when sample data could be created.
		if (schemaPath!=null && builderInputs.getBoolean("GenerateSampleData", false))
		{
		    IXml sampleData = SchemaSampleData.create(webApp, schemaPath);
		    if (sampleData!=null)
		        value = sampleData.toString();
		}
		
        // A `${` value does not set the variable directly. It becomes the body of a hidden
        // Object-returning method with a unique `_gen_<name>Init` name, and that method replaces
        // any InstantiateMethod input.
        if (value.startsWith("${"))
        {
            value = webApp.generateIndirectReference(value, type);
            instantiateMethod = "_gen_" + builderName + "Init";
            instantiateMethod = webApp.generateUniqueName(instantiateMethod);
            Method method = webApp.addMethod(instantiateMethod);
            method.setReturnType("Object");
            method.setBody("{\n return " + value + ";\n}");
            method.setHidden(true);
        }
        else if (!haveCache && value.length() > 0)
		{
			// This parse only checks the XML and turns failures into warnings. The variable is
			// still set from the string below.
			if (genContext.isDesignTime() && type.equals("XMLData"))
			{
				try
		        {
                  XmlUtil.createDOM(value);
		        }
				catch (Exception e)
				{
					builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(Messages.getString("VariableBuilder.Invalid_XML___19"), e.getMessage(), value.toString())); //$NON-NLS-1$
				}
			// catch case where incorrect version of jdom.jar is on classpath
			catch (NoSuchMethodError e)
			{
				builderCall.addMessage(BuilderCall.SEVERITY_WARNING, Messages.getString("VariableBuilder.Unable_to_call_JDOM_library_-_possible_version_mismatch_21")); //$NON-NLS-1$
			}
		     catch (Throwable ex)
		     {
		        builderCall.addMessage(BuilderCall.SEVERITY_WARNING, StringUtil.printf(Messages.getString("VariableBuilder.Error_parsing_XML__22"), ex.toString())); //$NON-NLS-1$
		    }
				
			}
			
			// If this fails, an error is reported, but the variable still exists and the remaining
			// settings are applied.
			try
            {
                variable.setValueFromString(value);
            }
            catch (Exception e)
            {
				builderCall.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("VariableBuilder.Value_is_not_a_valid__23"), type, value)); //$NON-NLS-1$
            }
			
			// Cache the parsed XML value
			Object v = variable.getValue();
			// Only IXml results are cached. A clone is stored under the value string so a later
			// run-time call can reuse it without parsing again.
			if (v != null && v instanceof IXml)
			{
				IXml parsedData = (IXml)v;
				builderCall.setCacheData(value, parsedData.cloneElement());
			}
		}
		
        // persist
        String persistChoice = builderInputs.getString("PersistChoice", "0");
        // A PersistChoice that is not a number falls back to 0.
        int intChoice = 0;
        try {
            intChoice = Integer.parseInt(persistChoice);
        } catch (NumberFormatException e) {
            intChoice = 0;
        }        
        variable.setPersistFlag(intChoice);
        
        // instantiate
        variable.setInstantiateMethod(instantiateMethod);
        variable.setInitializeEveryFetch(initializeEveryFetch);
 
        // Both branches only warn. InitializeEveryFetch without a method gives one warning; a
        // method together with a non-null value when InitializeEveryFetch is off gives the other.
        if (initializeEveryFetch) 
        {
	        if (instantiateMethod == null || instantiateMethod.length() == 0)
	        { 
	        	String msg = Messages.getString("VariableBuilder.__Initialize_every_fetch___specified_without_an_initialize_method_27"); //$NON-NLS-1$
	           builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
	        }
        }
        else 
        {
        	if (instantiateMethod != null && instantiateMethod.length() > 0)  
        	{
        		if (variable.getValue() != null)
        		{
        			String msg = StringUtil.printf(Messages.getString("VariableBuilder.__Instantiate_via___action_(_28"), instantiateMethod); //$NON-NLS-1$
        			builderCall.addMessage(BuilderCall.SEVERITY_WARNING, msg);
        		}
        	}
        	        	
        }
    }



    

    public Object newInstance()
    {
        return new VariableBuilder();
    }
}
