/*
 * Initializer item whose body is set whole or built through addLine.
 */
package com.valvatia.webapp;

public interface Initializer extends ClassItem {

    public String getBody();
    public void setBody(String body);
    public void addLine(String line);

}
