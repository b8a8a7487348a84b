/*
 * Unchecked exception that wraps the cause of a page processing failure, optionally with a
 * message.
 */
package com.valvatia.webapp.engine.pageprocessor;

import com.valvatia.webapp.engine.WebAppRuntimeException;

public class PageProcessorException extends WebAppRuntimeException
{

   public PageProcessorException(Throwable target) {
      super(target);
   }

   public PageProcessorException(Throwable target, String message) {
      super(target, message);
   }
}
