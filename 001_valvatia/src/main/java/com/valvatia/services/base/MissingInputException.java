/*
 * Exception for missing input, carrying an optional message up to ServiceException.
 */
package com.valvatia.services.base;

public class MissingInputException extends ServiceException {

	public MissingInputException()
	{super();}

	public MissingInputException(String message)
	{super(message);}
}
