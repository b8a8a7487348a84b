package com.valvatia.factory.model;

import java.util.List;

/**
 * This interface is used to handle model processing.
 * The ModelProcessor is used to extract information about a model,
 * where that information is stored externally as quadruple properties,
 * so that it can easily be gathered or searched by a request processor.
 */

public interface ModelProcessor
{
    /**
     * Binds the model ID and processor name once, so evaluateModel only supplies name/value pairs.
     * Entries are appended to the caller's list, which SourceModelManager then adds to the store.
     */
    public static class QuadrupleGenerator
    {
        private String modelID;
        private String processorName;
        private List list;
        
        public List getList()
        {
            return list;
        }
        
        public QuadrupleGenerator(final String modelID, final String processorName, final List list)
        {
            this.modelID = modelID;
            this.processorName = processorName;
            this.list = list;
        }
        public void add(final String propertyName, final String propertyValue)
        {
            list.add(new Quadruple(modelID, processorName, propertyName, propertyValue));
        }
    }
    
    /**
     * Evaluates / extracts data from the model, adding the data as external
     * model properties (Quadruples) to the ExternalModelProperties store.
     */
    void evaluateModel(SourceModel model, QuadrupleGenerator result, SourceModelManager mgr);
    
    /**
     * Notifies the ModelProcessor that a model was deleted.
     */
    void modelDeleted(String modelID);
    
    public void clearAll();
}
