/*
 * Adds changes to the queries: clearing, deleting by model or processor, adding Quadruples singly
 * or in bulk, holding a model version key map, and persisting through saveData.
 */
package com.valvatia.factory.model;

import java.util.Collection;
import java.util.Map;

public interface ExternalModelPropertiesStorage extends ExternalModelProperties {

    public void clear();

    public void deleteByModelID(String modelID);

    public void deleteByProcessor(String processor);

    public void add(Quadruple quadruple);

    public void addAll(Collection list);

    public void setModelVersionKeys(Map modelVersionKeys);

    public Map getModelVersionKeys();

    public void saveData(); 
}
