/*
 * A builder class written by the Builder Skeleton builder. The parts between the GENERATED
 * markers are written again each time the Builder Skeleton builder runs; the rest is kept.
 */
package com.valvatia.builders.webapp.creation.templates;

import com.valvatia.builders.webapp.foundation.WebAppControlBuilder;
import com.valvatia.builders.webapp.pagelocation.PageLocation;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.WebApp;

/**
 * The regeneration class of a page control builder: its gen handler parses the PageLocation
 * input and calls doBuilderCall with the locations, where the method puts the control.
 */
public class WebAppControlBuilderTemplate implements WebAppControlBuilder
{
    public void doBuilderCall(GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs, PageLocation location)
    {
        /*##GENERATED_BODY_BEGIN#BuilderInputs#*/
        /*##GENERATED_BODY_END*/
        /*##GENERATED_BODY_BEGIN#Helper#*/
        /*##GENERATED_BODY_END*/

        // What the builder puts at the page locations (location.getLocations()) goes here.
    }
}
