package com.valvatia.axis;

import com.valvatia.util.IXml;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Schema;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppRuntimeException;
import com.valvatia.xml.schema.ElementPathData;
import com.valvatia.xml.wsdl.WebAppWSDL;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The Axis deployment (WSDD) of the web service operations that the web apps publish under one
 * namespace. Each web app contributes the services of its _wsdlDoc variable (written by
 * WebServiceEnable) whose namespace is this one: an rpc operation by its namespace, a document
 * operation by the namespace of its argument's schema element. Every operation runs through
 * WebAppRPCInterface, which finds the model in the service's modelName parameter.
 */
public class WebAppWSDD
{
   public static final String WSDD_URI = "http://xml.apache.org/axis/wsdd/";
   public static final String JAVA_PROVIDER_URI = "http://xml.apache.org/axis/wsdd/providers/java";
   public static final String MODEL_NAME_OPTION = "modelName";

   private static final String XSD_URI = "http://www.w3.org/2001/XMLSchema";
   private static final String SOAP_ENC_URI = "http://schemas.xmlsoap.org/soap/encoding/";

   private String namespace;
   private List modelNames = new ArrayList();
   /** the _wsdlDoc service elements of this namespace, in the order found */
   private List services = new ArrayList();
   /** the web app of each entry of services */
   private List serviceWebApps = new ArrayList();
   /** other namespaces of XML types, declared as ns1, ns2... while the WSDD is written */
   private List namespaces = new ArrayList();

   public WebAppWSDD(String namespace)
   {
      this.namespace = namespace;
   }

   public void addWebAppMethodInfo(WebApp webApp)
   {
      String modelName = webApp.getModelName();
      Variable wsdlDocVar = webApp.getVariable("_wsdlDoc");
      IXml wsdlDoc = (wsdlDocVar == null) ? null : (IXml) wsdlDocVar.getValue();
      if (wsdlDoc == null)
         return;
      boolean found = false;
      for (IXml service = wsdlDoc.findElement("service"); service != null;
           service = service.getNextSiblingElement())
      {
         if (namespace.equals(getOperationNamespace(webApp, modelName, service)))
         {
            services.add(service);
            serviceWebApps.add(webApp);
            found = true;
         }
      }
      if (found && !modelNames.contains(modelName))
         modelNames.add(modelName);
   }

   public int getWebAppCount()
   {
      return modelNames.size();
   }

   public List getModelNames()
   {
      return modelNames;
   }

   /**
    * The WSDD service element:
    * &lt;service name provider="java:BWST" style use&gt; with the namespace, the className,
    * allowedMethods and modelName parameters, one operation per published method and a type
    * mapping to IXml for each XML argument or reply.
    */
   public IXml getAsIXml()
   {
      String modelName = modelNames.isEmpty() ? "" : (String) modelNames.get(0);
      boolean docStyle = !services.isEmpty();
      boolean literal = !services.isEmpty();
      for (int i = 0; i < services.size(); i++)
      {
         IXml service = (IXml) services.get(i);
         docStyle &= WebAppWSDL.STYLE_DOC.equals(service.getText(WebAppWSDL.STYLE));
         literal &= WebAppWSDL.ENCODING_STYLE_LITERAL.equals(service.getText(WebAppWSDL.ENCODING_STYLE));
      }

      IXml wsdd = XmlUtil.create("service");
      wsdd.setAttribute("xmlns", WSDD_URI);
      wsdd.setAttribute("xmlns:java", JAVA_PROVIDER_URI);
      wsdd.setAttribute("xmlns:xsd", XSD_URI);
      wsdd.setAttribute("xmlns:tns", namespace);
      wsdd.setAttribute("name", modelName.replace('/', '_'));
      wsdd.setAttribute("provider", "java:BWST");
      wsdd.setAttribute("style", docStyle ? "document" : "rpc");
      wsdd.setAttribute("use", literal ? "literal" : "encoded");
      wsdd.addChildWithText("namespace", namespace);
      addParameter(wsdd, "className", WebAppRPCInterface.class.getName());
      addParameter(wsdd, MODEL_NAME_OPTION, modelName);

      StringBuffer allowedMethods = new StringBuffer();
      List xmlTypes = new ArrayList();
      namespaces.clear();
      for (int i = 0; i < services.size(); i++)
      {
         IXml service = (IXml) services.get(i);
         WebApp webApp = (WebApp) serviceWebApps.get(i);
         String methodName = service.getText(WebAppWSDL.METHOD);
         allowedMethods.append(methodName).append(' ');

         IXml operation = wsdd.addChildElement("operation");
         operation.setAttribute("name", methodName);
         if (!docStyle)
            operation.setAttribute("qname", "tns:" + methodName);

         String returnType = service.getText(WebAppWSDL.RETURN_TYPE);
         if (returnType != null && !returnType.equals("void"))
         {
            String returnName = service.getText(WebAppWSDL.RETURN_NAME);
            if (returnName == null || returnName.length() == 0)
               returnName = "return";
            String typeQName = getTypeQName(webApp, service.findElement(WebAppWSDL.RETURN_TYPE), wsdd, xmlTypes);
            operation.setAttribute("returnQName", (docStyle && typeQName != null) ? typeQName : returnName);
            if (typeQName != null)
               operation.setAttribute("returnType", typeQName);
         }

         IXml ami = service.findElement(WebAppWSDL.ANNOTATED_METHOD_INFO);
         List args = (ami == null) ? new ArrayList() : ami.getChildren();
         for (Iterator iter = args.iterator(); iter.hasNext();)
         {
            IXml arg = (IXml) iter.next();
            String argName = arg.getText(WebAppWSDL.REAL_ARG_NAME);
            if (argName == null || argName.trim().length() == 0)
               argName = arg.getName();
            IXml parameter = operation.addChildElement("parameter");
            String typeQName = getTypeQName(webApp, arg.findElement(WebAppWSDL.ARG_TYPE), wsdd, xmlTypes);
            if (docStyle && typeQName != null)
               parameter.setAttribute("qname", typeQName);
            else
               parameter.setAttribute("name", argName);
            if (typeQName != null)
               parameter.setAttribute("type", typeQName);
         }
      }
      addParameter(wsdd, "allowedMethods", allowedMethods.toString().trim());

      for (Iterator iter = xmlTypes.iterator(); iter.hasNext();)
      {
         IXml typeMapping = wsdd.addChildElement("typeMapping");
         typeMapping.setAttribute("qname", (String) iter.next());
         typeMapping.setAttribute("type", "java:" + IXml.class.getName());
         typeMapping.setAttribute("serializer", "com.valvatia.util.soap.IXmlAXISSerializerFactory");
         typeMapping.setAttribute("deserializer", "com.valvatia.util.soap.IXmlAXISDeserializerFactory");
         typeMapping.setAttribute("encodingStyle", literal ? "" : SOAP_ENC_URI);
      }
      return wsdd;
   }

   public Element getWSDD()
   {
      try
      {
         return XmlUtil.createDOM(getAsIXml()).getDocumentElement();
      }
      catch (Exception e)
      {
         throw new WebAppRuntimeException(e);
      }
   }

   /**
    * The Java class of each argument of the operation, as the model's method declares it.
    */
   public Object[] getJavaInParams(String operationName)
   {
      for (int i = 0; i < services.size(); i++)
      {
         IXml service = (IXml) services.get(i);
         if (!operationName.equals(service.getText(WebAppWSDL.METHOD)))
            continue;
         IXml ami = service.findElement(WebAppWSDL.ANNOTATED_METHOD_INFO);
         List args = (ami == null) ? new ArrayList() : ami.getChildren();
         Object[] classes = new Object[args.size()];
         for (int j = 0; j < classes.length; j++)
            classes[j] = getJavaClass(((IXml) args.get(j)).getText(WebAppWSDL.ARG_TYPE));
         return classes;
      }
      return new Object[0];
   }

   private static void addParameter(IXml wsdd, String name, String value)
   {
      IXml parameter = wsdd.addChildElement("parameter");
      parameter.setAttribute("name", name);
      parameter.setAttribute("value", value);
   }

   /**
    * The namespace a SOAP client puts the operation's body in: the rpc namespace (the model's
    * default one when none is given), or for document style the namespace of the argument's
    * schema element.
    */
   private static String getOperationNamespace(WebApp webApp, String modelName, IXml service)
   {
      if (WebAppWSDL.STYLE_DOC.equals(service.getText(WebAppWSDL.STYLE)))
      {
         IXml argType = service.findElement(WebAppWSDL.ANNOTATED_METHOD_INFO + "/arg1/" + WebAppWSDL.ARG_TYPE);
         return (argType == null) ? null : getElementNamespace(webApp, argType);
      }
      String ns = service.getText(WebAppWSDL.NAMESPACE);
      if (ns == null || ns.length() == 0)
         ns = WebAppWSDL.URI_PREFIX + modelName;
      return ns;
   }

   private static String getElementNamespace(WebApp webApp, IXml typeElem)
   {
      String schemaPath = typeElem.getAttribute(WebAppWSDL.SCHEMA_PATH);
      String schemaElement = typeElem.getAttribute(WebAppWSDL.SCHEMA_ELEMENT);
      Schema schema = (schemaPath == null) ? null : webApp.getSchema(schemaPath);
      if (schema == null || schemaElement == null)
         return null;
      ElementPathData epd = schema.getSchema().getElementPathData(schemaElement);
      return (epd == null) ? null : epd.getNamespace();
   }

   /**
    * The qualified XML type of an argument or reply: an xsd type for simple Java types, or for
    * XML the schema element's qualified name (then mapped to IXml); its namespace is declared on
    * the WSDD service element.
    */
   private String getTypeQName(WebApp webApp, IXml typeElem, IXml wsdd, List xmlTypes)
   {
      String type = typeElem.getText();
      if (isXml(type))
      {
         String schemaElement = typeElem.getAttribute(WebAppWSDL.SCHEMA_ELEMENT);
         String ns = getElementNamespace(webApp, typeElem);
         if (schemaElement == null || ns == null)
            return null;
         String prefix = "tns";
         if (!ns.equals(namespace))
         {
            if (!namespaces.contains(ns))
            {
               namespaces.add(ns);
               wsdd.setAttribute("xmlns:ns" + namespaces.size(), ns);
            }
            prefix = "ns" + (namespaces.indexOf(ns) + 1);
         }
         String qname = prefix + ":" + schemaElement.substring(schemaElement.lastIndexOf('/') + 1);
         if (!xmlTypes.contains(qname))
            xmlTypes.add(qname);
         return qname;
      }
      String xsd = getXsdName(type);
      return (xsd == null) ? null : "xsd:" + xsd;
   }

   private static boolean isXml(String type)
   {
      return type != null && (type.endsWith("IXml") || type.endsWith("Element"));
   }

   /** the simple Java types of model methods: short name, xsd type, Java class */
   private static final Object[][] SIMPLE_TYPES = {
      { "String", "string", String.class },
      { "int", "int", Integer.TYPE }, { "Integer", "int", Integer.class },
      { "long", "long", Long.TYPE }, { "Long", "long", Long.class },
      { "double", "double", Double.TYPE }, { "Double", "double", Double.class },
      { "float", "float", Float.TYPE }, { "Float", "float", Float.class },
      { "boolean", "boolean", Boolean.TYPE }, { "Boolean", "boolean", Boolean.class },
      { "short", "short", Short.TYPE }, { "Short", "short", Short.class },
      { "byte", "byte", Byte.TYPE }, { "Byte", "byte", Byte.class },
      { "BigDecimal", "decimal", java.math.BigDecimal.class },
      { "Date", "dateTime", java.util.Date.class },
   };

   private static Object[] getSimpleType(String type)
   {
      if (type == null)
         return null;
      String name = type.substring(type.lastIndexOf('.') + 1);
      for (int i = 0; i < SIMPLE_TYPES.length; i++)
      {
         if (SIMPLE_TYPES[i][0].equals(name))
            return SIMPLE_TYPES[i];
      }
      return null;
   }

   private static String getXsdName(String type)
   {
      Object[] simple = getSimpleType(type);
      return (simple == null) ? null : (String) simple[1];
   }

   private static Class getJavaClass(String type)
   {
      if (isXml(type))
         return IXml.class;
      Object[] simple = getSimpleType(type);
      return (simple == null) ? null : (Class) simple[2];
   }
}
