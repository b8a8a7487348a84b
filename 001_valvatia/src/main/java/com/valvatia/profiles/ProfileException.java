/*
 * Profile-package exception built on WrappedException, created from a message, a wrapped cause, or
 * both.
 */
package com.valvatia.profiles;

import com.valvatia.util.WrappedException;

public class ProfileException extends WrappedException
{
   public ProfileException()
   {
      // With no arguments, the message passed to the superclass is the empty string.
      super("");
   }

   public ProfileException(String message)
   {
      super(message);
   }

   public ProfileException(Throwable target)
   {
      super(target);
   }

   public ProfileException(Throwable target, String msg)
   {
      super(target, msg);
   }

}
