package com.valvatia.builders.webapp.pageautomation;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.ExemplarManager;
import com.valvatia.util.StringUtil;

/**
 * DataPageAgentModifier
 * Here is the input data:
 * <pre>
 * DataSourceManager: (string)
 * RuntimeAgent: (string)
 * </pre>
 */
public class DataPageAgentModifier
        implements PageAutomationBuilder {

    private GenContext genContext;
    private BuilderInputs builderInputs;
    private BuilderCall builderCall;

    /**
     * Per the input data, store either DataSourceManager or RuntimeAgent
     * or both to the GenContext.
     *
     * @param genContext    GenContext from Page Builder
     * @param helper            Builder Helper class
     * @param builderCall   Contains inputs and outputs for this builderCall
     * @param builderInputs Contains inputs for this builderCall
     */
    public void doBuilderCall(GenContext genContext, AutomationHelper helper, BuilderCall builderCall, BuilderInputs builderInputs) {
        // Kept in fields so instantiateAndSave can reach them.
        this.genContext = genContext;
        this.builderInputs = builderInputs;
        this.builderCall = builderCall;
        // The two inputs are independent; either, both or neither may be set.
        instantiateAndSave("DataSourceManager");
        instantiateAndSave("RuntimeAgent");
    }


    private void instantiateAndSave(String inputName) {
        String className = builderInputs.getString(inputName, null);
        // An unset input is skipped with no message.
        if (className != null) {
            Object o = ExemplarManager.getClassInstance(className);
            if (o != null) {
                // The instance is stored under the input name itself as the GenContext attribute
                // key.
                genContext.setAttribute(inputName, o);
            } else {
                String errorMsg = StringUtil.printf(Res.getString("DataPageAgentModifier.0"),
                        className);
                // If no instance is created, a message is logged and nothing is stored.
                builderCall.addMessage(BuilderCall.SEVERITY_ERROR, errorMsg);
            }
        }
    }

    /**
     * Constants for this builder
     */
    public static interface Statics
            extends com.valvatia.builders.webapp.pageautomation.api.DataPageAgentModifier.BuilderStaticValues {
    }

}
