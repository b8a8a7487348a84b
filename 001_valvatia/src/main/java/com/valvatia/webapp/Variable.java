package com.valvatia.webapp;

import java.util.Iterator;

/**
 * <b>Variable.java</b>
 */
public interface Variable extends WebAppObject {

    /**
     * Type names passed to setType and addVariable. Comparisons use these exact strings, so
     * callers should use the constants rather than literals.
     */
    public static final String TYPE_STRING = "String";

    public static final String TYPE_BOOLEAN = "Boolean";

    public static final String TYPE_INTEGER = "Integer";

    public static final String TYPE_DOUBLE = "Double";

    public static final String TYPE_FLOAT = "Float";

    public static final String TYPE_LONG = "Long";

    /**
     * The XML type's stored name is "XMLData", not "XML". Literal comparisons must use that exact
     * text.
     */
    public static final String TYPE_XML = "XMLData";

    /**
     * With this type, setObjectClassName should be called to name the class held.
     */
    public static final String TYPE_OBJECT = "Object";

    /**
     * Means that the actual instance information is persisted.
     */
    public static final int PERSIST_STATEFUL = 0;

    /**
     * This object is never persisted.
     */
    public static final int PERSIST_NOTPERSISTED = 1;

    /**
     * Means that the value is not stored and the variable is read only.
     */
    public static final int PERSIST_READONLY = 2;

    /**
     * Means that the variable is held in request scope.
     */
    public static final int PERSIST_REQUEST_SCOPE = 3;

    /**
     * Session scope level
     */
    public static final int SCOPE_SESSION = 0;

    /**
     * Only lives as long as the stack frame
     */
    public static final int SCOPE_NONE = 1;

    /**
     * Request scope level.
     */
    public static final int SCOPE_REQUEST = 3;

    /**
     * Scoped within the application context.
     */
    public static final int SCOPE_APPLICATION = 4;

    /**
     * Name of the property to set method to call on change.
     */
    public static final String ONCHANGE_METHOD_PROPERTY = "valvatia.OnChangeMethod";

    /**
     * Name of the property to set the base class to extend (for complex types)
     */
    public static final String METHOD_BASE_CLASS = "methodBaseClass";

    /**
     * Returns the value of the variable.
     */
    public Object getValue();

    /**
     * Sets the value of the variable.
     */
    public void setValue(Object o);

    /**
     * Sets the value of a variable directly from a string. This should not be called on complex types
     * but may be called on basic data types.
     */
    public void setValueFromString(String value) throws Exception;

    /**
     * Sets the type of the variable
     */
    public void setType(String t);

    /**
     * Gets the type of the variable
     */
    public String getType();

    /**
     * Sets the path to the information that specifies the type of a complex variable.
     */
    public void setSchemaPath(String schemaPath);

    /**
     * Returns the path to the information that specifies the type of the variable.
     */
    public String getSchemaPath();

    /**
     * Sets the object class name of the variable. This should be called if the variable
     * type is set to TYPE_OBJECT;
     */
    public void setObjectClassName(String ljoc);

    /**
     * Returns the object class name.
     */
    public String getObjectClassName();

    /**
     * Sets the flag that identifies the way in which the object needs to be persisted or made public.
     */
    public void setPersistFlag(int i);

    /**
     * Gets the flag that identifies the way in which the object needs to be persisted or made public.
     */
    public int getPersistFlag();

    /**
     * Sets the method used to instantiate an object Used when the generator instantiates an object
     * variable.
     */
    public void setInstantiateMethod(String s);

    /**
     * Gets the method used to instantiate an object.
     */
    public String getInstantiateMethod();

    /**
     * Indicates that the variable should be initialized every time it is fetched.
     */
    public void setInitializeEveryFetch(boolean s);

    /**
     * Returns the initialize every fetch property for this variable.
     */
    public boolean getInitializeEveryFetch();

    /**
     * Add a new initialization property.
     */
    public InitializationProperty setInitializationProperty(String name, Object value);

    /**
     * Returns the initialization property or null is the property is not defined.
     */
    public InitializationProperty getInitializationProperty(String name);

    /**
     * Returns an Iterator of initialization properties
     */
    public Iterator getInitializationProperties();

}
