/*
 * Holds one named, typed variable whose value is set directly, parsed from text by its declared
 * type, or created lazily on fetch by calling a context method or instantiating a class. A runtime
 * copy is built from a definition variable through setClassMembers and setStructureMembers;
 * request-scoped and read-only class-backed copies keep a link to that source. Request-scoped
 * values live as request attributes in the VariableContext rather than in the value field. Every
 * assignment goes through setValueInternal, which can also fire an onChange method.
 * Externalization writes the value only for stateful serializable values, and writes the
 * definition only for runtime-created variables.
 */
package com.valvatia.webapp.structures;

import com.valvatia.engine.ServiceClassLoader;
import com.valvatia.services.base.TaggedData;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.util.xml.XmlDOMException;
import com.valvatia.webapp.InitializationProperty;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.VariableContext;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VariableImpl extends WebAppObjectBase 
implements Variable, Externalizable {

	private String type;
	private String schemaPath;
    private Object value = null;
    private String objectClassName; 
    private String methodName;
    private int persistFlag; 
	/**
	 * Definition variable this copy was made from. It is set only for request-scoped variables and
	 * for read-only ones with an objectClassName (see setStructureMembers).
	 */
	private VariableImpl sourceVariable = null; 
	/**
	 * Supplies request attributes and method calls; when null, request-scoped values fall back to
	 * the value field and no onChange method is called.
	 */
	private VariableContext variableContext = null;
	/**
	 * Once setExecutionMode is called, public setValue rejects every change, while internal paths
	 * such as instantiateObjectValue still assign through setValueInternal.
	 */
	private boolean isExecutionMode = false;
	private boolean initializeEveryFetch = false;
	/**
	 * Keyed by property name and created on the first setInitializationProperty, so the getters
	 * return null until then.
	 */
	private HashMap initProperties = null;
	
    public VariableImpl() {
    }
    
    public VariableImpl(String name, String schemaPath, String type) {
        this.name = name;
        this.schemaPath = schemaPath;
        this.type = type;
    }
    
    public Object getValue() {
    	//if the variable is request scoped, return a cloned value from
    	//the context. If this is the first time we call getValue in this request,
    	//create a clone of the source variable and put it in the context.
    	if(persistFlag == PERSIST_REQUEST_SCOPE && sourceVariable != null){
    		return getRequestScopedValue(sourceVariable);
    	}

		//instantiate the value if it is missing or must be refreshed on every fetch
		if (initializeEveryFetch || value == null)
			instantiateObjectValue();
		return value;
	}
	
    /**
     * Text given to a variable of another type is parsed by that type, so setValue("42") on an
     * Integer variable stores Integer 42; parse failures are rethrown as WebAppRuntimeException.
     */
    public void setValue(Object value) {
    	if (isExecutionMode)
            throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("VariableImpl.0"), name)); //$NON-NLS-1$
    	
        if (value != null && type != "String" && value instanceof String)
        {
            try {
                setValueFromString((String)value);
            }
            catch (Exception ex) {
                throw new WebAppRuntimeException(ex);
            }
        }
        else {
            setValueInternal(value);
        }
    }
    
    /**
     * Unlike setValue, this skips the execution-mode check. Blank text for a numeric type stores
     * null.
     */
    public void setValueFromString(String valueString) throws Exception{
    	Object v = valueFromString(valueString, type, objectClassName);
    	setValueInternal(v);	
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public String getType() {
        return type;
    }  

    public void setSchemaPath(String schemaPath) {
        this.schemaPath = schemaPath;
    }
    
    public String getSchemaPath() {
        return schemaPath;
    }
   
    public void setPersistFlag(int persistFlag) {
    	this.persistFlag = persistFlag;
    }
    
    public int getPersistFlag() {
    	return persistFlag;
    }
    
    public void setObjectClassName(String objectClassName) {
    	this.objectClassName = objectClassName;
    }
       
    public String getObjectClassName() {
        return objectClassName;
    }
	
	public void setInstantiateMethod(String methodName) {
        this.methodName = methodName;
    }
    
    public String getInstantiateMethod() {
        return methodName;
    }
    
    public void setInitializeEveryFetch(boolean everyTime) {
        this.initializeEveryFetch = everyTime;
    }
    
    public boolean getInitializeEveryFetch() {
        return this.initializeEveryFetch;
    }
    /**
     * Copies the definition and then, except for request scope, the value. XML values are
     * deep-cloned unless the source is read-only. A non-read-only Object-typed value is dropped so
     * the copy instantiates its own. Read-only values are shared by reference.
     */
    public void setClassMembers(WebAppObjectBase webAppObject) {
    	setStructureMembers((VariableImpl)webAppObject); //class and structural elements are the same
    	VariableImpl variable = (VariableImpl)webAppObject;
    	// Request-scoped copies get their value per request from getRequestScopedValue, so nothing
    	// is copied here.
    	if(persistFlag == PERSIST_REQUEST_SCOPE)
    		return;
    		
    	
    	value = variable.value;
    	if(variable.value != null && variable.persistFlag != PERSIST_READONLY){
    		if(variable.value instanceof IXml)
    			value = ((IXml) variable.value).cloneElement();
    		else if("Object".equals(variable.getType()))
    			value = null;
    	}
    	
    }
    
    /**
     * Request-scoped values go to the context attribute named after the variable, others to the
     * field. The method named by property valvatia.OnChangeMethod then receives the name and new
     * value.
     */
    private void setValueInternal(Object object) {
    	Object prevValue = value;
    	if(persistFlag == PERSIST_REQUEST_SCOPE){
    		if(variableContext != null)
    			prevValue = variableContext.getRequestAttribute(this.name);
    		setRequestScopeValue(object);
    	}
    	else
    		value = object;
    	//if there is an onChange method, call it
    	if(variableContext != null){
    		String onChangeMethod = (String)getProperty("valvatia.OnChangeMethod"); //$NON-NLS-1$
    		if(onChangeMethod != null)
    			variableContext.callMethod(onChangeMethod, new Object[] {name, object});
    	}
	}
    
    private void setRequestScopeValue(Object object){
    	if(variableContext != null)
    		variableContext.setRequestAttribute(this.name, object);
    	else value = object;
    }
    
    /**
     * Copies only definition fields, never the value.
     */
    public void setStructureMembers(VariableImpl variable) {
    	super.setClassMembers(variable);
        type = variable.type;
		schemaPath = variable.schemaPath; 
        objectClassName = variable.objectClassName; 
        methodName = variable.methodName;
        persistFlag = variable.persistFlag; 
		initializeEveryFetch = variable.initializeEveryFetch;
		
		// Request-scoped copies need the source to seed each request's value. Read-only
		// class-backed copies need it so an instance created once is written back to the source.
		if(persistFlag == PERSIST_REQUEST_SCOPE ||
			(persistFlag == PERSIST_READONLY && objectClassName != null))
				sourceVariable = variable;
    }
    
    public void setExecutionMode() {
    	this.isExecutionMode = true;
    }
    
	/**
	 * XML values are nested as a clone under a Value element; other values are written as their
	 * toString text.
	 */
	public IXml getXML() {    	
    	IXml xml = super.getBaseXML("Variable"); //$NON-NLS-1$
		xml.setAttribute("Type",type); //$NON-NLS-1$
		xml.setAttribute("PersistFlag", Integer.toString(persistFlag)); //$NON-NLS-1$

		if(schemaPath != null)
			xml.addChildWithText("SchemaPath", schemaPath); //$NON-NLS-1$
		if(methodName != null)
			xml.addChildWithText("InstantiateMethod", methodName); //$NON-NLS-1$
		if(objectClassName != null)
			xml.addChildWithText("ObjectClassName", objectClassName); //$NON-NLS-1$
		if(value != null){
			if(value instanceof IXml){
				IXml xmlValue = (IXml)value;  
				IXml v = xml.addChildElement("Value"); //$NON-NLS-1$
				v.addChildElement(xmlValue.cloneElement());
			}
			else
				xml.addChildWithText("Value", value.toString()); //$NON-NLS-1$
		}
		return xml;
	}
	
	public Object newInstance() {
		return (Object)new VariableImpl();
	}
	
	public void setVariableContext(VariableContext variableContext) {
		this.variableContext = variableContext;
	}
    
    /**
     * On the first fetch in a request the attribute is empty, so the source's value seeds it. Each
     * seeding call goes through setValueInternal and can fire onChange.
     */
    protected Object getRequestScopedValue(VariableImpl variable){
    	if(variableContext == null)
    		return value;
    		
    	Object object = variableContext.getRequestAttribute(this.name);
   		if(object == null && variable.value != null){
  			object = variable.value;
   			setValueInternal(object);
   	   		// For XML the attribute first holds the shared value and is then overwritten by a
   	   		// clone, so each request edits its own copy.
   	   		if(variable.value instanceof IXml){
	   	   		IXml clone = ((IXml)variable.value).cloneElement();
	   			object = clone;
	   			setValueInternal(object);
   	   		}
   			else if("Object".equals(variable.getType()))  //$NON-NLS-1$
   	   			object = null;
   		}
   			
    	// instantiateObjectValue stores its result through setValueInternal, so for request scope
    	// it lands in the context attribute.
    	if (object == null || initializeEveryFetch)
   			object = instantiateObjectValue();

    	return object;
    }
 
    /**
     * A configured method name takes precedence over the class name and is used only when a
     * context is present. If neither applies, the current field value is stored again.
     */
    protected Object instantiateObjectValue(){
		Object object = this.value;
		synchronized(this){
					
			// Rechecked under the lock so a thread that waited does not create a second instance
			// after another thread set the value.
			if ((!initializeEveryFetch) && value != null)
				return value;
					
			//call the method to get the object, or create it from the class name
			if (methodName != null && methodName.length() > 0 && variableContext != null) {
				object = variableContext.callMethod(methodName);
			} else if (objectClassName != null && objectClassName.length() > 0) {
				try {
					// Loads through a new ServiceClassLoader on each call. The class needs an
					// accessible no-argument constructor, and any failure is wrapped with the
					// class and variable names.
					ClassLoader cl = new ServiceClassLoader();
					Class selectionClass = cl.loadClass(objectClassName);
					object = selectionClass.newInstance();
				} catch (Exception e) {
					throw new WebAppRuntimeException(e,
							StringUtil.printf(Messages.getString("VariableImpl.1"), objectClassName, name)); //$NON-NLS-1$
				}
			}
			
			setValueInternal(object);
			//share the created object with the source variable so it is not re-created
			if(value != null && persistFlag == PERSIST_READONLY && sourceVariable != null)
				sourceVariable.value = value;
		}
		return object;
    }

   
    
	/**
	 * Only stateful variables with a Serializable value keep it across serialization. Otherwise
	 * the value stays null after readExternal, and getValue creates it again.
	 */
	public boolean isSerializable() {
		if (!(value instanceof Serializable))
			return false;
			
		if (persistFlag == PERSIST_STATEFUL)
			return true;
		
		return false;
	}
	
	/**
	 * After the base fields, the layout is: a flag; for runtime-created variables, four UTF
	 * strings (type, schemaPath, objectClassName, methodName, with nulls written as empty) and
	 * initializeEveryFetch; then the value if flagged. readExternal must read in this same order.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);

		boolean isSerializable = isSerializable();
		out.writeBoolean(isSerializable);
		
		// Only runtime-created variables carry their definition in the serialized form.
		if (runtimeCreated) {
			out.writeUTF(this.type != null ? this.type : ""); //$NON-NLS-1$
			out.writeUTF(this.schemaPath != null ? this.schemaPath : ""); //$NON-NLS-1$
			out.writeUTF(this.objectClassName != null ? this.objectClassName : ""); //$NON-NLS-1$
			out.writeUTF(this.methodName != null ? this.methodName : ""); //$NON-NLS-1$
			out.writeBoolean(initializeEveryFetch);
		}
				
		if (isSerializable)
			out.writeObject(value);
	}
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);

		boolean isSerializable = in.readBoolean();
		
		if (runtimeCreated) {
			// Nulls come back as empty strings. An objectClassName of "" still makes
			// instantiateObjectValue skip class loading because of its length check.
			this.type = in.readUTF();
			this.schemaPath = in.readUTF();
			this.objectClassName = in.readUTF();
			this.methodName = in.readUTF();
			this.initializeEveryFetch = in.readBoolean();
		}
		if (isSerializable)
			value = in.readObject();
	}
	

	
	/**
	 * Type names match case-sensitively. Numeric types return null for blank text, so "  " as
	 * Integer gives null and "12" gives Integer 12; malformed numbers throw NumberFormatException.
	 * XMLData, or any later-checked type whose text starts with '<' after optional whitespace, is
	 * parsed. Other types and a null type return the text unchanged.
	 */
	public static Object valueFromString(String s, String type, String objectClassName) throws Exception 
	{
	    if (type != null )
	    {
        	if (type.equals("String")) {  //$NON-NLS-1$
        		return s;
        	} else if (type.equals("Boolean")) //$NON-NLS-1$
        	{
        		return booleanFromString(s);
        	} else if (type.equals("Integer")) //$NON-NLS-1$
            {
        		return isEmptyString(s) ? null : new Integer(s);
            } else if (type.equals("Double")) {  //$NON-NLS-1$
        		return isEmptyString(s) ? null : new Double(s);
            } else if (type.equals("Float")) {  //$NON-NLS-1$
        		return isEmptyString(s) ? null : new Float(s);
            } else if (type.equals("Long")) {  //$NON-NLS-1$
        		return isEmptyString(s) ? null : new Long(s);
            } else if (type.equals("XMLData") || isXml(s)) //$NON-NLS-1$
        	{
        		if (objectClassName != null)
        			return parseObject(s, objectClassName);
        		else
        			return parse(s);
        	}
	    }

        return s;

		
	}

	/**
	 * The lookup is case-insensitive, so "YES" gives TRUE. Empty text and unrecognized text such
	 * as "maybe" give FALSE instead of failing.
	 */
	private static Boolean booleanFromString(String s) {
		
		Boolean res = null;
		
		if (StringUtil.isEmpty(s)) {
			res = Boolean.FALSE;
		} else {
			res = (Boolean)booleanLookup.get(s.toLowerCase());
			if (res == null) {
				res = Boolean.FALSE;
			}
		}
		
		return res;
	}
	
	private static final Map booleanLookup;
	static {
		booleanLookup = new HashMap();
		booleanLookup.put("true", Boolean.TRUE); //$NON-NLS-1$
		booleanLookup.put("1", Boolean.TRUE); //$NON-NLS-1$
		booleanLookup.put("yes", Boolean.TRUE); //$NON-NLS-1$
		booleanLookup.put("false", Boolean.FALSE); //$NON-NLS-1$
		booleanLookup.put("0", Boolean.FALSE); //$NON-NLS-1$
		booleanLookup.put("no", Boolean.FALSE); //$NON-NLS-1$
	}
	
	private static boolean isEmptyString( String value ) {
		boolean isEmpty = false;

		if ( value == null || value.trim().length() == 0 ) {
			isEmpty = true;
		}
		return  isEmpty;
	}							

	/**
	 * Parses into a temporary parent element and returns its first element child. A second
	 * top-level element throws XmlDOMException, and no element yields null.
	 */
	private static TaggedData parse(String s) throws Exception {
		TaggedData t = new TaggedData("parent");
		t.setFromString(s);
		TaggedData child = t.getFirstElementChild();
		if (child != null && child.getNextElementSibling() != null)
			throw new XmlDOMException(Messages.getString("VariableImpl.2")); //$NON-NLS-1$
		return child;
	}

	private static Object parseObject(String s, String objectClassName) throws Exception {
		return XmlUtil.parseXml(s, objectClassName);
	}
	

	private static boolean isXml(String value) {

		if (value == null || value.length() == 0) {
			return false;
		}

		int p = value.indexOf("<"); //$NON-NLS-1$
		if (p < 0) {
			return false;
		}

		// If first char is '<', assume it's XML.
		// XML must start with '<' after whitespace.
		if (p == 0) {
			return true;
		}
		
		// For example "  <a/>" passes, while "x<a/>" fails at 'x'.
		for (int i=0; i < p; i++) {
			char ch = value.charAt(i);
			if (!Character.isWhitespace(ch)) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Replaces any property already stored under the same name and returns the stored object, so
	 * later edits to it show through getInitializationProperty.
	 */
	public InitializationProperty setInitializationProperty(String propertyName, Object value) {
		if(initProperties == null)
			initProperties = new HashMap();
		InitializationPropertyImpl ip = new InitializationPropertyImpl();
		ip.setName(propertyName);
		ip.setValue(value);
		initProperties.put(propertyName, ip);
		return ip;
	}

	public InitializationProperty getInitializationProperty(String name) {
		return (initProperties == null ? null : (InitializationProperty)initProperties.get(name));
	}

	/**
	 * Returns null, not an empty iterator, when no property was ever set.
	 */
	public Iterator getInitializationProperties() {
		return (initProperties == null ? null : initProperties.values().iterator());
	}
}
