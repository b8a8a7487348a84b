/*
 * A builder helper class written by the Builder Skeleton builder. The parts between the GENERATED
 * markers are written again each time the Builder Skeleton builder runs; the rest is kept.
 */
package com.valvatia.builders.webapp.creation.templates;

import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

/**
 * Does the work of the builder: the builder class sets its properties from the builder's inputs
 * and hands it the builder call.
 */
public class BuilderHelperTemplate
{
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall)
    {
        // What the builder adds to webApp goes here.
    }
}
