/*
 * Describes a single argument of a service call. Its name, namespace, class name and value are
 * fixed at construction. The schema type and the array item name and namespace are optional, stay
 * null until they are set, and are changed through setters.
 */
package com.valvatia.builders.webapp.methods;

public class ServiceCallMethodsDataArg
{
	String _name;
	String _namespace;
	String _classname;
	String _value;
	/**
	 * Stays null unless setSchemaType is called, as ServiceCallMethodsData.addArg does only when
	 * it is given a non-null type.
	 */
	String _schemaType = null;
    String _arrayItemName = null;
    String _arrayItemNS = null;

	public ServiceCallMethodsDataArg(String name, String namespace, String classname, String value)
	{
		_name = name;
		_namespace = namespace;
		_classname = classname;
		_value = value;
	}

	public void setSchemaType(String type)
	{
		_schemaType = type;
	}

	public String getSchemaType()
	{
		return _schemaType;
	}

	public String getName()
	{
		return _name;
	}

	public String getNamespace() {
		return _namespace;
	}

	public String getClassname()
	{
		return _classname;
	}

	public String getValue()
	{
		return _value;
	}
    
    public void setArrayItemName(String arrayItemName) {
        _arrayItemName = arrayItemName;
    }
    public String getArrayItemName() {
        return _arrayItemName;
    }
    public void setArrayItemNS(String arrayItemNS) {
        _arrayItemNS = arrayItemNS;
    }
    public String getArrayItemNS() {
        return _arrayItemNS;
    }
}
