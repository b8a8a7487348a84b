/*
 * Checked exception for service failures, with an optional message.
 */
package com.valvatia.services.base;

public class ServiceException extends Exception
{
  public ServiceException() {
    super();
  }

  public ServiceException(String strMessage) {
    super(strMessage);
  }
}
