package com.valvatia.webapp.engine.pageprocessor;

import com.valvatia.webapp.Page;
import com.valvatia.webapp.WebAppAccess;

/**
 * A Page Processor is a means of handling a Page and its data within the Webapp runtime environment.
 * The output of a page can be rendered in a variety of different methods, for example, using jsp.
 * 
 **/
public interface PageProcessor extends PageProcessorInitializer
{
   /**
    * Interface fields are implicitly public, static and final, so this is one constant shared by
    * every implementation.
    */
   String JSP_PAGE_PROCESSOR_PROPERTY = "valvatia.JSPPageProcessor"; //$NON-NLS-1$.
    
   /**
    * Renders a Page resource from a WebAppImpl.
    * If the returnOutput parameter is true, then the rendered html output
    * is captured and returned as a string.  
    */
   public Object processPage(Page page, WebAppAccess webAppAccess, boolean returnOutput);
}
