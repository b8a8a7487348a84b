/*
 * Gives typed get and set methods over one builder's named inputs, so code can read and fill in a
 * service call setup without using raw key strings. Each getter reads the inherited builderInputs
 * store under a key constant from BuilderStaticValues, and each setter writes through an inherited
 * setStringInput, setBooleanInput or setXmlInput call under that same key. The getter and setter
 * of a pair therefore share state only through that store; this class keeps no fields of its own.
 * The constructor must run first, because it ties the instance to its parent BuilderCall, the
 * GenContext and the builder definition id that the base class receives.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;

/**
 * Extends BaseBuilderAPI, which supplies builderInputs and the set*Input helpers that every method
 * below relies on; no method here validates or converts a value beyond choosing string, boolean or
 * XML access.
 */
public class ServiceCall extends BaseBuilderAPI
{

   /**
    * Holds the key under which each input is stored, plus groups of value strings indented under
    * some keys. No method in this class reads the indented value constants; setters take plain
    * strings, so a caller may pass any text, not only the listed values.
    */
   public interface BuilderStaticValues
   {
      /**
       * Handed to the base constructor as the builder definition id; changing this string changes
       * which builder definition the instance is bound to.
       */
      public static final String BuilderDefId =  "com.valvatia.builders.webapp.ServiceCallBuilder";
      /**
       * Key strings equal their constant names, so getName and setName both address the input
       * stored under exactly this text. Renaming the constant keeps working, but editing the
       * string breaks the link to inputs already saved under the old key.
       */
      public static final String Name =  "Name";
      /**
       * Inputs prefixed hidden_ get the same public getters and setters as the rest; nothing in
       * this class treats them differently.
       */
      public static final String hidden_UIState =  "hidden_UIState";
      /**
       * The four SCTVAL_ strings below are grouped under this key; setServiceCallType still
       * accepts any string.
       */
      public static final String ServiceCallType =  "ServiceCallType";
         /**
          * Indented constants are candidate values for the key above them, not keys; for example
          * SCTVAL_HTTP is the text "HTTP" that would be stored under ServiceCallType.
          */
         public static final String SCTVAL_WSDL = "WSDL";
         public static final String SCTVAL_SOAP = "SOAP";
         public static final String SCTVAL_HTTP = "HTTP";
         public static final String SCTVAL_LOCAL = "LOCAL";
      
      /**
       * Keys from here through hidden_WSDL_replycount are all read as strings except
       * ExamineWSDL_createInputVariables, which is read as a boolean.
       */
      public static final String WSDL_URL =  "WSDL_URL";
      /**
       * Stored and returned as a string; this class does not resolve or check the path.
       */
      public static final String LocalServiceModelPath =  "LocalServiceModelPath";
      public static final String WSDL_Refresh =  "WSDL_Refresh";
      public static final String hidden_LocalServiceModelRelativeFileName =  "hidden_LocalServiceModelRelativeFileName";
      public static final String hidden_LocalServiceModelProfile =  "hidden_LocalServiceModelProfile";
      /**
       * Plain string input; any structure within it is left to whatever code reads it.
       */
      public static final String ExamineWSDL_Bindings =  "ExamineWSDL_Bindings";
      /**
       * Although named as a count, this input is read and written as a string, so no numeric
       * parsing or range check happens here.
       */
      public static final String hidden_WSDL_soaphdrcount =  "hidden_WSDL_soaphdrcount";
      /**
       * The only boolean among the ExamineWSDL_ keys, read with getBoolean and false as its second
       * argument.
       */
      public static final String ExamineWSDL_createInputVariables =  "ExamineWSDL_createInputVariables";
      public static final String ExamineWSDL_replydesc =  "ExamineWSDL_replydesc";
      public static final String ExamineWSDL_replydoc =  "ExamineWSDL_replydoc";
      public static final String ExamineWSDL_replyname =  "ExamineWSDL_replyname";
      public static final String ExamineWSDL_replytype =  "ExamineWSDL_replytype";
      public static final String hidden_ExamineWSDL_replyclass =  "hidden_ExamineWSDL_replyclass";
      public static final String hidden_ExamineWSDL_replySchema =  "hidden_ExamineWSDL_replySchema";
      public static final String hidden_ExamineWSDL_Schema =  "hidden_ExamineWSDL_Schema";
      public static final String hidden_ExamineWSDL_OperationInfo =  "hidden_ExamineWSDL_OperationInfo";
      public static final String ExamineWSDL_ServiceDoc =  "ExamineWSDL_ServiceDoc";
      public static final String ExamineWSDL_URL =  "ExamineWSDL_URL";
      public static final String ExamineWSDL_MethodName =  "ExamineWSDL_MethodName";
      public static final String ExamineWSDL_MethodDoc =  "ExamineWSDL_MethodDoc";
      public static final String ExamineWSDL_MethodNamespaceURI =  "ExamineWSDL_MethodNamespaceURI";
      public static final String ExamineWSDL_SOAPAction =  "ExamineWSDL_SOAPAction";
      public static final String ExamineWSDL_SOAPStyle =  "ExamineWSDL_SOAPStyle";
      public static final String ExamineWSDL_SOAPEncoding =  "ExamineWSDL_SOAPEncoding";
      /**
       * Held as a string input like its neighbours; this class does not parse it as XML.
       */
      public static final String hidden_ExamineWSDL_wsdldoc =  "hidden_ExamineWSDL_wsdldoc";
      public static final String hidden_ExamineWSDL_SchemaNamespace =  "hidden_ExamineWSDL_SchemaNamespace";
      public static final String ExamineWSDL_replynamespace =  "ExamineWSDL_replynamespace";
      public static final String hidden_ExamineWSDL_isSOAP =  "hidden_ExamineWSDL_isSOAP";
      /**
       * Like hidden_WSDL_soaphdrcount, the argument and reply counts are string inputs, so a value
       * such as "3" stays the text "3" in this class.
       */
      public static final String hidden_WSDL_argcount =  "hidden_WSDL_argcount";
      public static final String hidden_WSDL_replycount =  "hidden_WSDL_replycount";
      /**
       * Host and port overrides are both strings; the port is not parsed or range-checked in this
       * class.
       */
      public static final String ExamineWSDL_overrideURL =  "ExamineWSDL_overrideURL";
      public static final String ExamineWSDL_overrideHost =  "ExamineWSDL_overrideHost";
      public static final String ExamineWSDL_overridePort =  "ExamineWSDL_overridePort";
      /**
       * The DoNiceSOAP_ keys below mix three kinds: strings, a boolean (LiteralCheckBox) and XML
       * tables (args and headers).
       */
      public static final String DoNiceSOAP_URL =  "DoNiceSOAP_URL";
      public static final String DoNiceSOAP_Method =  "DoNiceSOAP_Method";
      public static final String DoNiceSOAP_MethodNamespace =  "DoNiceSOAP_MethodNamespace";
      public static final String DoNiceSOAP_SchemaNamespace =  "DoNiceSOAP_SchemaNamespace";
      public static final String DoNiceSOAP_SOAPAction =  "DoNiceSOAP_SOAPAction";
      /**
       * Read with getBoolean and false as its second argument, and written through
       * setBooleanInput.
       */
      public static final String DoNiceSOAP_LiteralCheckBox =  "DoNiceSOAP_LiteralCheckBox";
      /**
       * Stored as XML, not a string; the DNSOAPVAL_ constants indented below name the column
       * strings Name, Class and Value and the class choices.
       */
      public static final String DoNiceSOAP_args =  "DoNiceSOAP_args";
         /**
          * DNSOAPVAL_Name and DNSOAPVAL_Value hold the same text as the top-level Name key and the
          * DoNiceSOAP_headersVAL_Value string; they are separate constants, so changing one does
          * not change the other.
          */
         public static final String DNSOAPVAL_Name = "Name";
         public static final String DNSOAPVAL_Class = "Class";
            public static final String DNSOAPVAL_Class_String = "String";
            public static final String DNSOAPVAL_Class_IXml = "IXml";
            public static final String DNSOAPVAL_Class_Boolean = "Boolean";
            public static final String DNSOAPVAL_Class_Integer = "Integer";
            public static final String DNSOAPVAL_Class_Double = "Double";
            public static final String DNSOAPVAL_Class_Float = "Float";
            public static final String DNSOAPVAL_Class_Long = "Long";
            public static final String DNSOAPVAL_Class_Short = "Short";
         public static final String DNSOAPVAL_Value = "Value";
      
      /**
       * Its eight value strings match the eight DNSOAPVAL_Class_ strings one for one, but they are
       * declared separately, so changing a value in one group leaves the other group as it was.
       */
      public static final String DoNiceSOAP_replyclass =  "DoNiceSOAP_replyclass";
         public static final String DoNiceSOAP_replyclassVAL_String = "String";
         public static final String DoNiceSOAP_replyclassVAL_IXml = "IXml";
         public static final String DoNiceSOAP_replyclassVAL_Boolean = "Boolean";
         public static final String DoNiceSOAP_replyclassVAL_Integer = "Integer";
         public static final String DoNiceSOAP_replyclassVAL_Double = "Double";
         public static final String DoNiceSOAP_replyclassVAL_Float = "Float";
         public static final String DoNiceSOAP_replyclassVAL_Long = "Long";
         public static final String DoNiceSOAP_replyclassVAL_Short = "Short";
      
      /**
       * Keys prefixed DoHTTP_ are read as strings, booleans or XML depending on the getter;
       * Redirect, ParseAllTags and WrapReplyInHtmlDocumentTag are the boolean ones.
       */
      public static final String DoHTTP_URL =  "DoHTTP_URL";
      /**
       * Timeout is a string input; the text is stored as given and any unit or parsing is outside
       * this class.
       */
      public static final String Timeout =  "Timeout";
      /**
       * An XML input whose single listed column string is Value; compare DoHTTP_headers, which
       * lists both Name and Value.
       */
      public static final String DoNiceSOAP_headers =  "DoNiceSOAP_headers";
         public static final String DoNiceSOAP_headersVAL_Value = "Value";
      
      /**
       * Also an XML input with a single listed Value column string, separate from
       * DoNiceSOAP_headers.
       */
      public static final String ExamineWSDL_AdditionalSOAP_headers =  "ExamineWSDL_AdditionalSOAP_headers";
         public static final String EWSDLASOAPVAL_Value = "Value";
      
      /**
       * GET and POST are the two value strings listed under this key; the setter takes any string.
       */
      public static final String DoHTTP_RequestType =  "DoHTTP_RequestType";
         public static final String DHTTPRTVAL_GET = "GET";
         public static final String DHTTPRTVAL_POST = "POST";
      
      /**
       * XML input with Name and Value column strings, stored through setXmlInput.
       */
      public static final String DoHTTP_args =  "DoHTTP_args";
         public static final String DHTTPVAL_Name = "Name";
         public static final String DHTTPVAL_Value = "Value";
      
      /**
       * Read as a string; no value strings are listed under this key.
       */
      public static final String DoHTTP_ReplyType =  "DoHTTP_ReplyType";
      public static final String DoHTTP_Redirect =  "DoHTTP_Redirect";
      /**
       * Despite sitting among boolean flags, this key is read and written as a string.
       */
      public static final String DoHTTP_ForceContentType =  "DoHTTP_ForceContentType";
      public static final String DoHTTP_ParseAllTags =  "DoHTTP_ParseAllTags";
      public static final String DoHTTP_WrapReplyInHtmlDocumentTag =  "DoHTTP_WrapReplyInHtmlDocumentTag";
      /**
       * XML input; its Name and Value strings are separate constants from the DHTTPVAL_ pair
       * above, though they hold the same text.
       */
      public static final String DoHTTP_headers =  "DoHTTP_headers";
         public static final String DoHTTP_headersVAL_Name = "Name";
         public static final String DoHTTP_headersVAL_Value = "Value";
      
      /**
       * XML input with only a Value column string listed.
       */
      public static final String DoHTTP_cookies =  "DoHTTP_cookies";
         public static final String DoHTTP_cookiesVAL_Value = "Value";
      
      /**
       * Read as a string, not a boolean, so it can hold any of the four values listed under it
       * (false, true, envelopes, all), not just two; getDebugCheckBox returns that text as stored.
       */
      public static final String DebugCheckBox =  "DebugCheckBox";
         public static final String DCBVAL_false = "false";
         public static final String DCBVAL_true = "true";
         public static final String DCBVAL_envelopes = "envelopes";
         public static final String DCBVAL_all = "all";
      
      /**
       * Plain string input, stored and returned with no parsing.
       */
      public static final String StubResult =  "StubResult";
      /**
       * Username and password are ordinary string inputs here, stored through setStringInput like
       * every other string key.
       */
      public static final String BasicAuth_Username =  "BasicAuth_Username";
      public static final String BasicAuth_Password =  "BasicAuth_Password";
      /**
       * Three namespace URI strings are listed as values for this key; setDoNiceSOAP_encodingStyle
       * still accepts any string.
       */
      public static final String DoNiceSOAP_encodingStyle =  "DoNiceSOAP_encodingStyle";
         /**
          * Constant names are the URI text with punctuation removed; the value strings are used as
          * written.
          */
         public static final String DNSOAPSVAL_httpschemasxmlsoaporgsoapencoding = "http://schemas.xmlsoap.org/soap/encoding/";
         public static final String DNSOAPSVAL_httpxmlapacheorgxmlsoapliteralxml = "http://xml.apache.org/xml-soap/literalxml";
         public static final String DNSOAPSVAL_httpwwwibmcomnamespacesxmi = "http://www.ibm.com/namespaces/xmi";
      
      /**
       * The proxy host, port, user and password are all string inputs, and the port is not parsed
       * to a number in this class.
       */
      public static final String ProxyHost =  "ProxyHost";
      public static final String ProxyPort =  "ProxyPort";
      public static final String ProxyUser =  "ProxyUser";
      public static final String ProxyPassword =  "ProxyPassword";
   }


   /**
    * Reads builderInputs with null as the second argument; every string and XML getter below
    * follows this same pattern.
    */
   public String getName()
   {
      return builderInputs.getString(BuilderStaticValues.Name,null);
   }


   /**
    * Writes through the inherited setStringInput under the same key that getName reads, so a set
    * and a later get in this class share that key.
    */
   public void setName(String value)
   {
      setStringInput(BuilderStaticValues.Name,value);
   }


   /**
    * Same pattern as getName for a hidden_ key; the prefix changes nothing in how it is read.
    */
   public String gethidden_UIState()
   {
      return builderInputs.getString(BuilderStaticValues.hidden_UIState,null);
   }


   public void sethidden_UIState(String value)
   {
      setStringInput(BuilderStaticValues.hidden_UIState,value);
   }


   /**
    * Returns the stored text as is; no check against the SCTVAL_ values happens here.
    */
   public String getServiceCallType()
   {
      return builderInputs.getString(BuilderStaticValues.ServiceCallType,null);
   }


   /**
    * Accepts any string, including text outside the four SCTVAL_ values; nothing in this method
    * rejects such input.
    */
   public void setServiceCallType(String value)
   {
      setStringInput(BuilderStaticValues.ServiceCallType,value);
   }


   /**
    * String getter over the WSDL_URL key; nothing here checks that the text is a well-formed URL.
    */
   public String getWSDL_URL()
   {
      return builderInputs.getString(BuilderStaticValues.WSDL_URL,null);
   }


   public void setWSDL_URL(String value)
   {
      setStringInput(BuilderStaticValues.WSDL_URL,value);
   }


   /**
    * Returns the path text unchanged; it is not resolved against the relative file name stored
    * under the hidden_ key below.
    */
   public String getLocalServiceModelPath()
   {
      return builderInputs.getString(BuilderStaticValues.LocalServiceModelPath,null);
   }


   public void setLocalServiceModelPath(String value)
   {
      setStringInput(BuilderStaticValues.LocalServiceModelPath,value);
   }


   /**
    * String getter for the hidden relative file name, read independently of LocalServiceModelPath.
    */
   public String gethidden_LocalServiceModelRelativeFileName()
   {
      return builderInputs.getString(BuilderStaticValues.hidden_LocalServiceModelRelativeFileName,null);
   }


   public void sethidden_LocalServiceModelRelativeFileName(String value)
   {
      setStringInput(BuilderStaticValues.hidden_LocalServiceModelRelativeFileName,value);
   }


   public String gethidden_LocalServiceModelProfile()
   {
      return builderInputs.getString(BuilderStaticValues.hidden_LocalServiceModelProfile,null);
   }


   public void sethidden_LocalServiceModelProfile(String value)
   {
      setStringInput(BuilderStaticValues.hidden_LocalServiceModelProfile,value);
   }


   /**
    * Bindings are read as one string, not as a list or XML.
    */
   public String getExamineWSDL_Bindings()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_Bindings,null);
   }


   public void setExamineWSDL_Bindings(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_Bindings,value);
   }


   /**
    * Returns the count as text; a caller wanting a number must parse it and deal with null or
    * non-numeric text itself.
    */
   public String gethidden_WSDL_soaphdrcount()
   {
      return builderInputs.getString(BuilderStaticValues.hidden_WSDL_soaphdrcount,null);
   }


   public void sethidden_WSDL_soaphdrcount(String value)
   {
      setStringInput(BuilderStaticValues.hidden_WSDL_soaphdrcount,value);
   }


   /**
    * Boolean getter: unlike the string getters, it passes false rather than null as the second
    * argument, and its return type is the primitive boolean.
    */
   public boolean getExamineWSDL_createInputVariables()
   {
      return builderInputs.getBoolean(BuilderStaticValues.ExamineWSDL_createInputVariables,false);
   }


   /**
    * Writes through setBooleanInput, the boolean counterpart of setStringInput.
    */
   public void setExamineWSDL_createInputVariables(boolean value)
   {
      setBooleanInput(BuilderStaticValues.ExamineWSDL_createInputVariables,value);
   }


   public String getExamineWSDL_replydesc()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_replydesc,null);
   }


   public void setExamineWSDL_replydesc(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_replydesc,value);
   }


   public String getExamineWSDL_replydoc()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_replydoc,null);
   }


   public void setExamineWSDL_replydoc(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_replydoc,value);
   }


   public String getExamineWSDL_replyname()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_replyname,null);
   }


   public void setExamineWSDL_replyname(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_replyname,value);
   }


   public String getExamineWSDL_replytype()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_replytype,null);
   }


   public void setExamineWSDL_replytype(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_replytype,value);
   }


   /**
    * Reply class is held here as free text; the DoNiceSOAP_replyclassVAL_ strings belong to a
    * different key, DoNiceSOAP_replyclass.
    */
   public String gethidden_ExamineWSDL_replyclass()
   {
      return builderInputs.getString(BuilderStaticValues.hidden_ExamineWSDL_replyclass,null);
   }


   public void sethidden_ExamineWSDL_replyclass(String value)
   {
      setStringInput(BuilderStaticValues.hidden_ExamineWSDL_replyclass,value);
   }


   public String gethidden_ExamineWSDL_replySchema()
   {
      return builderInputs.getString(BuilderStaticValues.hidden_ExamineWSDL_replySchema,null);
   }


   public void sethidden_ExamineWSDL_replySchema(String value)
   {
      setStringInput(BuilderStaticValues.hidden_ExamineWSDL_replySchema,value);
   }


   public String gethidden_ExamineWSDL_Schema()
   {
      return builderInputs.getString(BuilderStaticValues.hidden_ExamineWSDL_Schema,null);
   }


   public void sethidden_ExamineWSDL_Schema(String value)
   {
      setStringInput(BuilderStaticValues.hidden_ExamineWSDL_Schema,value);
   }


   public String gethidden_ExamineWSDL_OperationInfo()
   {
      return builderInputs.getString(BuilderStaticValues.hidden_ExamineWSDL_OperationInfo,null);
   }


   public void sethidden_ExamineWSDL_OperationInfo(String value)
   {
      setStringInput(BuilderStaticValues.hidden_ExamineWSDL_OperationInfo,value);
   }


   public String getExamineWSDL_ServiceDoc()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_ServiceDoc,null);
   }


   public void setExamineWSDL_ServiceDoc(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_ServiceDoc,value);
   }


   public String getExamineWSDL_URL()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_URL,null);
   }


   public void setExamineWSDL_URL(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_URL,value);
   }


   public String getExamineWSDL_MethodName()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_MethodName,null);
   }


   public void setExamineWSDL_MethodName(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_MethodName,value);
   }


   public String getExamineWSDL_MethodDoc()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_MethodDoc,null);
   }


   public void setExamineWSDL_MethodDoc(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_MethodDoc,value);
   }


   public String getExamineWSDL_MethodNamespaceURI()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_MethodNamespaceURI,null);
   }


   public void setExamineWSDL_MethodNamespaceURI(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_MethodNamespaceURI,value);
   }


   public String getExamineWSDL_SOAPAction()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_SOAPAction,null);
   }


   public void setExamineWSDL_SOAPAction(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_SOAPAction,value);
   }


   public String getExamineWSDL_SOAPStyle()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_SOAPStyle,null);
   }


   public void setExamineWSDL_SOAPStyle(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_SOAPStyle,value);
   }


   public String getExamineWSDL_SOAPEncoding()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_SOAPEncoding,null);
   }


   public void setExamineWSDL_SOAPEncoding(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_SOAPEncoding,value);
   }


   /**
    * Returns the WSDL document as a string input, not through getXml.
    */
   public String gethidden_ExamineWSDL_wsdldoc()
   {
      return builderInputs.getString(BuilderStaticValues.hidden_ExamineWSDL_wsdldoc,null);
   }


   public void sethidden_ExamineWSDL_wsdldoc(String value)
   {
      setStringInput(BuilderStaticValues.hidden_ExamineWSDL_wsdldoc,value);
   }


   public String gethidden_ExamineWSDL_SchemaNamespace()
   {
      return builderInputs.getString(BuilderStaticValues.hidden_ExamineWSDL_SchemaNamespace,null);
   }


   public void sethidden_ExamineWSDL_SchemaNamespace(String value)
   {
      setStringInput(BuilderStaticValues.hidden_ExamineWSDL_SchemaNamespace,value);
   }


   public String getExamineWSDL_replynamespace()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_replynamespace,null);
   }


   public void setExamineWSDL_replynamespace(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_replynamespace,value);
   }


   /**
    * Despite the name, this flag is read as a string, so values are text such as "true" rather
    * than a Java boolean.
    */
   public String gethidden_ExamineWSDL_isSOAP()
   {
      return builderInputs.getString(BuilderStaticValues.hidden_ExamineWSDL_isSOAP,null);
   }


   public void sethidden_ExamineWSDL_isSOAP(String value)
   {
      setStringInput(BuilderStaticValues.hidden_ExamineWSDL_isSOAP,value);
   }


   /**
    * Argument count as text; same handling as the SOAP header and reply counts.
    */
   public String gethidden_WSDL_argcount()
   {
      return builderInputs.getString(BuilderStaticValues.hidden_WSDL_argcount,null);
   }


   public void sethidden_WSDL_argcount(String value)
   {
      setStringInput(BuilderStaticValues.hidden_WSDL_argcount,value);
   }


   public String gethidden_WSDL_replycount()
   {
      return builderInputs.getString(BuilderStaticValues.hidden_WSDL_replycount,null);
   }


   public void sethidden_WSDL_replycount(String value)
   {
      setStringInput(BuilderStaticValues.hidden_WSDL_replycount,value);
   }


   /**
    * Override URL, host and port are three independent string inputs; setting one does not change
    * the others.
    */
   public String getExamineWSDL_overrideURL()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_overrideURL,null);
   }


   public void setExamineWSDL_overrideURL(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_overrideURL,value);
   }


   public String getExamineWSDL_overrideHost()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_overrideHost,null);
   }


   public void setExamineWSDL_overrideHost(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_overrideHost,value);
   }


   /**
    * Port is returned as text, for example "8080" stays a String and is not converted.
    */
   public String getExamineWSDL_overridePort()
   {
      return builderInputs.getString(BuilderStaticValues.ExamineWSDL_overridePort,null);
   }


   public void setExamineWSDL_overridePort(String value)
   {
      setStringInput(BuilderStaticValues.ExamineWSDL_overridePort,value);
   }


   /**
    * String getter over the DoNiceSOAP_URL key, separate from ExamineWSDL_URL and DoHTTP_URL.
    */
   public String getDoNiceSOAP_URL()
   {
      return builderInputs.getString(BuilderStaticValues.DoNiceSOAP_URL,null);
   }


   public void setDoNiceSOAP_URL(String value)
   {
      setStringInput(BuilderStaticValues.DoNiceSOAP_URL,value);
   }


   public String getDoNiceSOAP_Method()
   {
      return builderInputs.getString(BuilderStaticValues.DoNiceSOAP_Method,null);
   }


   public void setDoNiceSOAP_Method(String value)
   {
      setStringInput(BuilderStaticValues.DoNiceSOAP_Method,value);
   }


   public String getDoNiceSOAP_MethodNamespace()
   {
      return builderInputs.getString(BuilderStaticValues.DoNiceSOAP_MethodNamespace,null);
   }


   public void setDoNiceSOAP_MethodNamespace(String value)
   {
      setStringInput(BuilderStaticValues.DoNiceSOAP_MethodNamespace,value);
   }


   public String getDoNiceSOAP_SchemaNamespace()
   {
      return builderInputs.getString(BuilderStaticValues.DoNiceSOAP_SchemaNamespace,null);
   }


   public void setDoNiceSOAP_SchemaNamespace(String value)
   {
      setStringInput(BuilderStaticValues.DoNiceSOAP_SchemaNamespace,value);
   }


   public String getDoNiceSOAP_SOAPAction()
   {
      return builderInputs.getString(BuilderStaticValues.DoNiceSOAP_SOAPAction,null);
   }


   public void setDoNiceSOAP_SOAPAction(String value)
   {
      setStringInput(BuilderStaticValues.DoNiceSOAP_SOAPAction,value);
   }


   /**
    * Passes false as the second argument, matching the other boolean getters.
    */
   public boolean getDoNiceSOAP_LiteralCheckBox()
   {
      return builderInputs.getBoolean(BuilderStaticValues.DoNiceSOAP_LiteralCheckBox,false);
   }


   public void setDoNiceSOAP_LiteralCheckBox(boolean value)
   {
      setBooleanInput(BuilderStaticValues.DoNiceSOAP_LiteralCheckBox,value);
   }


   /**
    * Uses getXml rather than getString, with null as the second argument; the return type is IXml.
    */
   public IXml getDoNiceSOAP_args()
   {
      return builderInputs.getXml(BuilderStaticValues.DoNiceSOAP_args,null);
   }


   /**
    * Writes through setXmlInput, the XML counterpart used by every IXml setter in this class.
    */
   public void setDoNiceSOAP_args(IXml value)
   {
      setXmlInput(BuilderStaticValues.DoNiceSOAP_args,value);
   }


   /**
    * Stored as a string; the eight DoNiceSOAP_replyclassVAL_ values are listed for this key but
    * not enforced.
    */
   public String getDoNiceSOAP_replyclass()
   {
      return builderInputs.getString(BuilderStaticValues.DoNiceSOAP_replyclass,null);
   }


   public void setDoNiceSOAP_replyclass(String value)
   {
      setStringInput(BuilderStaticValues.DoNiceSOAP_replyclass,value);
   }


   public String getDoHTTP_URL()
   {
      return builderInputs.getString(BuilderStaticValues.DoHTTP_URL,null);
   }


   public void setDoHTTP_URL(String value)
   {
      setStringInput(BuilderStaticValues.DoHTTP_URL,value);
   }


   /**
    * Timeout comes back as text; this class applies no default, unit or range.
    */
   public String getTimeout()
   {
      return builderInputs.getString(BuilderStaticValues.Timeout,null);
   }


   public void setTimeout(String value)
   {
      setStringInput(BuilderStaticValues.Timeout,value);
   }


   /**
    * XML getter; the headers table is read as a whole IXml value, not row by row.
    */
   public IXml getDoNiceSOAP_headers()
   {
      return builderInputs.getXml(BuilderStaticValues.DoNiceSOAP_headers,null);
   }


   public void setDoNiceSOAP_headers(IXml value)
   {
      setXmlInput(BuilderStaticValues.DoNiceSOAP_headers,value);
   }


   /**
    * XML getter for extra SOAP headers, kept apart from the DoNiceSOAP_headers input.
    */
   public IXml getExamineWSDL_AdditionalSOAP_headers()
   {
      return builderInputs.getXml(BuilderStaticValues.ExamineWSDL_AdditionalSOAP_headers,null);
   }


   public void setExamineWSDL_AdditionalSOAP_headers(IXml value)
   {
      setXmlInput(BuilderStaticValues.ExamineWSDL_AdditionalSOAP_headers,value);
   }


   /**
    * Returns the request type text; nothing here limits it to GET or POST.
    */
   public String getDoHTTP_RequestType()
   {
      return builderInputs.getString(BuilderStaticValues.DoHTTP_RequestType,null);
   }


   public void setDoHTTP_RequestType(String value)
   {
      setStringInput(BuilderStaticValues.DoHTTP_RequestType,value);
   }


   /**
    * XML getter for the HTTP argument table, which lists Name and Value column strings.
    */
   public IXml getDoHTTP_args()
   {
      return builderInputs.getXml(BuilderStaticValues.DoHTTP_args,null);
   }


   public void setDoHTTP_args(IXml value)
   {
      setXmlInput(BuilderStaticValues.DoHTTP_args,value);
   }


   public String getDoHTTP_ReplyType()
   {
      return builderInputs.getString(BuilderStaticValues.DoHTTP_ReplyType,null);
   }


   public void setDoHTTP_ReplyType(String value)
   {
      setStringInput(BuilderStaticValues.DoHTTP_ReplyType,value);
   }


   /**
    * One of the three DoHTTP_ boolean getters, each passing false as the second argument.
    */
   public boolean getDoHTTP_Redirect()
   {
      return builderInputs.getBoolean(BuilderStaticValues.DoHTTP_Redirect,false);
   }


   public void setDoHTTP_Redirect(boolean value)
   {
      setBooleanInput(BuilderStaticValues.DoHTTP_Redirect,value);
   }


   public String getDoHTTP_ForceContentType()
   {
      return builderInputs.getString(BuilderStaticValues.DoHTTP_ForceContentType,null);
   }


   public void setDoHTTP_ForceContentType(String value)
   {
      setStringInput(BuilderStaticValues.DoHTTP_ForceContentType,value);
   }


   public boolean getDoHTTP_ParseAllTags()
   {
      return builderInputs.getBoolean(BuilderStaticValues.DoHTTP_ParseAllTags,false);
   }


   public void setDoHTTP_ParseAllTags(boolean value)
   {
      setBooleanInput(BuilderStaticValues.DoHTTP_ParseAllTags,value);
   }


   public boolean getDoHTTP_WrapReplyInHtmlDocumentTag()
   {
      return builderInputs.getBoolean(BuilderStaticValues.DoHTTP_WrapReplyInHtmlDocumentTag,false);
   }


   public void setDoHTTP_WrapReplyInHtmlDocumentTag(boolean value)
   {
      setBooleanInput(BuilderStaticValues.DoHTTP_WrapReplyInHtmlDocumentTag,value);
   }


   /**
    * XML getter for the HTTP header table.
    */
   public IXml getDoHTTP_headers()
   {
      return builderInputs.getXml(BuilderStaticValues.DoHTTP_headers,null);
   }


   public void setDoHTTP_headers(IXml value)
   {
      setXmlInput(BuilderStaticValues.DoHTTP_headers,value);
   }


   public IXml getDoHTTP_cookies()
   {
      return builderInputs.getXml(BuilderStaticValues.DoHTTP_cookies,null);
   }


   public void setDoHTTP_cookies(IXml value)
   {
      setXmlInput(BuilderStaticValues.DoHTTP_cookies,value);
   }


   /**
    * Returns the debug mode as text, since one of its four listed values, such as "envelopes", is
    * not a boolean.
    */
   public String getDebugCheckBox()
   {
      return builderInputs.getString(BuilderStaticValues.DebugCheckBox,null);
   }


   /**
    * Takes a String, so values beyond true and false can be stored; there is no check against the
    * four DCBVAL_ strings.
    */
   public void setDebugCheckBox(String value)
   {
      setStringInput(BuilderStaticValues.DebugCheckBox,value);
   }


   /**
    * String getter over the StubResult key, with no parsing of the text.
    */
   public String getStubResult()
   {
      return builderInputs.getString(BuilderStaticValues.StubResult,null);
   }


   public void setStubResult(String value)
   {
      setStringInput(BuilderStaticValues.StubResult,value);
   }


   /**
    * Returns the stored username text under the BasicAuth_Username key.
    */
   public String getBasicAuth_Username()
   {
      return builderInputs.getString(BuilderStaticValues.BasicAuth_Username,null);
   }


   public void setBasicAuth_Username(String value)
   {
      setStringInput(BuilderStaticValues.BasicAuth_Username,value);
   }


   /**
    * Returned as a plain string, read in the same way as every other string input.
    */
   public String getBasicAuth_Password()
   {
      return builderInputs.getString(BuilderStaticValues.BasicAuth_Password,null);
   }


   public void setBasicAuth_Password(String value)
   {
      setStringInput(BuilderStaticValues.BasicAuth_Password,value);
   }


   /**
    * Returns the encoding style text; nothing here checks it against the three listed namespace
    * strings.
    */
   public String getDoNiceSOAP_encodingStyle()
   {
      return builderInputs.getString(BuilderStaticValues.DoNiceSOAP_encodingStyle,null);
   }


   public void setDoNiceSOAP_encodingStyle(String value)
   {
      setStringInput(BuilderStaticValues.DoNiceSOAP_encodingStyle,value);
   }


   /**
    * Proxy host as a string input.
    */
   public String getProxyHost()
   {
      return builderInputs.getString(BuilderStaticValues.ProxyHost,null);
   }


   public void setProxyHost(String value)
   {
      setStringInput(BuilderStaticValues.ProxyHost,value);
   }


   /**
    * Proxy port as text, not parsed in this class.
    */
   public String getProxyPort()
   {
      return builderInputs.getString(BuilderStaticValues.ProxyPort,null);
   }


   public void setProxyPort(String value)
   {
      setStringInput(BuilderStaticValues.ProxyPort,value);
   }


   public String getProxyUser()
   {
      return builderInputs.getString(BuilderStaticValues.ProxyUser,null);
   }


   public void setProxyUser(String value)
   {
      setStringInput(BuilderStaticValues.ProxyUser,value);
   }


   public String getProxyPassword()
   {
      return builderInputs.getString(BuilderStaticValues.ProxyPassword,null);
   }


   public void setProxyPassword(String value)
   {
      setStringInput(BuilderStaticValues.ProxyPassword,value);
   }


   /**
    * Must be given the parent BuilderCall and GenContext, since every getter and setter depends on
    * state the base class sets up from them.
    */
   public ServiceCall(BuilderCall parent, GenContext gc)
   {
      // The call to super comes first, as Java requires, and binds this instance to the builder
      // definition named by BuilderDefId.
      super(parent,gc,BuilderStaticValues.BuilderDefId);
      // Passes an empty array, so this class names no input as required.
      setRequiredInputNames(new String[0]); 
   }



}
