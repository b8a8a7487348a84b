/*
 * A builder coordinator class written by the Builder Skeleton builder. The parts between the
 * GENERATED markers are written again each time the Builder Skeleton builder runs; the rest is kept.
 */
package com.valvatia.builders.webapp.creation.templates;

import com.valvatia.editor.CoordinatorContext;
import com.valvatia.editor.uitools.coordinator.WebAppBaseCoordinator;
import com.valvatia.generation.DynamicBuilderInputDefinition;
import java.util.List;

/**
 * Coordinates the inputs of the builder while a call of it is edited.
 */
public class CoordinatorTemplate extends WebAppBaseCoordinator
{
    public void setContext(CoordinatorContext context, List builderInputDefs)
    {
        super.setContext(context, builderInputDefs);
        /*##GENERATED_BODY_BEGIN#InputDefinitions#*/
        /*##GENERATED_BODY_END*/
    }

    /**
     * Shows, hides and fills in the inputs when the call is opened; returns an error message or
     * null.
     */
    public String initializeInputs(boolean isNew)
    {
        return null;
    }

    /**
     * Answers a change of an input's value; returns true when other inputs changed too.
     */
    public boolean processInputChange(DynamicBuilderInputDefinition changed)
    {
        return false;
    }

    public void terminate()
    {
    }
}
