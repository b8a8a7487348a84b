/*
 * Configures a service documentation builder and then hands generation to the ImportedModelBuilder
 * superclass. doBuilderCall reads the inputs into fields and fills empty ModelName, UniquePattern
 * and Name inputs with defaults. It registers a helper through BuilderHelperUtil, and at design
 * time it checks a regular expression pattern for syntax errors. getInputValue answers the
 * superclass's requests for inputs whose names start with INPUT_PREFIX. It takes values from this
 * builder's own inputs, supplies default values, or generates method bodies. Those method bodies
 * embed helperName, which makeHelper sets before super.doBuilderCall runs.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.methods.BuilderHelperUtil;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.WebApp;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * The protected fields are overwritten on every doBuilderCall, so they hold only the values of the
 * most recent call.
 */
public class ServiceDocumentationBuilder extends ImportedModelBuilder
{
    protected static final String INPUT_PREFIX = "servicedocumentationbaseps_";
    /**
     * This is the prefix length (27 characters), used to cut the prefix off a requested input name
     * so the rest can be looked up as this builder's own input.
     */
    protected static final int INPUT_PREFIX_LENGTH = INPUT_PREFIX.length();
        
    /**
     * makeHelper sets this field and getInputValue reads it, so the generated method bodies call
     * methods on the helper registered for this call.
     */
    protected String helperName;
	protected String name;
	protected String modelSelection;
	protected String serviceModelName;
	protected String reportType;
	protected boolean createMain;


	private void makeHelper(BuilderInputs builderInputs, WebApp webApp)
	{
		// ensureBuilderInput has already given Name a default by this point, so with an empty Name
		// input the helper is named "ServiceDocumentation". The "builderHelper" fallback applies
		// only if the input still reads as null.
		helperName = builderInputs.getString("Name",null);
		if(helperName==null)
			helperName ="builderHelper";
		BuilderHelperUtil util = new BuilderHelperUtil(webApp,helperName,"com.valvatia.builders.webapp.methods.ServiceDocumentationHelper",builderInputs);
		// Each of these six inputs is forwarded to the helper, so the helper sees the same values
		// this builder was called with.
		util.setHelperProperty("Name");
		util.setHelperProperty("ServiceModelName");
		util.setHelperProperty("ReportType");
		util.setHelperProperty("ModelSelection");
		util.setHelperProperty("ServiceModelPattern");
		util.setHelperProperty("SingleServiceName");
	}

	public void doBuilderCall(GenContext genContext,WebApp webApp,BuilderCall builderCall,BuilderInputs builderInputs)
	{
		// Name is read before ensureBuilderInput fills its default, so this field stays null when
		// the input was empty, even though the input itself becomes "ServiceDocumentation".
		name = builderInputs.getString(Constants.Name,null);
		modelSelection = builderInputs.getString(Constants.ModelSelection,null);			
		serviceModelName = builderInputs.getString(Constants.ServiceModelName,null);
		reportType = builderInputs.getString(Constants.ReportType,null);
		// CreateMain counts as true when the input is absent.
		createMain= builderInputs.getBoolean(Constants.CreateMain,true);
		String patternString=builderInputs.getString(Constants.ServiceModelPattern,null);
		builderInputs.setBoolean("SetProfiledInputValues",true);
		// These defaults replace only missing or empty values, and they are written into the
		// inputs the superclass later receives.
		ensureBuilderInput(builderInputs,"ModelName","factory/portletbase/service_documentation_base");
		ensureBuilderInput(builderInputs,"UniquePattern","_u_");
		ensureBuilderInput(builderInputs,"Name","ServiceDocumentation");
		makeHelper(builderInputs,webApp);
		if(genContext.isDesignTime())
		{
			if (Constants.ServiceModelsMatchingPattern.equals(modelSelection)) {
				// compile the pattern only to report syntax errors at design time
				try {
					// A null pattern is skipped, so an empty pattern produces no error message.
					if (patternString != null)
						new RE(patternString);
				}
				catch (RESyntaxException ex) {
					// A syntax error becomes an error message on the call, but generation still
					// continues into the superclass.
					builderCall.addMessage(BuilderCall.SEVERITY_ERROR, ex.getMessage());
				}
			}
		}
		// The superclass runs last, after the defaults and the helper are in place.
		super.doBuilderCall(genContext,webApp,builderCall,builderInputs);
	}

	private void ensureBuilderInput(BuilderInputs builderInputs,String name,String defVal)
	{
		String value=builderInputs.getString(name,null);
		if(StringUtil.isEmpty(value))
			builderInputs.setString(name,defVal);
	}

	protected Object getInputValue(BuilderInputs builderInputs,String builderInputName)
	{
		if(builderInputName.startsWith(INPUT_PREFIX))
		{
			// For "servicedocumentationbaseps_CreateMain", the substring after the first 27
			// characters is "CreateMain", which is then read as this builder's own input.
			String profileEntryName=builderInputName.substring(INPUT_PREFIX_LENGTH);
			String outerVal = builderInputs.getString(profileEntryName, null);
            if(profileEntryName.equals("CreateMain"))
            {
                // Empty input or "false" gives "false", and any other text, for example "yes",
                // gives "true". So here an absent CreateMain means "false", even though
                // doBuilderCall reads an absent CreateMain as true.
                if (StringUtil.isEmpty(outerVal)) {
                    return "false";
                } else if ("false".equals(outerVal)) {
                    return "false";
                }else
                {
                    return "true";
                }
            }            
            else if(profileEntryName.equals("ShowSchemaElements"))
            {
                if (StringUtil.isEmpty(outerVal)) {
                    return "false";
                } else if ("false".equals(outerVal)) {
                    return "false";
                }else
                {
                    return "true";
                }
            }
            else if(profileEntryName.equals("OuterPageURL"))
            {
                if (StringUtil.isEmpty(outerVal)) {
                    // Each page URL input falls back to a fixed page path when it is empty, and
                    // otherwise passes through unchanged.
                    return "factory/pages/ServiceDocumentation/outer.html";
                }
                else
                {
                    return outerVal;
                }
            }
            else if(profileEntryName.equals("ModelPageURL"))
            {
                if (StringUtil.isEmpty(outerVal)) {
                    return "factory/pages/ServiceDocumentation/model.html";
                }
                else
                {
                    return outerVal;
                }
            }
            else if(profileEntryName.equals("ServicePageURL"))
            {
                if (StringUtil.isEmpty(outerVal)) {
                    return "factory/pages/ServiceDocumentation/service.html";
                }
                else
                {
                    return outerVal;
                }
            }
            else if(profileEntryName.equals("OperationPageURL"))
            {
                if (StringUtil.isEmpty(outerVal)) {
                    return "factory/pages/ServiceDocumentation/operation.html";
                }
                else
                {
                    return outerVal;
                }
            }
		else if (profileEntryName.equals("GetWebAppsMethodBody"))
		{
			// With helperName "ServiceDocumentation", this returns a method body that calls
			// webAppAccess.callMethod("ServiceDocumentation.getWebApps") and casts the result to
			// Iterator.
			return "{\n;    return ("+"Iterator"+")webAppAccess.callMethod(\""+helperName+".getWebApps\");\n}";

		}
		else if (profileEntryName.equals("GetServicesMethodBody"))
		{
			return "{\n;    return ("+"Iterator"+")webAppAccess.callMethod(\""+helperName+".getServices\");\n}";

		}else if(profileEntryName.equals("UsageText"))
		{
			// Any UsageText value is replaced by an empty string.
			return "";
		}
		}
		// Names without the prefix, and prefixed names not handled above, go to the superclass
		// unchanged.
		return super.getInputValue(builderInputs,builderInputName);
	}

	
	/**
	 * This holds the builder input names, followed by the allowed ModelSelection values and other
	 * fixed values. Only ServiceModelsMatchingPattern is compared in this class, where it enables
	 * the design-time pattern check.
	 */
	public interface Constants {
		public static final String Name =  "Name";
		public static final String ModelSelection =  "ModelSelection";
		public static final String ServiceModelName =  "ServiceModelName";
		public static final String ServiceModelPattern =  "ServiceModelPattern";
		public static final String ReportType =  "ReportType";
		public static final String CreateMain =  "CreateMain";						
		public static final String SingleServiceName = "SingleServiceName";	
        public static final String ModelName = "ModelName";

		public static final String ThisModel = "ThisModel";
		public static final String AllServiceModels = "AllServiceModels";
		public static final String SpecificModel = "SpecificModel";
		public static final String ServiceModelsMatchingPattern = "ServiceModelsMatchingPattern";
		public static final String Implemented = "Implemented";
		public static final String Used = "Used";

	}    
}
