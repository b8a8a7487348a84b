package com.valvatia.webapp;

import com.valvatia.util.IDataAccess;
import com.valvatia.util.IXml;

/**
 * <b>Variables.java</b>
 *
 * Variables represents a number of Variable objects used to manage object data associated with a
 * WebApp. The Variables class is also used to manage Linked Object Variables
 */
public interface Variables extends IDataAccess {

    /**
     * Returns a Variable object representing a variable. Returns null if the name is not in use.
     */
    public Variable getVariable(String variableName);

    /**
     * Returns a newly created variable object or an existing variable if it already exists.
     */
    public Variable addVariable(String variableName, String type);

    /**
     * Returns a newly created LJO variable object or an existing variable if it already exists.
     */
    public Variable addLinkedObjectVariable(String variableName, String className);

    /**
     * Gets at a portion of the object tree if it could be an XML object.
     */
    public IXml getXmlElement(String variableName, String xpath);

    /**
     * Returns a portion of the xml tree as text.
     */
    public String getXmlText(String variableName, String xpath);

}
