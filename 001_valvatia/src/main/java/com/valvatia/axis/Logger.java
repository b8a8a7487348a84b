package com.valvatia.axis;

import com.valvatia.appserver.log4j.LogCategory;

/**
 * Debug tracing of the Axis integration: each message goes to the log category named after the
 * class that writes it, at DEBUG level.
 */
public class Logger
{
   public void log(String className, String message)
   {
      LogCategory category = LogCategory.getInstance(className);
      if (category.isDebugEnabled())
         category.debug(message);
   }
}
