/*
 * A builder class written by the Builder Skeleton builder. The parts between the GENERATED
 * markers are written again each time the Builder Skeleton builder runs; the rest is kept.
 */
package com.valvatia.builders.webapp.creation.templates;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

/**
 * The regeneration class of the builder: its gen handler calls doBuilderCall for each call of
 * the builder in a model, and the method adds to the WebApp what the builder makes.
 */
public class WebAppBuilderTemplate implements WebAppBuilder
{
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs)
    {
        /*##GENERATED_BODY_BEGIN#BuilderInputs#*/
        /*##GENERATED_BODY_END*/
        /*##GENERATED_BODY_BEGIN#Helper#*/
        /*##GENERATED_BODY_END*/

        // What the builder adds to webApp goes here.
    }
}
