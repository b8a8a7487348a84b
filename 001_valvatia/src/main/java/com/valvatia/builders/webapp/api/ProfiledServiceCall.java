/*
 * Exposes the inputs of one service-call builder as typed getters and setters, so generation code
 * can read and write each input without spelling out its key. Every accessor pairs a key string
 * from BuilderStaticValues with one of the inherited builderInputs readers or set*Input writers.
 * It picks the String, boolean or IXml variant that fits the input, so a caller's value type
 * decides which pair to use. The constructor binds the instance to its parent BuilderCall, its
 * GenContext and the builder definition id, and registers an empty required-input list.
 */
package com.valvatia.builders.webapp.api;

import com.valvatia.builders.BaseBuilderAPI;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.GenContext;

/**
 * Builder Def Id:       com.valvatia.builders.webapp.ProfiledServiceCallBuilder
 */
public class ProfiledServiceCall extends BaseBuilderAPI
{
    /**
     * The inputs and outputs of a Builder.
     */
    public interface BuilderStaticValues 
    {
        /**
         * The id is passed to the superclass constructor below; the remaining constants are the
         * key strings each accessor uses to store and look up its input.
         */
        public static final String BuilderDefId = "com.valvatia.builders.webapp.ProfiledServiceCallBuilder";        // Builder inputs
        public static final String Name = "Name";
        /**
         * ServiceCallType is meant to take one of the four SCTVAL_ strings that follow, but
         * setServiceCallType accepts any String, so nothing in this class checks which one is
         * stored.
         */
        public static final String ServiceCallType = "ServiceCallType";
        public static final String SCTVAL_WSDL = "WSDL";
        public static final String SCTVAL_SOAP = "SOAP";
        public static final String SCTVAL_HTTP = "HTTP";
        public static final String SCTVAL_LOCAL = "LOCAL";
        public static final String URL = "URL";
        /**
         * Args is an XML input, and the ArgsVAL_ constants are named for parts of it, with the
         * ArgsVAL_Class_ entries listing type names. ArgsVAL_Name has the same text, "Name", as
         * the top-level Name key. It belongs to the Args input, though, and not to the builder's
         * own name.
         */
        public static final String Args = "Args";
        public static final String ArgsVAL_Name = "Name";
        public static final String ArgsVAL_Class = "Class";
        public static final String ArgsVAL_Value = "Value";
        public static final String ArgsVAL_Class_String = "String";
        public static final String ArgsVAL_Class_IXml = "IXml";
        public static final String ArgsVAL_Class_Boolean = "Boolean";
        public static final String ArgsVAL_Class_Integer = "Integer";
        public static final String ArgsVAL_Class_Double = "Double";
        public static final String ArgsVAL_Class_Float = "Float";
        public static final String ArgsVAL_Class_Long = "Long";
        public static final String ArgsVAL_Class_Short = "Short";
        /**
         * The RTVAL_ list repeats the eight type strings of the ArgsVAL_Class_ constants as
         * separate constants, so editing one list leaves the other as it was.
         */
        public static final String ReplyType = "ReplyType";
        public static final String RTVAL_String = "String";
        public static final String RTVAL_IXml = "IXml";
        public static final String RTVAL_Boolean = "Boolean";
        public static final String RTVAL_Integer = "Integer";
        public static final String RTVAL_Double = "Double";
        public static final String RTVAL_Float = "Float";
        public static final String RTVAL_Long = "Long";
        public static final String RTVAL_Short = "Short";
        /**
         * All WSDL_ inputs, including the basic-auth password, are kept as plain strings and read
         * back unchanged through the String getters below.
         */
        public static final String WSDL_URL = "WSDL_URL";
        public static final String WSDL_DesiredOperation = "WSDL_DesiredOperation";
        public static final String WSDL_BasicAuthUser = "WSDL_BasicAuthUser";
        public static final String WSDL_BasicAuthPasswd = "WSDL_BasicAuthPasswd";
        public static final String LocalServiceModelPath = "LocalServiceModelPath";
        public static final String MethodName = "MethodName";
        public static final String MethodNamespaceURI = "MethodNamespaceURI";
        public static final String SchemaNamespaceURI = "SchemaNamespaceURI";
        public static final String SOAPAction = "SOAPAction";
        public static final String LiteralData = "LiteralData";
        /**
         * SOAP headers, HTTP headers and cookies each use three keys: an XML table, a _String form
         * and an InputStyle named for Table or Reference. The Table and Reference constants of the
         * three groups share the same text, so one style string matches all three groups'
         * constants.
         */
        public static final String SOAPHeaders = "SOAPHeaders";
        public static final String SOAPHVAL_Value = "Value";
        public static final String SOAPHeaders_String = "SOAPHeaders_String";
        public static final String SOAPHeadersInputStyle = "SOAPHeadersInputStyle";
        public static final String SOAPHISVAL_Table = "Table";
        public static final String SOAPHISVAL_Reference = "Reference";
        /**
         * HTTP_RequestType is paired with the HTTPRTVAL_ strings "GET" and "POST"; like the other
         * choice inputs it goes through setStringInput with no check against that pair.
         */
        public static final String HTTP_RequestType = "HTTP_RequestType";
        public static final String HTTPRTVAL_GET = "GET";
        public static final String HTTPRTVAL_POST = "POST";
        public static final String HTTPHeaders = "HTTPHeaders";
        public static final String HTTPHVAL_Name = "Name";
        public static final String HTTPHVAL_Value = "Value";
        public static final String HTTPHeaders_String = "HTTPHeaders_String";
        public static final String HTTPHeadersInputStyle = "HTTPHeadersInputStyle";
        public static final String HTTPHISVAL_Table = "Table";
        public static final String HTTPHISVAL_Reference = "Reference";
        public static final String Cookies = "Cookies";
        public static final String CookiesVAL_Value = "Value";
        public static final String Cookies_String = "Cookies_String";
        public static final String CookiesInputStyle = "CookiesInputStyle";
        public static final String CISVAL_Table = "Table";
        public static final String CISVAL_Reference = "Reference";
        public static final String ForceContentType = "ForceContentType";
        /**
         * Timeout is kept as text, as are OverrideHost and OverridePort further down; no accessor
         * here converts them to numbers.
         */
        public static final String Timeout = "Timeout";
        public static final String DebugCheckBox = "DebugCheckBox";
        public static final String StubResult = "StubResult";
        public static final String BasicAuth_Username = "BasicAuth_Username";
        public static final String BasicAuth_Password = "BasicAuth_Password";
        public static final String OverrideURL = "OverrideURL";
        public static final String OverrideHost = "OverrideHost";
        public static final String OverridePort = "OverridePort";
        public static final String ContinueOnError = "ContinueOnError";
        public static final String DesignTimeOnly = "DesignTimeOnly";
        public static final String ExamineWSDL_createInputVariables = "ExamineWSDL_createInputVariables";
    }

    
    // Setters and Getters for Inputs
    
    public String getName() 
    {
        // Reads the Name key through builderInputs.getString, passing null as the fallback
        // argument; every String getter in this class follows this pattern.
        return builderInputs.getString(BuilderStaticValues.Name, null);
    }

    public void setName(String value) 
    {
        // Writes through the inherited setStringInput under the same constant that getName reads.
        // If the getter and setter ever used different keys, a value set here could no longer be
        // read back through getName.
        setStringInput(BuilderStaticValues.Name, value);
    }

    
    public String getServiceCallType() 
    {
        return builderInputs.getString(BuilderStaticValues.ServiceCallType, null);
    }

    public void setServiceCallType(String value) 
    {
        setStringInput(BuilderStaticValues.ServiceCallType, value);
    }

    
    public String getURL() 
    {
        return builderInputs.getString(BuilderStaticValues.URL, null);
    }

    public void setURL(String value) 
    {
        setStringInput(BuilderStaticValues.URL, value);
    }

    
    /**
     * Args is read with getXml rather than getString, so callers receive an IXml object rather
     * than text.
     */
    public com.valvatia.util.IXml getArgs() 
    {
        return builderInputs.getXml(BuilderStaticValues.Args, null);
    }

    /**
     * setXmlInput is the XML counterpart of setStringInput; the value is forwarded without any
     * check in this class.
     */
    public void setArgs(com.valvatia.util.IXml value) 
    {
        setXmlInput(BuilderStaticValues.Args, value);
    }

    
    public String getReplyType() 
    {
        return builderInputs.getString(BuilderStaticValues.ReplyType, null);
    }

    public void setReplyType(String value) 
    {
        setStringInput(BuilderStaticValues.ReplyType, value);
    }

    
    public String getWSDL_URL() 
    {
        return builderInputs.getString(BuilderStaticValues.WSDL_URL, null);
    }

    public void setWSDL_URL(String value) 
    {
        setStringInput(BuilderStaticValues.WSDL_URL, value);
    }

    
    public String getWSDL_DesiredOperation() 
    {
        return builderInputs.getString(BuilderStaticValues.WSDL_DesiredOperation, null);
    }

    public void setWSDL_DesiredOperation(String value) 
    {
        setStringInput(BuilderStaticValues.WSDL_DesiredOperation, value);
    }

    
    public String getWSDL_BasicAuthUser() 
    {
        return builderInputs.getString(BuilderStaticValues.WSDL_BasicAuthUser, null);
    }

    public void setWSDL_BasicAuthUser(String value) 
    {
        setStringInput(BuilderStaticValues.WSDL_BasicAuthUser, value);
    }

    
    public String getWSDL_BasicAuthPasswd() 
    {
        return builderInputs.getString(BuilderStaticValues.WSDL_BasicAuthPasswd, null);
    }

    public void setWSDL_BasicAuthPasswd(String value) 
    {
        setStringInput(BuilderStaticValues.WSDL_BasicAuthPasswd, value);
    }

    
    public String getLocalServiceModelPath() 
    {
        return builderInputs.getString(BuilderStaticValues.LocalServiceModelPath, null);
    }

    public void setLocalServiceModelPath(String value) 
    {
        setStringInput(BuilderStaticValues.LocalServiceModelPath, value);
    }

    
    public String getMethodName() 
    {
        return builderInputs.getString(BuilderStaticValues.MethodName, null);
    }

    public void setMethodName(String value) 
    {
        setStringInput(BuilderStaticValues.MethodName, value);
    }

    
    public String getMethodNamespaceURI() 
    {
        return builderInputs.getString(BuilderStaticValues.MethodNamespaceURI, null);
    }

    public void setMethodNamespaceURI(String value) 
    {
        setStringInput(BuilderStaticValues.MethodNamespaceURI, value);
    }

    
    public String getSchemaNamespaceURI() 
    {
        return builderInputs.getString(BuilderStaticValues.SchemaNamespaceURI, null);
    }

    public void setSchemaNamespaceURI(String value) 
    {
        setStringInput(BuilderStaticValues.SchemaNamespaceURI, value);
    }

    
    public String getSOAPAction() 
    {
        return builderInputs.getString(BuilderStaticValues.SOAPAction, null);
    }

    public void setSOAPAction(String value) 
    {
        setStringInput(BuilderStaticValues.SOAPAction, value);
    }

    
    /**
     * Boolean inputs use getBoolean with false as the fallback argument, as DebugCheckBox,
     * ContinueOnError, DesignTimeOnly and ExamineWSDL_createInputVariables do below.
     */
    public boolean getLiteralData() 
    {
        return builderInputs.getBoolean(BuilderStaticValues.LiteralData, false);
    }

    /**
     * Boolean inputs go through setBooleanInput rather than setStringInput, even though their keys
     * are String constants like the rest.
     */
    public void setLiteralData(boolean value) 
    {
        setBooleanInput(BuilderStaticValues.LiteralData, value);
    }

    
    /**
     * The XML table form of the SOAP headers; SOAPHeaders_String and SOAPHeadersInputStyle are
     * separate keys, and reading this one does not consult them.
     */
    public com.valvatia.util.IXml getSOAPHeaders() 
    {
        return builderInputs.getXml(BuilderStaticValues.SOAPHeaders, null);
    }

    public void setSOAPHeaders(com.valvatia.util.IXml value) 
    {
        setXmlInput(BuilderStaticValues.SOAPHeaders, value);
    }

    
    public String getSOAPHeaders_String() 
    {
        return builderInputs.getString(BuilderStaticValues.SOAPHeaders_String, null);
    }

    public void setSOAPHeaders_String(String value) 
    {
        setStringInput(BuilderStaticValues.SOAPHeaders_String, value);
    }

    
    public String getSOAPHeadersInputStyle() 
    {
        return builderInputs.getString(BuilderStaticValues.SOAPHeadersInputStyle, null);
    }

    public void setSOAPHeadersInputStyle(String value) 
    {
        setStringInput(BuilderStaticValues.SOAPHeadersInputStyle, value);
    }

    
    public String getHTTP_RequestType() 
    {
        return builderInputs.getString(BuilderStaticValues.HTTP_RequestType, null);
    }

    public void setHTTP_RequestType(String value) 
    {
        setStringInput(BuilderStaticValues.HTTP_RequestType, value);
    }

    
    /**
     * As with the SOAP headers, HTTPHeaders, HTTPHeaders_String and HTTPHeadersInputStyle are
     * three independent entries, and no accessor here keeps them consistent with each other.
     */
    public com.valvatia.util.IXml getHTTPHeaders() 
    {
        return builderInputs.getXml(BuilderStaticValues.HTTPHeaders, null);
    }

    public void setHTTPHeaders(com.valvatia.util.IXml value) 
    {
        setXmlInput(BuilderStaticValues.HTTPHeaders, value);
    }

    
    public String getHTTPHeaders_String() 
    {
        return builderInputs.getString(BuilderStaticValues.HTTPHeaders_String, null);
    }

    public void setHTTPHeaders_String(String value) 
    {
        setStringInput(BuilderStaticValues.HTTPHeaders_String, value);
    }

    
    public String getHTTPHeadersInputStyle() 
    {
        return builderInputs.getString(BuilderStaticValues.HTTPHeadersInputStyle, null);
    }

    public void setHTTPHeadersInputStyle(String value) 
    {
        setStringInput(BuilderStaticValues.HTTPHeadersInputStyle, value);
    }

    
    /**
     * Cookies uses the same three-key layout; each cookie accessor reads or writes only its own
     * key.
     */
    public com.valvatia.util.IXml getCookies() 
    {
        return builderInputs.getXml(BuilderStaticValues.Cookies, null);
    }

    public void setCookies(com.valvatia.util.IXml value) 
    {
        setXmlInput(BuilderStaticValues.Cookies, value);
    }

    
    public String getCookies_String() 
    {
        return builderInputs.getString(BuilderStaticValues.Cookies_String, null);
    }

    public void setCookies_String(String value) 
    {
        setStringInput(BuilderStaticValues.Cookies_String, value);
    }

    
    public String getCookiesInputStyle() 
    {
        return builderInputs.getString(BuilderStaticValues.CookiesInputStyle, null);
    }

    public void setCookiesInputStyle(String value) 
    {
        setStringInput(BuilderStaticValues.CookiesInputStyle, value);
    }

    
    public String getForceContentType() 
    {
        return builderInputs.getString(BuilderStaticValues.ForceContentType, null);
    }

    public void setForceContentType(String value) 
    {
        setStringInput(BuilderStaticValues.ForceContentType, value);
    }

    
    /**
     * Returns the timeout exactly as stored, for example "30", without conversion; a caller that
     * needs a number must parse it and handle text that is not numeric.
     */
    public String getTimeout() 
    {
        return builderInputs.getString(BuilderStaticValues.Timeout, null);
    }

    public void setTimeout(String value) 
    {
        setStringInput(BuilderStaticValues.Timeout, value);
    }

    
    public boolean getDebugCheckBox() 
    {
        return builderInputs.getBoolean(BuilderStaticValues.DebugCheckBox, false);
    }

    public void setDebugCheckBox(boolean value) 
    {
        setBooleanInput(BuilderStaticValues.DebugCheckBox, value);
    }

    
    public String getStubResult() 
    {
        return builderInputs.getString(BuilderStaticValues.StubResult, null);
    }

    public void setStubResult(String value) 
    {
        setStringInput(BuilderStaticValues.StubResult, value);
    }

    
    /**
     * These BasicAuth_ keys are distinct from WSDL_BasicAuthUser and WSDL_BasicAuthPasswd above,
     * so setting one pair leaves the other unchanged.
     */
    public String getBasicAuth_Username() 
    {
        return builderInputs.getString(BuilderStaticValues.BasicAuth_Username, null);
    }

    public void setBasicAuth_Username(String value) 
    {
        setStringInput(BuilderStaticValues.BasicAuth_Username, value);
    }

    
    public String getBasicAuth_Password() 
    {
        return builderInputs.getString(BuilderStaticValues.BasicAuth_Password, null);
    }

    public void setBasicAuth_Password(String value) 
    {
        setStringInput(BuilderStaticValues.BasicAuth_Password, value);
    }

    
    public String getOverrideURL() 
    {
        return builderInputs.getString(BuilderStaticValues.OverrideURL, null);
    }

    public void setOverrideURL(String value) 
    {
        setStringInput(BuilderStaticValues.OverrideURL, value);
    }

    
    public String getOverrideHost() 
    {
        return builderInputs.getString(BuilderStaticValues.OverrideHost, null);
    }

    public void setOverrideHost(String value) 
    {
        setStringInput(BuilderStaticValues.OverrideHost, value);
    }

    
    /**
     * The port is held as a String like the host, so a value set as "8080" comes back as the text
     * "8080".
     */
    public String getOverridePort() 
    {
        return builderInputs.getString(BuilderStaticValues.OverridePort, null);
    }

    public void setOverridePort(String value) 
    {
        setStringInput(BuilderStaticValues.OverridePort, value);
    }

    
    /**
     * Read through getBoolean with false as the fallback argument.
     */
    public boolean getContinueOnError() 
    {
        return builderInputs.getBoolean(BuilderStaticValues.ContinueOnError, false);
    }

    public void setContinueOnError(boolean value) 
    {
        setBooleanInput(BuilderStaticValues.ContinueOnError, value);
    }

    
    public boolean getDesignTimeOnly() 
    {
        return builderInputs.getBoolean(BuilderStaticValues.DesignTimeOnly, false);
    }

    public void setDesignTimeOnly(boolean value) 
    {
        setBooleanInput(BuilderStaticValues.DesignTimeOnly, value);
    }

    
    public boolean getExamineWSDL_createInputVariables() 
    {
        return builderInputs.getBoolean(BuilderStaticValues.ExamineWSDL_createInputVariables, false);
    }

    public void setExamineWSDL_createInputVariables(boolean value) 
    {
        setBooleanInput(BuilderStaticValues.ExamineWSDL_createInputVariables, value);
    }

    /**
     * Hands the builder definition id to BaseBuilderAPI together with the parent call and
     * generation context. It then registers an empty array of required input names, so this
     * wrapper marks no input as mandatory.
     */
    public ProfiledServiceCall(BuilderCall parent, GenContext gc)
    {
        super(parent, gc, BuilderStaticValues.BuilderDefId);
        setRequiredInputNames(new String[] {   });
    } 

}
