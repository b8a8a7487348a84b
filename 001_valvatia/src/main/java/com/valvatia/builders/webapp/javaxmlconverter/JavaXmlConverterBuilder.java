package com.valvatia.builders.webapp.javaxmlconverter;

import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.Schema;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.util.SchemaSampleData;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Map;

/**
 * This is the class that builds a bunch of stuff to make getting data into (and out of)
 * Java objects into 'nice' XML representations possible.  The main work is
 * actually done by JavaXmlConverter.
 */
public class JavaXmlConverterBuilder implements WebAppBuilder
{
  /**
   * This method generates the variables, methods, events and schema for the conversion
   */
  public void doBuilderCall(GenContext genContext, WebApp webApp,
                            BuilderCall builderCall, BuilderInputs builderInputs)
  {
    // For a builder name N this generates the variables N, NReference, NConverters and optionally
    // NSchemaData. It also generates the methods NInitVariable, NReset, NConvertObjectToXML,
    // NConvertToXML, NConvertObjectFromXML and NConvertFromXML, plus four events when requested.
    // Any failure is rethrown as WrappedException.
    try
    {
      String builderName = builderInputs.getString("Name", null); // Name of the generated stuff
      // Name "Orders" gives the variable "OrdersReference", which holds the object being
      // converted.
      String objVarName = builderName + "Reference";
      String varName = builderInputs.getString("XMLVariable", null); // Xml variable name
  
      // If the return value of the XML conversion should be cached in a variable, make sure the given variable exists
      Variable outputVar = null;
      // The cached XML variable is optional. An existing variable of that name is reused, not
      // replaced.
      if (varName != null && varName.length() > 0)
      {
        outputVar = webApp.getVariable(varName);
        if (outputVar == null)
        {
          outputVar = webApp.addVariable(varName, "XMLData");
        }
      }
      // Create variable to hold the java-xml converter object
      String converterName = builderName;
      JavaXmlConverter converterObj = new JavaXmlConverter(converterName);
      String converterClassName = converterObj.getClass().getName();
      // The generated methods fetch the converter by this exact name. The converter in turn reads
      // its converter map from this name plus "Converters".
      Variable converterVariable = webApp.addVariable(converterName, "Object"); 
      converterVariable.setPersistFlag(2);
      converterVariable.setValue(converterObj);
      Map getters = converterObj.getGetters();
      Map setters = converterObj.getSetters();
      
      // Create the variable to hold the map of java-xml converters
      String convertersVarName = builderName + "Converters";
      // This name must stay builderName + "Converters" to match the lookup in
      // JavaXmlConverter.findConverter.
      webApp.addLinkedObjectVariable(convertersVarName, "java.util.HashMap"); 
      
      // create the names of the generated methods 
      String convertToXmlMethodName = builderName + "ConvertToXML";
      String convertObjectToXmlMethodName = builderName + "ConvertObjectToXML";
      String convertFromXmlMethodName = builderName + "ConvertFromXML";
      String convertObjectFromXmlMethodName = builderName + "ConvertObjectFromXML";
      String objVarInitMethodName = builderName + "InitVariable";
      
      // Generate the code that references the object whose value we will convert
      String refCode = webApp.generateIndirectReference(
        builderInputs.getString("ObjectReference", null), 
        "Object");
        
      String className = builderInputs.getString("ClassName", null); // classname of the object
      boolean isCollection = builderInputs.getBoolean("IsCollection", false); // true if its a collection of those objects
      boolean makeSchema = builderInputs.getBoolean("GenerateSchema", true);
      boolean autoInit = builderInputs.getBoolean("AutoInit", true);
      String topTagName = builderInputs.getString("TopTagName", "data");
      // The row tag defaults to "row" for collections. For a single object the row and top element
      // share one tag, so the object is one element named topTagName.
      String rowTagName = builderInputs.getString("RowTagName", isCollection ? "row" : topTagName);
      
      // Lookup the property mappings array from the builder inputs or use introspection
      IXml mappings = builderInputs.getXml("MappingData", null);
      boolean useCustomMapping = builderInputs.getBoolean("UseCustomMapping", false);
      // Custom mappings are used only when the flag is set and MappingData is present. Otherwise
      // the class is introspected.
      if (mappings == null || !useCustomMapping)
        mappings = getBeanPropertyInfo(className);
  
      // Create vars to store xml
      IXml outputXml = XmlUtil.create(topTagName);
      // outputXml is only sample data for building the schema and is never used by the generated
      // methods.
      IXml outputRowXml;
      if (isCollection)
      {
        outputRowXml = outputXml.addChildElement(rowTagName);
      }
      else
      {
        outputRowXml = outputXml;
      }
  
      // An unloadable class stops generation here with ClassNotFoundException.
      populateMethodMaps(className, mappings, getters, setters);
  
      // Storage for the event names
      String preFromEvent = builderName + "BeforeConvertFromXML";
      String postFromEvent = builderName + "AfterConvertFromXML";
      String preToEvent = builderName + "BeforeConvertToXML";
      String postToEvent = builderName + "AfterConvertToXML";
  
      // Check if we should generate events around the conversions
      boolean generateEvents = builderInputs.getBoolean("GenerateEvents", false);
      if (generateEvents)
      {
        // All four events share one argument declaration: the XML data and the object, typed as
        // className.
        String eventNames[] = { preFromEvent, postFromEvent, preToEvent, postToEvent };
  
        // Create event arguments
        String eventArgumentText =
            "<Arguments>"
          + "<Argument><Name>XMLData</Name><Type>IXml</Type></Argument>"
          + "<Argument><Name>object</Name><Type>"
          + className
          + "</Type></Argument>"
          + "</Arguments>";
        IXml eventArgumentTypes;
        try
        {
           eventArgumentTypes = XmlUtil.parseXml(eventArgumentText);
        }
        catch (Exception parseError)
        {
          throw new RuntimeException(
              StringUtil.printf(
                  Messages.getString(
                      "JavaXmlConverterBuilder.Cannot_parse_event_type_XML_-__32"),
                  eventArgumentText)); //$NON-NLS-1$
        }
  
        for (int iEvt = 0; iEvt < eventNames.length; iEvt++)
        {
          String evtName = eventNames[iEvt];
          EventDeclaration evtDecl = new EventDeclaration(builderCall, genContext);
          evtDecl.setName(evtName);
          evtDecl.setEventName(evtName);
          evtDecl.setArguments(eventArgumentTypes);
          evtDecl.invokeBuilder();
        }
      }            
      
      // Populate a method for the objVarInitMethod that simply returns the referenced object
      Method m = webApp.addMethod(objVarInitMethodName);
      m.setReturnType("Object");
      m.setBody(StringUtil.strcat("{\n  return ", refCode, ";\n}"));
      
      // Populate a variable which holds the referenced object
      Variable objVar = webApp.addVariable(objVarName, "Object");
      objVar.setInstantiateMethod(objVarInitMethodName);
  
      // Generate code that clears out the 'cached' data
      String resetMethodName = builderName + "Reset";
      m = webApp.addMethod(resetMethodName);
      m.setBody(StringUtil.strcat(
        "{\n  Variables variables = webAppAccess.getVariables();\n  variables.setObject(\"", objVarName,
        "\", null);\n  variables.setObject(\"", varName, "\", null);\n}"));
  
      // Generate a method that converts a given java object into xml
      m = webApp.addMethod(convertObjectToXmlMethodName);
      m.setReturnType("IXml");
      m.addArgument("obj", className);
      // Each converted object becomes one element named rowTagName.
      String body = StringUtil.strcat("{\n  IXml el, rv = XmlUtil.create(\"", rowTagName, "\");");
  
      // Add code to obtain the java-xml converter object
      body = StringUtil.strcat(body, "\n  JavaXmlConverter cvt = (JavaXmlConverter) webAppAccess.getVariables().getObject(\"", converterName, "\");");
  
      // Add code to fire the pre-conversion-to-xml event
      if (generateEvents)
      {
        // Listeners receive the XML under construction. Before conversion it is still an empty
        // element, and after conversion it is filled.
        body = StringUtil.strcat(body, "\n  fireTargeted", preToEvent, "(webAppAccess, webAppAccess, rv, obj);");
      }
      
      // For each property defined in the mappings array, add code to convert the value to xml and place it in the xml structure
      for (IXml mapping = mappings.getFirstChildElement(); mapping != null; mapping = mapping.getNextSiblingElement())
      {
        // Every mapping adds an element to the sample row, even without a GetMethod, so the schema
        // lists it. The generated code emits only elements that have a getter.
        String element = mapping.getText("Element");
        outputRowXml.addChildElement(element);
  
        String method = mapping.getText("GetMethod");
        if (method != null && method.length() != 0)
        {
          body = StringUtil.strcat(body, "\n  el = rv.addChildElement(\"", element, "\");");
          // The converter looks up its getters map by the method name, not the element name.
          body = StringUtil.strcat(body, "\n  cvt.convertToXml(webAppAccess, obj, \"",method,"\", el);");
        }
      }
      
      // Add code to fire the post-conversion-to-xml event
      if (generateEvents)
      {
        body = StringUtil.strcat(body, "\n  fireTargeted", postToEvent, "(webAppAccess, webAppAccess, rv, obj);");
      }
  
      // Add code to return the data
      body = StringUtil.strcat(body, "\n  return rv;\n}");
      m.addImport(converterClassName);
      m.setBody(body);
  
      // Create a schema for the generated xml, and associate it with the return value variable
      if (outputVar != null && makeSchema)
      {
        // For collections a second, cloned row goes into the sample, so it holds more than one row
        // element.
        if (isCollection)
        {
          outputXml.addChildElement(outputRowXml.cloneElement());
        }
        
        String schemaName = builderName + "Schema";
        String schemaVarName = schemaName + "Data";
        IXml schemaData = SchemaSampleData.createSchemaFromSampleData(outputXml, "tns", "http://");
        // The inferred types are overridden afterwards for boolean, double and float properties.
        updateSchemaTypes(schemaData, mappings);
        Variable schemaVar = webApp.addVariable(schemaVarName, "XMLData");
        schemaVar.setValue(schemaData);
        Schema schema = new Schema(builderCall, genContext);
        schema.setName(schemaName);
        schema.setURI("${Variables/" + schemaVarName + "}");
        schema.invokeBuilder();
        // With the default top tag this is, for example, "OrdersSchema/data".
        outputVar.setSchemaPath(schemaName + "/" + outputXml.getName());
      }
      // Add code to automatically convert the value to xml
      if (outputVar != null && autoInit)
      {
        outputVar.setValue(null);
        outputVar.setInstantiateMethod(convertToXmlMethodName);
      }
    
      // Generate a method that uses the above 'convertObjectToXmlMethod' to convert a reference
      // object into xml.  The reference object may be a single object or a collection of objects.
      // Iterate over the collection if necessary, calling the 'convertObjectToXmlMethod' for each value in the collection. 
      m = webApp.addMethod(convertToXmlMethodName);
      m.setReturnType("IXml");
      body = StringUtil.strcat("{\n  Object refVal = webAppAccess.getVariables().getObject(\"",objVarName, "\");");
      // A null reference or a single instance yields one row element. Anything else is treated as
      // a collection and wrapped in topTagName.
      body = StringUtil.strcat(body, "\n  if (refVal == null || refVal instanceof ", className, ")");
      body = StringUtil.strcat(body, "\n    return ", convertObjectToXmlMethodName, "(webAppAccess, (", className, ") refVal);");
        
      body = StringUtil.strcat(body, "\n  Iterator i = CollectionUtil.getIterator(refVal);");
      body = StringUtil.strcat(body, "\n  IXml data = XmlUtil.create(\"", topTagName, "\");");
      body = StringUtil.strcat(body, "\n  while (i.hasNext())\n  {");
      body = StringUtil.strcat(body, "\n    Object o = i.next();");
      // Null elements are skipped. An element of any other type aborts the conversion with a
      // message naming its class.
      body = StringUtil.strcat(body, "\n    if (o == null)\n      continue;");
      body = StringUtil.strcat(body, "\n    if (!(o instanceof ", className, " ))");
      body = StringUtil.strcat(body, "\n        throw new RuntimeException(\"Expected collection to contain ", className, " but found \" + o.getClass().getName() + \" - \" + o);");
      body = StringUtil.strcat(body, "\n    ", className, " obj = (", className, ")o;");
      body = StringUtil.strcat(body, "\n    data.addChildElement(", convertObjectToXmlMethodName, "(webAppAccess, obj));");
      body = StringUtil.strcat(body, "\n  }\n  return data;\n}");
  
      m.setBody(body);
      m.addImport("com.valvatia.methods.CollectionUtil");
      m.addImport("java.util.Iterator");
  
      // Generate a method that populates a given java object from xml
      m = webApp.addMethod(convertObjectFromXmlMethodName);
      m.addArgument("obj", className);
      m.addArgument("data", "IXml");
      // A null object or null data makes the generated method a no-op.
      body = "{\n  IXml el;\n  if (obj == null || data == null)\n   return;";
  
      // Add code to get the java-xml converter object
      body = StringUtil.strcat(body, "\n  JavaXmlConverter cvt = (JavaXmlConverter) webAppAccess.getVariables().getObject(\"", converterName,"\");");
  
      // Add code to fire the before-conversion-from-xml event
      if (generateEvents)
      {
        body = StringUtil.strcat(body, "\n  fireTargeted", preFromEvent, "(webAppAccess, webAppAccess, data, obj);");
      }
      
      // For each of the mappings declared, add code to populate the Java object from the xml
      for (IXml mapping = mappings.getFirstChildElement(); mapping != null;
        mapping = mapping.getNextSiblingElement())
      {
        String element = mapping.getText("Element");
        String method = mapping.getText("SetMethod");
        if (method != null && method.length() != 0)
        {
          // Elements are found by the mapping's Element name, while the setter's method name is
          // the converter key.
          body = StringUtil.strcat(body, "\n  el = data.findElement(\"", element, "\");");
          body = StringUtil.strcat(body, "\n  cvt.convertFromXml(webAppAccess, obj, \"", method, "\", el);");
        }
      }
  
      // Add code to fire the after-conversion-from-xml event
      if (generateEvents)
      {
        body = StringUtil.strcat(body, "\n  fireTargeted", postFromEvent, "(webAppAccess, webAppAccess, data, obj);");
      }
      body = StringUtil.strcat(body, "\n}");
  
      m.addImport(converterClassName);
      m.setBody(body);
      
      // Generate a method that uses the above 'convertObjectFromXmlMethod' to populate a reference
      // object from a block of xml.  The reference object may be a single object or a collection of objects.
      // Iterate over the collection if necessary, calling the 'convertObjectFromXmlMethod' for each collection element
      m = webApp.addMethod(convertFromXmlMethodName);
      body = StringUtil.strcat("{\n  Object refVal = webAppAccess.getVariables().getObject(\"",objVarName, "\");");
      body = StringUtil.strcat(body, "\n  IXml varVal = webAppAccess.getVariables().getXml(\"", varName,"\");");
      body = StringUtil.strcat(body, "\n  if (refVal == null || refVal instanceof ", className, ") {");
      body = StringUtil.strcat(body, "\n    ", convertObjectFromXmlMethodName, "(webAppAccess, (", className, ") refVal, varVal);");
      body = StringUtil.strcat(body, "\n    return;\n  }");
  
      body = StringUtil.strcat(body, "\n  Iterator i = CollectionUtil.getIterator(refVal);");
      // Collection elements and XML child elements are paired by position, and the loop stops at
      // the shorter. Three objects and two rows populate only the first two objects.
      body = StringUtil.strcat(body, "\n  IXml data = varVal == null ? null : varVal.getFirstChildElement();");
      body = StringUtil.strcat(body, "\n  while (data != null && i.hasNext())\n  {");
      // Unlike NConvertToXML, elements are cast without a type check. A null element is passed on
      // and then ignored by NConvertObjectFromXML.
      body = StringUtil.strcat(body, "\n    ", className, " obj = (", className, ")i.next();");
      body = StringUtil.strcat(body, "\n    ", convertObjectFromXmlMethodName, "(webAppAccess, obj, data);");
      body = StringUtil.strcat(body, "\n    data = data.getNextSiblingElement();\n  }\n}");
      m.setBody(body);
      m.addImport("com.valvatia.methods.CollectionUtil");
      m.addImport("java.util.Iterator");
    }
    catch (Exception e)
    {
      throw new WrappedException(e);
    }    
  }

  /**
   * Given a class name to a java class, uses introspection
   * to discover all getter/setter methods for the java class.
   * Honors the JavaBeans 'foo getFoo()' things-as-properties
   * convention.  No PropertyDescriptors are returned, just
   * the set and get methods for the properties.
   * 
   * The return format is a named list 'Mappings' which contains
   * one child element for each property of the java class.
   * The child element has the text subelements 'Element',
   * 'GetMethod', 'SetMethod' and 'Type'.
   * 'Element' is the name of the xml element inside the subelements.
   * 'GetMethod' is the name of the method to execute to marshal the data into
   *   this new xml element.
   * 'SetMethod' is the name of the method to execute to demarshal the data
   *   from the xml to a java object.
   * 'Type' is the java class name of the property type.
   * 
   */
  public static IXml getBeanPropertyInfo(String bean) throws Exception
  {
    // An unloadable class yields an empty Mappings element rather than an error.
    IXml data = XmlUtil.create("Mappings");
  
    Class beanClass = DynamicClassLoader.loadClass(bean);
    if (beanClass == null)
    {
      // return an empty list - meaning no methods
      // are registered, only do the default mappings.
      return data;
    }
    BeanInfo info = Introspector.getBeanInfo(beanClass);
    PropertyDescriptor[] properties = info.getPropertyDescriptors();
  
    for (int i = 0; i < properties.length; i++)
    {
      PropertyDescriptor prop = properties[i];
      String name = prop.getName();
      // "class" comes from getClass() and is not a data property.
      if (name == null || "class".equals(name))
        continue;
  
      IXml row = data.addChildElement("Mapping");
      // Property "total" gets the element "Total".
      row.setText("Element", uppercaseFirst(name));
      // A missing read or write method is stored as empty text, which later code treats as no
      // method.
      String methodName = "";
  
      java.lang.reflect.Method m = prop.getReadMethod();
      if (m != null)
        methodName = m.getName();
  
      row.setText("GetMethod", methodName);
  
      m = prop.getWriteMethod();
      methodName = "";
      // A write method is kept only if its argument type passes isValidSetter.
      if (m != null && isValidSetter(m))
        methodName = m.getName();
  
      row.setText("SetMethod", methodName);
      Class type = prop.getPropertyType();
      if (type != null)
        row.setText("Type", type.getName());
    }
  
    return data;
  }

  /**
   * Checks if the java method is a 'valid' setter method.
   * A setter method is only valid if it takes exactly one argument,
   * which is a String, a primitive, or a type with a default converter.
   * Does not throw an exception.
   */
  private static boolean isValidSetter(java.lang.reflect.Method m)
  {
    Class[] args = m.getParameterTypes();
    if (args.length != 1)
      return false;
    // java.lang.String is loaded once and cached in stringClass.
    if (args[0].equals(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass))
      return true;
    if (args[0].isPrimitive())
      return true;
    // This reads DefaultConverter.defaultConverters directly, so types registered only in a
    // per-builder converter map are not accepted here.
    if (DefaultConverter.defaultConverters.get(args[0]) != null)
      return true;
    return false;
  }

  /** Static var to hold the java.lang.String class type */
  static Class stringClass;
  
  /** Uppercases the first letter of the string */
  private static String uppercaseFirst(String s)
  {
    // Strings shorter than two characters are returned unchanged, so "x" stays "x".
    if (s == null || s.length() < 2)
      return s;
    return s.substring(0, 1).toUpperCase() + s.substring(1);
  }

  /** Populates the given getters and setters map with the values in the mappings array */
  private void populateMethodMaps(String className, IXml mappings, Map getters, Map setters) throws Exception
  {
    // For each name, the first public method with that name wins, including inherited ones. With
    // overloads the order of getMethods() decides, and Java leaves that order unspecified. Names
    // with no match are left out, so the converter later skips them.
    Class cls = DynamicClassLoader.loadClass(className);
    if (cls == null)
      throw new ClassNotFoundException(className);
    java.lang.reflect.Method[] methods = cls.getMethods();
    IXml mapping;
    for (mapping = mappings.getFirstChildElement(); mapping != null;
      mapping = mapping.getNextSiblingElement())
    {
      String methodName = mapping.getText("GetMethod");
      if (methodName != null && methodName.length() > 0)
      {
        for (int i = 0; i < methods.length; i++)
          if (methodName.equals(methods[i].getName()))
          {
            getters.put(methodName, methods[i]);
            break;
          }
      }
      methodName = mapping.getText("SetMethod");
      if (methodName != null && methodName.length() > 0)
      {
        for (int i = 0; i < methods.length; i++)
          if (methodName.equals(methods[i].getName()))
          {
            setters.put(methodName, methods[i]);
            break;
          }
      }
    }
  }

  /**
   * Corrects the schema types of boolean, double and float properties automaticly determined by the schema
   */
  private void updateSchemaTypes(IXml schemaData, IXml mappings)
  {
    // A mapping is left as inferred if it has no matching top-level schema element or has any
    // other type.
    for (IXml mapping = mappings.getFirstChildElement(); mapping != null; mapping = mapping.getNextSiblingElement())
    {
      String element = mapping.getText("Element");
      String type = mapping.getText("Type");
      IXml typeDef = findSchemaDefNode(schemaData, element);
      if (typeDef != null)
      {
        String newType = null;
        if ("boolean".equals(type) || "java.lang.Boolean".equals(type))
          newType = "xsd:boolean";
        else if ("double".equals(type) || "java.lang.Double".equals(type))
          newType = "xsd:double";
        else if ("float".equals(type) || "java.lang.Float".equals(type))
          newType = "xsd:float";

        if (newType != null)
          typeDef.setAttribute("type", newType);
      }
    }
  }

  /** Finds the schema definition portion of the schema that relates to the element with the given name */
  private IXml findSchemaDefNode(IXml schema, String element)
  {
    // Only direct children of the schema root are searched, matched on the xsd:element tag and the
    // name attribute.
    for (IXml el = schema.getFirstChildElement(); el != null; el = el.getNextSiblingElement())
      if (el.getName().equals("xsd:element") && element.equals(el.getAttribute("name")))
        return el;
    return null;
  }
  
  /** Returns a class object given the fully-qualified class name */
  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // A missing class becomes an Error, so callers need not declare the checked exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
