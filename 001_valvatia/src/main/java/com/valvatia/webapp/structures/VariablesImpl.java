/*
 * Keeps a named collection of VariableImpl objects in a WebAppObjectList looked up by name, with
 * typed getters and setters over it. Getters read through getVariableValue, which throws
 * VariableNotFoundException for unknown names and otherwise calls getValue, so lazy creation and
 * request scoping apply on every read. Setters update an existing variable or create one typed for
 * the call and add it through addVariable. addVariable marks new variables runtime-created and
 * rejects duplicate names.
 */
package com.valvatia.webapp.structures;

import com.valvatia.model.VariableNotFoundException;
import com.valvatia.util.IXml;
import com.valvatia.util.Message;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.VariableContext;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppRes;
import com.valvatia.webapp.engine.WebAppRuntimeException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class VariablesImpl implements Variables, Serializable {
   
    private WebAppObjectList variables = new WebAppObjectList();
    /**
     * Returned by getNumber for a null value, so getLong, getDouble and getFloat give 0 for a
     * defined but unset variable.
     */
    private static Number emptyNumber = new Integer(0);

    public VariablesImpl() {}
    
    public VariablesImpl(Iterator iterator, VariableContext variableContext) {
    	variables.put(iterator);
    	//Tell all the variables who they belong to because references must
    	//always be accurate.
		for(iterator = variables.iterator(); iterator.hasNext(); ){
			VariableImpl variable = (VariableImpl)iterator.next();
	    	variable.setVariableContext(variableContext);
		}
    }


	/**
	 * Marks the variable runtime-created so its externalized form carries the definition. The cast
	 * means only VariableImpl instances are accepted. A name already present raises
	 * RuntimeException.
	 */
	public void addVariable(Variable variable) {
		Variable variableExists = getVariable(variable.getName());
		if (variableExists == null) {
			((VariableImpl)variable).setRuntimeCreated(true);
			variables.put(variable);
		} else {
			String msg = Message.format(WebAppRes.res(), "VARIABLE_EXISTS", variable.getName()); //$NON-NLS-1$
			throw new RuntimeException(msg);
		}
	}
	
    public Variable addVariable(String name, String type) {
		Variable variable = new VariableImpl(name, null, type);
    	addVariable(variable);
    	return variable;
    }
    
    public Variable addLinkedObjectVariable(String name, String className) {
    	Variable variable = new VariableImpl(name, null, "Object"); //$NON-NLS-1$
		variable.setObjectClassName(className);
    	addVariable(variable);
    	return variable;
    }

    /**
     * A String value is parsed, so "7" gives 7, and null gives 0. A non-numeric String throws
     * NumberFormatException, and any other type throws WebAppRuntimeException.
     */
    public int getInt(String name) {
        Object value = getVariableValue(name);
    	if (value != null) {
            if (value instanceof Number)
                return ((Number)value).intValue();
            else if (value instanceof String) 
                return Integer.parseInt((String)value);
            else 
                throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("VariablesImpl.0"), "Variables.getInt(\"" + name + "\")", value.getClass().getName())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
    	return 0;
    }
    
    /**
     * A new variable is typed Integer and given its value before it is added. An existing variable
     * keeps its declared type, and its setValue throws in execution mode.
     */
    public void setInt(String name, int value) {
    	Variable variable = getVariable(name);
    	if (variable == null){
            variable = new VariableImpl(name, null, "Integer"); //$NON-NLS-1$
    		variable.setValue( new Integer(value));
    		addVariable(variable);
    	} else {
    		variable.setValue(new Integer(value));
    	}
    }
    
    /**
     * Unlike getInt, a String value is not parsed; getNumber's cast throws ClassCastException for
     * it.
     */
    public long getLong(String name) {
        return getNumber(name).longValue();
    }
    
    public void setLong(String name, long value) {
    	Variable variable = getVariable(name);
    	if (variable == null){
            variable = new VariableImpl(name, null, "Long"); //$NON-NLS-1$
    		variable.setValue( new Long(value));
    		addVariable(variable);
    	} else {
    		variable.setValue(new Long(value));
    	}
    }

    public double getDouble(String name) {
    	return getNumber(name).doubleValue();
    }
    
    public void setDouble(String name, double value) {
    	Variable variable = getVariable(name);
    	if (variable == null){
            variable = new VariableImpl(name, null, "Double"); //$NON-NLS-1$
    		variable.setValue( new Double(value));
    		addVariable(variable);
    	} else {
    		variable.setValue(new Double(value));
    	}
    }
    
    public float getFloat(String name) {
        return getNumber(name).floatValue();
    }
    
    
    public void setFloat(String name, float value) {
    	Variable variable = getVariable(name);
    	if (variable == null){
            variable = new VariableImpl(name, null, "Float"); //$NON-NLS-1$
    		variable.setValue( new Float(value));
    		addVariable(variable);
    	} else {
    		variable.setValue(new Float(value));
    	}
    }
    

    /**
     * Only a Boolean value is accepted: any other non-null type throws ClassCastException, and
     * null reads as false.
     */
    public boolean getBoolean(String name) {
        boolean value = false;
        Object obj = getVariableValue(name);	
        if (obj != null) {
            value = ((Boolean)obj).booleanValue();        
        }

    	return value;
    }
    
    public void setBoolean(String name, boolean value) {
    	Variable variable = getVariable(name);
    	if (variable == null){
            variable = new VariableImpl(name, null, "Boolean"); //$NON-NLS-1$
    		variable.setValue( new Boolean(value));
    		addVariable(variable);
    	} else {
    		variable.setValue(new Boolean(value));
    	}
    }

    /**
     * Non-string values are returned as their toString text.
     */
    public String getString(String name) {
        Object value = getVariableValue(name);
        
        if (value instanceof String)
            return (String)value;
        
    	return (value == null) ? null : value.toString();
    }
    
    public void setString(String name, String value) {
    	setObject(name, value, "String"); //$NON-NLS-1$
    }

    public IXml getXml(String name) {
        return (IXml)getVariableValue(name);
    }

    public void setXml(String name, IXml value) {
        setObject(name, value, "XMLData");		 //$NON-NLS-1$
    }

	public Object getObject(String name) {
        return getVariableValue(name);
    }
    
    public void setObject(String name, Object value) {
    	setObject(name, value, "Object"); //$NON-NLS-1$
    }
    
	/**
	 * Copies the names into a new list, so adding variables while iterating does not disturb the
	 * returned iterator.
	 */
	public Iterator getIterator() {
		Iterator variablesIterator = variables.iterator();	
		List nameList = new Vector();
	
		while (variablesIterator.hasNext()) {
			Variable variable = (Variable) variablesIterator.next();	
			String strName = variable.getName();			
			nameList.add(strName);		
		}
		return nameList.iterator();
	}
    
    public Variable getVariable(String name) {
      	return (Variable) variables.get(name);
    }
    
	/**
	 * Calls getValue on each variable, which can instantiate objects or call context methods as a
	 * side effect.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		Iterator iterator = variables.iterator();
		
		while (iterator.hasNext()) {
            Variable variable = (Variable) iterator.next();	
            buffer.append(variable.getName());
            buffer.append(": "); //$NON-NLS-1$
            buffer.append(variable.getValue());
            buffer.append("\n\n"); //$NON-NLS-1$
        }

		return buffer.toString();
	}
     
    /**
     * Returns null when the value is null. An unknown name still throws, and a non-IXml value
     * throws ClassCastException.
     */
    public IXml getXmlElement(String name, String path) {
        IXml element = null;
        IXml variable = getXml(name);
        if (variable != null) {
            element = variable.findElement(path);
        }
        return element;
    }
    
    public String getXmlText(String name, String path) {
        String value = null;
        IXml variable = getXml(name);
        if (variable != null) {
            value = variable.getValueOf(path);
        }
        return value;
    }
    
    /**
     * strType is used only when creating a variable. An existing variable of another type receives
     * the value through its own setValue, where a String may be parsed by that variable's type.
     */
    private void setObject(String name, Object value, String strType) {
    	Variable variable = getVariable(name);
    	if (variable == null){
    		variable = new VariableImpl(name, null, strType);
    		variable.setValue(value);
    		addVariable(variable);
    	} else {
    		variable.setValue(value);
    	}
    }

    

    private Number getNumber(String name) {
        Number value = (Number) getVariableValue(name);
        if (value != null)
            return value;
    	return emptyNumber;
    }

    /**
     * Unknown names throw instead of returning null, so a null result means the variable exists
     * but has no value.
     */
    private Object getVariableValue(String name) {
        Object value = null;
        Variable variable = getVariable(name);
        if (variable != null) {
            value = variable.getValue();
        } else {
            String msg = Message.format(WebAppRes.res(), "VARIABLE_NOT_FOUND", name); //$NON-NLS-1$                    
            throw new VariableNotFoundException(msg);
        }
        return value;
    }

}
