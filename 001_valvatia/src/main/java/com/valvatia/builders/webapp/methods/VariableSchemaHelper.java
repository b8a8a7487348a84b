package com.valvatia.builders.webapp.methods;

import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.xml.schema.AttributePathData;
import com.valvatia.xml.schema.ElementPathData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Derives logic types from a variable's schema or from a bean class, and checks schema elements
 * for children.
 */
public class VariableSchemaHelper {

	/**
	 * Returns the name of the schema for a given variable.
	 * @param variable The variable in question.
	 * @return Returns the name of the schema for a given variable.
	 */
	static public String getSchemaName(Variable variable)
	{
		String schemaName = "";
		String schemaPath = variable.getSchemaPath();
		
		if ( schemaPath == null)
			return schemaName;
		
		// The schema name is the schema path up to the first '/'; "Orders/Order" gives "Orders",
		// and a null path or one without '/' gives "".
		int index = schemaPath.indexOf("/");
		
		if (index < 0 )
			return schemaName;
		else
			schemaName = schemaPath.substring(0, index);
		
		return schemaName;
	}

	/**
	 * Returns the mapping of DecisionEdge Logic Types to XML Schema Element data types.
	 * @param var The name of the variable whose schema is used.
	 * @param elementPath The element path in question.
	 * @param webapp The current webapp.
	 * @return The logic type for each element and attribute below the element path.
	 */
	public static HashMap getTypeMappings(String var, String elementPath, WebApp webapp) {
		String schemaName = null;
		String schemaPath = null;
		HashMap ret = new HashMap();
		
		// A null variable name or element path yields an empty map.
		if (var == null || elementPath == null)
			return ret;
		
		if (var != null && var.length() > 0)
		{
			Variable variable = webapp.getVariable(var);
			schemaPath = variable.getSchemaPath();
			schemaName = getSchemaName(variable);
		}
	
		
		Schema waSchema = webapp.getSchema(schemaName);
		if (waSchema == null)
			return ret;
		com.valvatia.xml.schema.Schema sch = waSchema.getSchema();
		
		
	    ElementPathData epd = sch.getElementPathData(elementPath, 0);
	    HashMap mappings = new HashMap();
	    addElementPathValues(mappings, epd);
		
		if ( !mappings.isEmpty() )
		{
			String key = null;
			String value = null;
			Iterator iter = mappings.keySet().iterator();
			
			while(iter.hasNext())
			{
				key = (String)iter.next();
				value = (String)mappings.get(key);
				
				// Keys lose everything up to and including the first '/': "Order/Item/Price"
				// becomes "Item/Price". A key with no '/' gives index 0 and is kept whole.
				int index = key.indexOf('/') + 1;
				
				if ( index > 0 )
					key = key.substring(index, key.length());
				
				// date, datetime and datetimetz map to DATE; integer, decimal, double and float
				// map to NUMBER; all other types map to STRING_CS. The matches are case-sensitive.
				if ( (value.equals("string")) || (value.equals("complex")) )
				{
					ret.put(key, "STRING_CS");
				}
				else
				{
					if( (value.equals("date")) || (value.equals("datetime")) || (value.equals("datetimetz")) )
						ret.put(key, "DATE");
					else if ( (value.equals("integer")) || (value.equals("decimal")) || (value.equals("double")) || value.equals("float") )
						ret.put(key, "NUMBER");
					else
						ret.put(key, "STRING_CS");
				}
				
			}
		}
		
		return ret;
	}

	/**
	 * Maps the declared methods and public fields of a bean class to logic types.
	 * @param beanClassName The name of the bean class.
	 * @return The logic type for each method and public field; empty if the class cannot be loaded.
	 */
	public static HashMap getBeanTypeMappings(String beanClassName) {
		HashMap ret = new HashMap();
		
		if (beanClassName == null)
			return ret;

		Class beanClass = null;
		try
		{
			// Any failure to load the class yields an empty map rather than an exception.
			beanClass = DynamicClassLoader.loadClass(beanClassName);
		}
		catch(Exception e)
		{
			return ret;
		}
		
		// Declared methods include private and static ones but not inherited ones. Entries are
		// keyed by bare name, so overloads share one key and the last one iterated wins. Public
		// fields are added after methods, so a field overwrites a method of the same name.
		Method[] methods = beanClass.getDeclaredMethods();
		Field[] feilds = beanClass.getDeclaredFields();
		
		for(int i = 0; i < methods.length; i ++)
		{
			Class retClass = methods[i].getReturnType();
			
			// isAssignableFrom is true for String and its supertypes, so a return type of Object
			// also lands in STRING_CS; keep this branch first. Of the primitives only int, double
			// and float become NUMBER; long, short, byte, char, boolean and void fall through to
			// STRING_CS.
			if ( retClass.isAssignableFrom(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) )
			{
				ret.put(methods[i].getName(), "STRING_CS");
			}
			else if ( (dateClass != null ? dateClass : (dateClass = classForName("java.util.Date"))).isAssignableFrom(retClass) )
			{
				ret.put(methods[i].getName(), "DATE");
			}
			else if( (numberClass != null ? numberClass : (numberClass = classForName("java.lang.Number"))).isAssignableFrom(retClass) || retClass.isAssignableFrom(int.class) || retClass.isAssignableFrom(double.class) || retClass.isAssignableFrom(float.class) )
			{
				ret.put(methods[i].getName(), "NUMBER");
			}
			else
			{
				ret.put(methods[i].getName(), "STRING_CS");
			}
		}
		
		for(int i = 0; i < feilds.length; i ++)
		{
			if ( Modifier.isPublic(feilds[i].getModifiers()) )
			{
				Class type = feilds[i].getType();
				if ( type.isAssignableFrom(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String"))) )
				{
					ret.put(feilds[i].getName(), "STRING_CS");
				}
				else if ( (dateClass != null ? dateClass : (dateClass = classForName("java.util.Date"))).isAssignableFrom(type) )
				{
					ret.put(feilds[i].getName(), "DATE");
				}
				else if( type.isAssignableFrom(int.class) || type.isAssignableFrom(float.class) || type.isAssignableFrom(double.class) || (numberClass != null ? numberClass : (numberClass = classForName("java.lang.Number"))).isAssignableFrom(type) )
				{
					ret.put(feilds[i].getName(), "NUMBER");
				}
				else
				{
					ret.put(feilds[i].getName(), "STRING_CS");
				}
			}			
		}
		
		return ret;
	}

	// Collects the value type of the element, its attributes and, recursively, its children.
	private static void addElementPathValues(HashMap values, ElementPathData pathData) {
		    // Results are keyed by XPath reference. Attributes without path data are skipped.
		    // Recursion depth equals element nesting depth.
		    values.put(pathData.getXPathRef(), pathData.getValueType());
		    Iterator attrs = pathData.getAttributeXPathRefs().iterator();
		    for (; attrs.hasNext(); ) {
		    	String attrXPathRef = (String)attrs.next();
		    	AttributePathData apd = pathData.getAttributePathData(attrXPathRef);
		    	if (apd != null)
		    	{
		    		values.put(attrXPathRef, apd.getValueType());
		    	}
		    }
		    Iterator children = pathData.getChildElementPathDataList().iterator();
		    for (; children.hasNext(); )
		    	addElementPathValues(values, (ElementPathData)children.next());
		  }
		

	/**
	 * Tells whether an element of a variable's schema has no child elements.
	 * @param webappAccess
	 * @param var
	 * @param element
	 * @return boolean
	 */
	public static boolean isLeafElement(WebAppAccess webappAccess, String var, String element) throws WebAppRuntimeException
	{
		// Throws when the variable, its schema or the element's path data is missing. A null or
		// empty child list counts as a leaf.
		Variable variable = webappAccess.getVariables().getVariable(var);
		
		if (variable == null)
			throw new WebAppRuntimeException( StringUtil.printf(Messages.getString("VariableSchemaHelper.missing_variable"), var) );
	
		Schema schema = webappAccess.getWebApp().getSchema(getSchemaName(variable));
		
		if (schema == null)
			throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("VariableSchemaHelper.missing_schema"), getSchemaName(variable)) );
		
		ElementPathData data = schema.getSchema().getElementPathData(element);
		
		if (data == null)
			throw new WebAppRuntimeException(StringUtil.printf(Messages.getString("VariableSchemaHelper.missing_element_path_data"), element, schema.getName()) );
		
		List children = data.getChildElementPathDataList();
		
		if (children == null || children.size() == 0)
			return true;
		else
			return false;
	}

	/**
	 * Filled lazily by getBeanTypeMappings on first use.
	 */
	static Class stringClass;
	static Class dateClass;
	static Class numberClass;

	/**
	 * Turns the checked ClassNotFoundException into an error, so the lazy initialisers need no
	 * throws clause.
	 */
	static Class classForName(String className) {	
		try	{ 
			return Class.forName(className); 
		} 
		catch(ClassNotFoundException e)	{ 
			throw new NoClassDefFoundError(e.getMessage());	
		} 
	}



}
