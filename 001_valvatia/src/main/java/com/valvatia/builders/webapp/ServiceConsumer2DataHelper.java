/*
 * Runs one operation of another model's public data service for the calling web app, then copies
 * the results back. Each call picks the provider model (possibly rerouted by mapping parameters),
 * copies input and in/out parameter values from this app's variables into the target's variables,
 * sets context variables and calls the operation's execution method. Configuration is read from
 * builder properties on the first call and kept in fields, so one helper instance holds state
 * across calls. Stateful services have their target instance registered as a linked model, which
 * later calls reuse.
 */
package com.valvatia.builders.webapp;

import com.valvatia.appserver.log4j.LogCategory;
import com.valvatia.builders.webapp.methods.BuilderHelper;
import com.valvatia.builders.webapp.service.ServiceBuilderRuntimeUtil;
import com.valvatia.builders.webapp.service.ServiceBuilderUtil;
import com.valvatia.builderutilities.PageAutomationRuntime;
import com.valvatia.factory.model.mapping.ServiceMapper;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.ServiceParameter;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebAppAccess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceConsumer2DataHelper extends BuilderHelper 
{
	public ServiceConsumer2DataHelper()
	{
	}
	
    /**
     * Executes the specified operation of the target model's
     * public data service and copies the output values back.
     */
	public Object executeOperation(WebAppAccess app, String opName, Boolean withArgs) 
	{
		Object res = null;
		// Properties are read once, through the WebAppAccess passed on the first call; later calls
		// reuse the cached fields.
		if (!initialized)
		{
			initialize(app);
		}
		
		String msg = com.valvatia.builders.webapp.Messages.getString("ServiceConsumer2DataHelper.0"); //$NON-NLS-1$
		logger.info(StringUtil.printf(msg, new String[] {targetModelName, opName}));

		// Input values may contain indirect references,
		// first of all we have to determine them.
		
		// Now, with the help of mapping component we can
		// obtain specific target model name which
		// should be used for current invocation.
		
		try
		{
			targetModelName = providerModelName;
			// The mapper gets the MappingParameters name/value pairs, with indirect references
			// already resolved, and returns the model name to use; any failure is rethrown
			// unchecked as a WrappedException.
			String altModelName = ServiceMapper.getInstance().getService(targetModelName, getParameterMap(app));
			if (!altModelName.equals(targetModelName))
			{
				msg = Messages.getString("ServiceConsumer2DataHelper.1"); //$NON-NLS-1$
				String[] params = new String[]{targetModelName, altModelName};  
				logger.info(StringUtil.printf(msg, params));
				// The field keeps the remapped name for this call; each call starts again from
				// the configured ProviderModel.
				targetModelName = altModelName;
			}
		}
		catch (Exception e)
		{
			throw new WrappedException(e);
		}
        
        // A linked model saved by an earlier stateful call for the same model and profile is
        // preferred over a fresh instance.
        WebAppAccess targetModel = getModelInstance(app, 
        		targetModelName, profileName);
        DataService targetDataService = 
        	ServiceBuilderRuntimeUtil.findPublicDataService(targetModel.getWebApp());
        DataService thisDataService = 
        	app.getWebApp().getDataService(dataServiceName);
        ServiceOperation targetOperation = 
        	targetDataService.getOperation(opName);

        // copy our execution knowledge of service parameters into target
        List outputVars = new ArrayList();
        // Each target parameter is matched by operation name and parameter name to this app's data
        // service, so both services must declare the operation with the same parameter names.
        Iterator i = targetOperation.getParameters();
        
        while (i.hasNext())
        {
	        ServiceParameter targetOpParam = (ServiceParameter) i.next();
	        Variable targetRuntimeVar = targetModel.getVariables().getVariable(targetOpParam.getVariableName());
	        
	        Variable thisRuntimeVar = findRuntimeVarForParam(app, 
	        		thisDataService, 
	        		targetOperation.getName(), 
	        		targetOpParam.getName());
	        
	        // direction: 0 = in, 1 = out, 2 = in/out
	        if (targetOpParam.getDirection() == 0 || 
	        	targetOpParam.getDirection() == 2)
	        {
	            // indirection variables that appeared in mapping
	            // of this parameter's xml information must, in this
	            // case, be moved 'down' to our parameter and their
	            // values assigned to the runtime variable
	            List tmpList = new ArrayList();
	            // collectInputs gathers the references used by this parameter's variable under the
	            // prefix opName + "."; only overridden references found in that list are processed
	            // below.
	            ServiceBuilderRuntimeUtil.collectInputs(app.getWebApp(), 
	            		tmpList, thisRuntimeVar, opName + ".", true);
	            Iterator refsIter = indirectRefs.iterator();
	            while (refsIter.hasNext())
	            {
	            	String refName = (String)refsIter.next();
	            	if (tmpList.contains(refName))
	            	{
	            		Object val = getIndirectValue(app, refName);
	            		// The value is looked up for every matching reference, but it is written
	            		// into the local variable only when withArgs is false.
	            		if (!withArgs)
	            		{   //	ignore args
		            		refName = createReferencePath(refName);
		            		assignInputToVar(app, thisRuntimeVar, val, refName);
	            		}
	            	}
	            }
				
	        	// assign our runtime-var object to target
	        	targetRuntimeVar.setValue(((Variable)thisRuntimeVar.clone()).getValue());
	        	// The target variable receives the value of a clone, so it does not share the
	        	// local variable object.
	        	msg = Messages.getString("ServiceConsumer2DataHelper.3"); //$NON-NLS-1$
	        	logger.info(StringUtil.printf(msg, new Object[]{thisRuntimeVar.getName(), 
	        			thisRuntimeVar.getValue()}));
	        }
	        	
	        if (targetOpParam.getDirection() == 1 || 
	        	targetOpParam.getDirection() == 2)
	        {
	        	// Index 0 holds the target variable and index 1 the local one; they are copied
	        	// after execution, once the target has produced its outputs.
	        	outputVars.add(new Variable[]{targetRuntimeVar, thisRuntimeVar});
	        }
        }
        
        //	handle context variables
        handleContextVariables(app, targetModel, targetOperation);
        
        // The finally block registers a stateful instance even when the call throws, so the
        // target's state is kept for the next call.
        try
        {
	        // execute the service
	        targetModel.callMethod(targetOperation.getExecutionMethodName());
        }
        finally
        {
	        // save instance for stateful models
	        if (isStateful(targetDataService))
	        {
	            // save the instance
	            saveModelInstance(app, targetModel);
	        }
        }
        
        // Only the first out or in/out parameter, in the target's parameter order, supplies the
        // return value; with no such parameter the method returns null.
        boolean firstVar = true;
            
        // perform copy of output variables
        Iterator outputIterator = outputVars.iterator();
        while (outputIterator.hasNext())
        {
            Variable[] outVars = (Variable[]) outputIterator.next();
            Variable targetRuntimeResultVar = outVars[0];
            Variable thisRuntimeResiltVar = outVars[1];
            thisRuntimeResiltVar.setValue(targetRuntimeResultVar.getValue());
            
            if (firstVar) {
            	firstVar = false;
            	res = thisRuntimeResiltVar.getValue();
            }
            
            msg = com.valvatia.builders.webapp.Messages.getString("ServiceConsumer2DataHelper.4"); //$NON-NLS-1$
            if (logger.isDebugEnabled())
            	logger.debug(StringUtil.printf(msg, new Object[]{thisRuntimeResiltVar.getName(), 
            		thisRuntimeResiltVar.getValue()}));
        }
        return res;
    }
	
	/**
	 * Drops the first segment and turns the rest into a slash path, e.g. "Inputs.order.id" becomes
	 * "order/id"; a name without a dot is returned unchanged.
	 */
	private String createReferencePath(String refName) {
		int index = refName.indexOf('.');
		if (index != -1) {
			refName = refName.substring(index + 1);
			refName = refName.replace('.', '/');
		}
		return refName;
	}

	/**
	 * Builds the name/value map from the children of the MappingParameters element; with no such
	 * property the map is empty.
	 */
	private Map getParameterMap(WebAppAccess app) {
		Map map = new HashMap();
		IXml mappingParameters = (IXml)getProperty(app, "MappingParameters");
		if (mappingParameters == null)
			return map;
		IXml param = mappingParameters.getFirstChildElement();
		while (param != null) {
			String name = param.getText("Name");
			String value = param.getText("Value");
			// Rows with an empty name or value are skipped; for a repeated name the later row
			// wins.
			if (!StringUtil.isEmpty(name) && !StringUtil.isEmpty(value)) {
				if (ServiceBuilderUtil.containsIndirectReference(value))
					value = (String) getIndirectValue(app, value);
				map.put(name, value);
			}
			param = param.getNextSiblingElement();
		}
		return map;
	}

	/**
	 * Registers the target instance only the first time for a model/profile key; after that
	 * getModelInstance returns this linked instance, so later saves do nothing.
	 */
	private void saveModelInstance(WebAppAccess app, WebAppAccess targetModel) {
        String liModelName = getLinkedModelName(targetModelName, profileName);
        if (liModelName == null)
        {
            // A unique name is generated from the model name plus "LinkedModel" and recorded under
            // the same key getLinkedModelName reads.
            liModelName = targetModel.getWebApp().generateUniqueName(targetModelName + "LinkedModel");
            linkedModelNames.put(getLinkedModelKey(targetModelName, profileName), liModelName);
            LinkedModel lm = app.addLinkedModel(liModelName, targetModelName, false);
            if(!StringUtil.isEmpty(profileName))
            	lm.setProfileName(profileName);
            // set the model instance
            lm.setLinkedModelInstance(targetModel);
        }
	}

	private WebAppAccess getModelInstance(WebAppAccess app, String modelName, 
			String pName) {
        String liModelName = getLinkedModelName(modelName, pName);
        if (liModelName != null)
        	return app.getLinkedModelInstance(liModelName);
        // With no saved linked model, the app's own model lookup provides the instance.
        return app.getModelInstance(modelName, pName, false);
	}

	private String getLinkedModelName(String targetModelName, String profName) {
		return (String) linkedModelNames.get(getLinkedModelKey(targetModelName, profName));
	}

	/**
	 * For example model "Orders" with profile "Gold" gives "Orders:Gold"; an empty profile gives
	 * just "Orders".
	 */
	private String getLinkedModelKey(String targetModelName, String profName) {
		String key = targetModelName;
		if (!StringUtil.isEmpty(profName))
			key += ":" + profName;
		return key;
	}
	private boolean isStateful(DataService ds)
    {
        // A missing "Maintain State" property counts as stateless.
        Boolean maintainState = (Boolean) ds.getProperty("Maintain State");
        if (maintainState != null)
        	return maintainState.booleanValue();
        else
        	return false;
    }
    private Variable findRuntimeVarForParam(WebAppAccess app,
            DataService dataService, String opName, 
            String paramName)
    {
       // Resolves which variable in this app backs the named operation parameter.
       ServiceOperation so = dataService.getOperation(opName);
       ServiceParameter opParam = so.getParameter(paramName);
       return app.getVariables().getVariable(opParam.getVariableName());
    }
    /**
     * Assigns input value to the runtime variable
     */
    private void assignInputToVar(WebAppAccess app, Variable var, 
    		Object val, String inputPath)
    {
		PageAutomationRuntime.assign(app, var.getName(), inputPath, val, false);
	}

	/**
	 * Copies values mapped in the ContextVariables XML into the target model's variables named by
	 * the operation's "Context Variables" map, which links IDs to variable names.
	 */
	private void handleContextVariables(WebAppAccess app, 
			WebAppAccess serviceWebAppAccess, ServiceOperation operation) {
		
		if (contextVariables == null || operation == null)
			return;

		Map vars = (Map)operation.getProperty("Context Variables");
		if (vars == null)
			return;
		
		// For operation "getOrders" this gives "//[Operation=getOrders]/../Mappings", the Mappings
		// element next to that operation's entry.
		String xpath = "//[" + "Operation" + "="+
			operation.getName() + "]/../" + "Mappings";
		
		IXml values = contextVariables.findElement(xpath);
		if (values == null)
			return;
		
		// The rows are the children of the first child of Mappings; each row has an ID and a
		// Value.
		IXml valueElementRow = values.getFirstChildElement().getFirstChildElement();
		while (valueElementRow != null) {
			String id = valueElementRow.getText("ID");
			String ref = valueElementRow.getText("Value");
			String variable = (String)vars.get(id);
			// IDs not listed in the operation's map are skipped.
			if (variable != null) {
				// An empty reference is passed to the target as-is instead of being resolved.
				Object value = ref;
				if (!StringUtil.isEmpty(ref))
					value = getIndirectValue(app, ref);
				serviceWebAppAccess.getVariables().setObject(variable, value);
			}
			valueElementRow = valueElementRow.getNextSiblingElement();
		}
	}
	
    /**
     * Name of this app's data service, whose operation parameters name the local variables.
     */
    private String dataServiceName = null;			// our data service name
	/**
	 * Model used for the current call; executeOperation resets it to providerModelName each time,
	 * and saveModelInstance reads it.
	 */
	private String targetModelName = null;			// target model name
	private String providerModelName = null;		// configured provider model name
	private String profileName = null;				// target model's profile name
	/**
	 * Names of overridden inputs; executeOperation checks them against the references each
	 * parameter uses.
	 */
	private List indirectRefs = null;					// overridden inputs data
	/**
	 * Mapping XML read by handleContextVariables; when null, no context variables are set.
	 */
	private IXml contextVariables = null;	
    private final LogCategory logger = LogCategory.getInstance("valvatia.builders.webapp.serviceConsumer");
    private boolean initialized = false;
    /**
     * Maps a model/profile key to the name of its linked model, for the whole life of the helper.
     */
    private Map linkedModelNames = new HashMap(); 
    
	private void initialize(WebAppAccess app) {
		if (!initialized) {
		    dataServiceName = (String) getProperty(app, "Name");
		    targetModelName = (String) getProperty(app, "ProviderModel");
		    providerModelName = targetModelName;
		    profileName = (String) getProperty(app, "ProfileName");
		    indirectRefs = (List) getProperty(app, "OverridenInputsData");
		    contextVariables = (IXml) getProperty(app, "ContextVariables");
		    // A missing list becomes an empty one so the reference loop in executeOperation can
		    // run without a null check.
		    if (indirectRefs == null)
		    	indirectRefs = Collections.EMPTY_LIST;
		    initialized = true;
		}
	}
}
