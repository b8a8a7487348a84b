/*
 * Declares read-only queries over external model properties, each returning an untyped Collection
 * filtered by model ID, processor, property, or a pair.
 */
package com.valvatia.factory.model;

import java.util.Collection;

public interface ExternalModelProperties {
    public Collection findByModelID(String modelID);

    public Collection findByModelIDAndProcessor(String modelID, String processor);

    public Collection findByProcessor(String processor);

    public Collection findByProcessorAndProperty(String processor, String property);

}
