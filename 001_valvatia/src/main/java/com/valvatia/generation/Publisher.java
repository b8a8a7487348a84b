package com.valvatia.generation;

/**
 * Turns a generated container into output for one device type.
 */
public interface Publisher {

  /**
   * Publishes the generated content of the container for a target device.
   * 
   * @param container GenContainer containing generated data for the model
   * @param deviceType The name of the target device
   * @return String The result of the publication for the input parameters.
   */
  public String publish(GenContainer container, String deviceType);
    
}
