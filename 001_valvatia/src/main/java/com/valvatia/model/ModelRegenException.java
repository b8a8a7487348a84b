package com.valvatia.model;

import com.valvatia.util.WrappedException;

/**
 * This exception class should be thrown when an exception occurs in the
 * regeneration of a model or one of its components.
 */

public class ModelRegenException extends WrappedException
{

  /**
   * Construct a new ModelRegenException with the specified string as its
   * error message.
   */
  public ModelRegenException (String s)
  {
    super (s);
  }

  /**
   * Construct a new ModelRegenException with the exception specified by
   * <code>target</code> attached as a "causing exception".
   */
  public ModelRegenException (Throwable target)
  {
    super (target);
  }

  /**
   * Construct a new ModelRegenException with the exception specified by
   * <code>target</code> attached as a "causing exception" and the specified
   * string as its error message.
   */
  public ModelRegenException (Throwable target, String s) 
  {
    // Keeps both the causing exception and the message; the other two constructors pass on only
    // one of them.
    super (target, s);
  }

}
