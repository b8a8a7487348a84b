/*
 * Declares read-only string accessors for an ID, name, description and image.
 */
package com.valvatia.generation;

public interface PageDefinition
{
    public String getID();
    public String getName();
    public String getDescription();
    public String getImage();
}
