/*
 * Exception for bad input, carrying an optional message up to ServiceException.
 */
package com.valvatia.services.base;

public class BadInputException extends ServiceException {

	public BadInputException()
	{super();}

	public BadInputException(String message)
	{super(message);}
	
}
