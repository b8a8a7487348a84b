/*
 * Declares the setup call that passes configuration properties to a page processor.
 */
package com.valvatia.webapp.engine.pageprocessor;

import java.util.Map;

public interface PageProcessorInitializer
{
   public void init(Map properties);   
}
