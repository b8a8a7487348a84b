package com.valvatia.factory.model;

/**
 * Dependencies can be attached to a source model.
 */

public interface Dependency
{
    /**
     * Each dependency reports a type and an ID, the same pair that SourceModel.addDependency
     * takes.
     */
    String getType();
    String getID();
}
