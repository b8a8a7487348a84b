/*
 * Carries a message, a cause or both for the methods generator; only the (String, boolean)
 * constructor can set the compiler-error flag, so every other constructor leaves it false.
 */
package com.valvatia.webapp.engine;

import com.valvatia.util.WrappedException;

/**
 * Exception for MethodsGenerator
 *
 */
public class MethodGeneratorException extends WrappedException {
  
  boolean isCompilerError = false;
  /**
   * @param msg
   */
  public MethodGeneratorException(String msg) {
    super(msg);
  }

  /**
   * The generator's compile paths pass true here, with the captured compiler output as the
   * message.
   */
  public MethodGeneratorException(String msg, boolean compilerErrors) {
    super(msg);
    this.isCompilerError = compilerErrors;
  }

  /**
   * @param t
   */
  public MethodGeneratorException(Throwable t) {
    super(t);
  }

  public MethodGeneratorException(Throwable t, String msg) {
	super(t, msg);
  }
  
  public boolean isCompilerError() {
  	return isCompilerError;
  }
}
