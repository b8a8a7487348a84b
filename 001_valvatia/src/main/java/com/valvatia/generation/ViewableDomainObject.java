package com.valvatia.generation;

/**
 * Interface which provides a flag to indicate if a domain object is "viewable" or not.
 */
  
public interface ViewableDomainObject {

  /**
   * True when the object should not be shown.
   */
  public boolean isHidden();

}
