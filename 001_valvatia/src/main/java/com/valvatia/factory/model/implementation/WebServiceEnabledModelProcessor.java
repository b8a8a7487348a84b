package com.valvatia.factory.model.implementation;

import com.valvatia.factory.model.ExternalModelProperties;
import com.valvatia.factory.model.ModelProcessor;
import com.valvatia.factory.model.Quadruple;
import com.valvatia.factory.model.SourceModel;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Marks a model as web service enabled when its generated WebApp has a _wsdlDoc variable. It keeps
 * no state of its own, so modelDeleted and clearAll have nothing to purge.
 */
public class WebServiceEnabledModelProcessor implements ModelProcessor {
    
	/** Property that gets set when a model processor determines that a model is WebService enabled */
	public static final String WEB_SERVICE_ENABLED = "WebServiceEnabled";
	
	/** Property name prefix for the Web Service Namespace of a model, if it is web service enabled */
	public static final String WSE_NAMESPACE = "WSE_Namespace";

    /**
     * Determine which models are web service enabled by checking for the existence
     * of a _wsdlDoc variable in the model.
     * 
     * @param srcModel the model to evaluate.
     * @param addQuadURL an interface for adding Quadruples.
     * @param smm the model manager.
     */
    public void evaluateModel(SourceModel srcModel,
		QuadrupleGenerator addQuadURL,
		SourceModelManager smm) {
        
        WebApp webApp = WebAppUtils.getWebApp(srcModel, null);
        
        // Only the presence of the variable is tested, and its value is never read. Models without
        // it get no quadruple at all, so "false" is never stored.
        Variable varWsdlDoc = webApp.getVariable("_wsdlDoc");
        if (varWsdlDoc != null) {
            addQuadURL.add(WEB_SERVICE_ENABLED, "true");
        }
    }

    /**
     * Called when a model is deleted.  This method should purge any references
     * to the model ID.
     * @param modelID the model ID.
     */
    public void modelDeleted(String modelID) {
    }

    /**
     * Called to clear all data from the processor.
     */
    public void clearAll() {
    }
    
    /**
     * Get a list of model IDs for models that have been determined to be web serviced enabled
     * by this model processor.
     * 
     * @return a list of model IDs.
     */
    public static List getWSEnabledModels() {
        ExternalModelProperties emp = SourceModelManager.getExternalModelProperties();
        // The lookup uses the StandardModelProcessor name, not this class's name, so only
        // quadruples stored under that processor name are found.
        Collection quadruples = emp.findByProcessorAndProperty(STANDARD_MODEL_PROCESSOR,
            WEB_SERVICE_ENABLED);
        
        Iterator iter = quadruples.iterator();
        List list = new ArrayList();
        while (iter.hasNext()) {
            Quadruple item = (Quadruple) iter.next();
            // The literal is on the left, so a null property value is skipped rather than
            // throwing.
            if ("true".equals(item.getPropertyValue())) {
                list.add(item.getModelID());
            }
        }
        
        return list;
    }
    
    /**
     * Return a list of model IDs whose properties indicate a matching WSE_Namespace value.
     * 
     * @param namespace the web service namespace.
     * @return a list of model IDs for models with a matching namespace.
     */
    public static List getModelsForNamespace(String namespace) {
        ExternalModelProperties emp = SourceModelManager.getExternalModelProperties();
        List wseModels = getWSEnabledModels();
        Iterator iter = wseModels.iterator();
        List res = new ArrayList();
        while (iter.hasNext()) {
            String modelId = (String)iter.next();
            Iterator i2 = emp.findByModelID(modelId).iterator();
            while (i2.hasNext()) {
                Object next = i2.next();
                Quadruple item = (Quadruple)next;
                // This is a prefix match, so any property whose name starts with WSE_Namespace
                // counts. The break adds each model at most once even if several such properties
                // match. namespace must not be null once a name matches.
                if (item.getPropertyName().startsWith(WSE_NAMESPACE) &&
                    namespace.equals(item.getPropertyValue())) {
                    res.add(modelId);
                    break;
                }
            }
        }
        return res;
    }

    private static final String STANDARD_MODEL_PROCESSOR =
    	"com.valvatia.factory.model.implementation.StandardModelProcessor";
}
