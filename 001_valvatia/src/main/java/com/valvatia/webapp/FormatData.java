package com.valvatia.webapp;

import java.util.Iterator;

/**
 * Contains information about a format that is used to render leaf elements in a page.
 * Leaf nodes can have formats, validations, and values, as well as meta data properties.
 * This interface exposes information about a format that can be rendered to a page.
 *
 */
public interface FormatData {

    /**
     * The type names the format. Any further settings are kept as string-keyed properties.
     */
    public String getType();
    public void setType(String name);

    public Object getProperty(String s);
    public void putProperty(String s, Object p);
    public Iterator getProperties();

}
