package com.valvatia.model;

/**
 * Exception implementation used to throw an exception any time the
 * regenerator does not find a variable and corresponding token.
 */
public class VariableNotFoundException extends RuntimeException{

	/**
	 * Unchecked, so callers need not declare it.
	 */
	public VariableNotFoundException(String msg){
		super(msg);
	}	
}
