package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.BSThreadLocal;
import com.valvatia.util.IExemplar;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.webapp.engine.WebAppUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Defines a linked model in the WebApp, and validates the links at
 * design-time.
 */

public class LinkedModelBuilder implements WebAppBuilder, IExemplar {

    /**
     * Thread-local key for the set of model names that must not be
     * obtained again while a linked model is being obtained, such as
     * the parent model.
     */
    private static final String DESIGN_TIME_REGEN_MODELS = "design.time.regen.models"; //$NON-NLS-1$
 
    /*
     * @see WebAppBuilder
     */    
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs) {
        String linkedModelSlot = builderInputs.getString("Name", ""); //$NON-NLS-1$
        String modelName = builderInputs.getString("ModelName", ""); //$NON-NLS-1$
        String profileName = builderInputs.getString("ProfileName", ""); //$NON-NLS-1$
        boolean multiInstance = builderInputs.getBoolean("MultiInstance", false);
        boolean inheritProfile = builderInputs.getBoolean("InheritProfile", true);
        
        // Linking a model to itself is reported. At runtime it also throws; at design time the
        // call returns without adding anything.
        if (modelName.equals(webApp.getModelName())) {
            String msg = Messages.getString("LinkedModelBuilder.Do_not_link_to_self"); //$NON-NLS-1$
            builderCall.addMessage(BuilderCall.SEVERITY_ERROR, msg);
            if (!genContext.isDesignTime())
                throw new WebAppRuntimeException(msg);
            else
                return;
        }
        if (builderInputs.getBoolean("RenameExisting", false)) {
            WebAppObjectModifierBuilder.renameIfNecessary(webApp, linkedModelSlot);
        }
        
        LinkedModel lm = webApp.addLinkedModel(linkedModelSlot, modelName);
        // An empty ProfileName leaves the linked model's profile unset.
        if (profileName.length() > 0) {
            lm.setProfileName(profileName);
        }
        lm.setInheritExplicitProfile(inheritProfile);
        if (multiInstance) {
            // The property is set only for multi-instance links. Otherwise the linked model keeps
            // its default.
            lm.putProperty("valvatia.IsSingleton", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // Design-time checks: record the model dependency, report a model that does not exist, and
        // otherwise copy the linked model's generation errors into this call.
        if (genContext.isDesignTime()) {
            genContext.addDependency("Model", modelName); //$NON-NLS-1$
            boolean exists = SourceModelManager.getManager().modelExists(modelName);
            
            if (!exists) {
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, 
                    StringUtil.printf(Messages.getString("LinkedModelBuilder.Model_can__t_be_loaded___10"), modelName)); //$NON-NLS-1$
            } else {
                WebApp linked = getLinkedModel(webApp, builderCall,
                    lm.getModelName(), lm.getProfileName());

                if (linked != null) {
                    addModelMessages(builderCall, linked,
                        "valvatia.GenerationErrors",
                        "LinkedModelBuilder.Error_in_Linked_Model"); //$NON-NLS-1$                                   
                }
            }
        }
    }
    
    
    /**
     * Obtain the WebApp of the given linked model, unless that model is the
     * parent model or is already being obtained on this thread.
     * 
     * @param webApp The WebApp of the parent model.
     * @param builderCall The BuilderCall of the linking builder.
     * @param linkedModelName The name of model to obtain.
     * @param linkedModelProfile The profile of model to obtain, if any.
     * @return The WebApp for the given model, or null if it was not obtained.
     */
    public static WebApp getLinkedModel(WebApp webApp, BuilderCall builderCall,
            String linkedModelName, String linkedModelProfile) {
        WebApp linked = null;
        Set regenModels;
        boolean addedSet = false;
        
        // The set is shared by nested calls on this thread. Only the outermost call creates it and
        // is responsible for removing it.
        regenModels = (Set)BSThreadLocal.get(DESIGN_TIME_REGEN_MODELS);
        if (regenModels == null) {
            // first regeneration of the given model
            regenModels = new HashSet();
            BSThreadLocal.put(DESIGN_TIME_REGEN_MODELS, regenModels);
            addedSet = true;
        }
        
        // Never try to regenerate the parent model.  Don't want to loop infinitely for two-way links.
        regenModels.add(webApp.getModelName());

        // A model name already in the set returns null without being obtained.
        if (!regenModels.contains(linkedModelName)) {
            try {
                linked = WebAppUtils.getWebApp(linkedModelName, linkedModelProfile);
            } finally {
                // Only the creator of the set removes it, so nested calls keep the outer names.
                // The finally clause runs even when getWebApp throws.
                if (addedSet)
                    BSThreadLocal.remove(DESIGN_TIME_REGEN_MODELS);
            }
        }
            
        return linked;
    }
    
    /**
     * Add messages from a linked model into the given builder call, prefixed
     * with the given message. 
     * 
     * @param builderCall The BuilderCall to take the messages
     * @param linkedModel The linked model from which to take the messages.
     * @param messageName The name of the messages to take.
     * @param messagePrefixKey The key of the prefix to place in front of the 
     *        messages on the collection.
     */
    public static void addModelMessages(
        BuilderCall builderCall, 
        WebApp linkedModel, 
        String messageName, 
        String messagePrefixKey) {
        
        List msgList;
        msgList = (List)linkedModel.getProperty(messageName);
        if (msgList != null) {
            String messagePrefix = Messages.getString(messagePrefixKey);
            int severity;
            
            // Messages from valvatia.GenerationErrors keep severity 1. Any other list is added
            // with severity 2. Each message is prefixed with the localized text and a space.
            if ("valvatia.GenerationErrors".equals(messageName))
                severity = BuilderCall.SEVERITY_ERROR;
            else
                severity = BuilderCall.SEVERITY_WARNING;
                
            for (Iterator iter = msgList.iterator(); iter.hasNext();) {
                String message = (String)iter.next();
                builderCall.addMessage(severity, messagePrefix + " " + message); //$NON-NLS-1$
            }
        }
    }
	public Object newInstance() {
		return new LinkedModelBuilder();
	}   
}
