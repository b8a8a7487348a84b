/*
 * Builds a WSDLINFO XML document that describes a WSDL's services, its SOAP bindings, one chosen
 * operation with its arguments and reply, and its schemas. The WSDL comes either from a URL with
 * optional basic auth or from a WSDL generated for a model file. Each entry point resets the
 * shared fields _wsdlInfo (the container) and _wsdlUtil (the parser), then calls extractInfo.
 * extractInfo fills the container in order through getOperationInfo, getBindingOperationInfo,
 * getArgInfo and getReplyInfo. Concurrent calls on one instance would overwrite each other's
 * state, and any exception reaches the caller wrapped in WrappedException.
 */
package com.valvatia.util.wsdl;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.factory.model.implementation.FileModelManager;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.WrappedException;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.engine.WebAppUtils;
import com.valvatia.xml.wsdl.WebAppWSDL;

import java.net.URL;
import java.util.Iterator;

public class WSDLInfo {
    private IXml _wsdlInfo = null;
    private WSDLUtil _wsdlUtil = null;

    public WSDLInfo() {}


    /**
     * Returns the filled container; a malformed URL or any parsing failure is rethrown as
     * WrappedException.
     */
    public IXml getInfoFromURL(String url, String basicAuthUser, String basicAuthPasswd, String desiredOperation) {
        try
        {
            // Create XML container
            _wsdlInfo = XmlUtil.create("WSDLINFO");

            _wsdlUtil = new WSDLUtil(new URL(url), basicAuthUser, basicAuthPasswd);
            extractInfo(desiredOperation);
            return _wsdlInfo;
        }
        catch(Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * relModelName is an output parameter: it is cleared and set to the derived model name only
     * after extraction succeeds.
     */
    public IXml getInfoForModel(String filepath, String desiredOperation, StringBuffer relModelName) {
        try
        {
            // When "WEB-INF" is present, 15 characters from its start are skipped, e.g.
            // "app/WEB-INF/models/foo/bar.model" gives "foo/bar.model", and the ".model" extension
            // is then trimmed by FileModelManager.EXT_LENGTH characters.
            int i = filepath.indexOf("WEB-INF");
            String modelname = null;
            if (i != -1) {
                // Returning null here keeps substring from throwing when the path ends within
                // those 15 characters.
                if ((i + 15) > filepath.length())
                    return null;
                modelname = filepath.substring(i+15);
            }
            else {
                modelname = filepath;
            }
            if (modelname.endsWith(".model"))
                modelname = modelname.substring(0, modelname.length()-FileModelManager.EXT_LENGTH);

            // Need to get WSDL content here.
            WebApp wapp = WebAppUtils.getWebApp(modelname, null);
            // The WSDL is generated from the model's web app with a fixed base URL and empty
            // trailing arguments.
            IXml data = WebAppWSDL.getWsdl(wapp, modelname, "http://localhost/webengine", "", "");

            // Create XML container
            _wsdlInfo = XmlUtil.create("WSDLINFO");

            // The generated WSDL is reparsed from its string form.
            _wsdlUtil = new WSDLUtil(data.toString());
            extractInfo(desiredOperation);
            relModelName.setLength(0);
            relModelName.append(modelname);
            return _wsdlInfo;
        }
        catch(Exception e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Steps run in a fixed order: service summary, SOAP bindings, selected operation, operation
     * details, then schemas and schema namespace.
     */
    private void extractInfo(String desiredOp) {
        IXml svcs = _wsdlUtil.getServices();

        Iterator iter = svcs.getChildren().iterator();
        String svc, doc;
        String serviceDoc = "";
        // Joins "name - doc" for each service, newline-separated with no trailing newline;
        // services A (doc "x") and B (no doc) give "A - x\nB".
        while (iter.hasNext()) {
            IXml child = (IXml)iter.next();
            svc = child.getText("service/name");
            doc = child.getText("service/doc");
            serviceDoc = serviceDoc + svc;
            if (doc != null)
                serviceDoc = serviceDoc + " - " + doc;
            if (iter.hasNext())
                serviceDoc = serviceDoc + "\n";
        }
        _wsdlInfo.addChildWithText("ExamineWSDL_ServiceDoc",serviceDoc);

        IXml bindingsXml = _wsdlUtil.getBindings();
        iter = bindingsXml.getChildren().iterator();
        int count = 1;
        IXml bindings = XmlUtil.create("ExamineWSDL_Bindings");
        IXml firstOp = null;
        IXml op2use = null;

        // Only bindings whose trimmed style starts with "SOAP" are kept; count makes firstOp the
        // first kept binding, not the first listed.
        while (iter.hasNext()) {
            IXml child = (IXml)iter.next();
            String bopName = child.getText("operation/opname");
            String style = child.getText("operation/style");
            // only SOAP bindings are kept
            if (! style.trim().startsWith("SOAP"))
                continue;

            bindings.addChildElement(child);
            if ((desiredOp != null) && desiredOp.equals(bopName))
                op2use = child;
            if (count == 1)
                firstOp = child;
            count++;
        }
        _wsdlInfo.addChildElement(bindings);
        // A requested operation that is not among the SOAP bindings aborts with a message that
        // includes all bindings; with no request, the first SOAP binding is used.
        if (desiredOp != null) {
            if (op2use == null) {
                String msg = StringUtil.printf(Messages.getString("WSDLInfo.14"), desiredOp, bindingsXml.toString());//$NON-NLS-1$
                throw new RuntimeException(msg);
            }
        }
        else {
            op2use = firstOp;
        }
        _wsdlInfo.addChildWithText("ExamineWSDL_BindingsSelected",op2use.getText("operation/opname"));

        getOperationInfo(op2use);

        // Schema errors are logged rather than thrown, so the rest of the info is still returned;
        // with no schemas an empty element is added so the element always exists.
        try {
            IXml schemas = _wsdlUtil.getSchemas();
            if (schemas != null) {
                schemas.setName("hidden_ExamineWSDL_Schema");
                _wsdlInfo.addChildElement(schemas);
            }
            else {
                _wsdlInfo.addChildWithText("hidden_ExamineWSDL_Schema", "");
            }
        }
        catch (Exception e) {
            LogEvent.writeLogEntry(Severity.ERROR, Component.ALL,
                Messages.getString("WSDLInfo.18") + e.getMessage());//$NON-NLS-1$
        }
        // The namespace element is added only when one is found.
        String ns = _wsdlUtil.getSchemaNamespace();
        if (ns != null) {
            _wsdlInfo.addChildWithText("hidden_ExamineWSDL_SchemaNamespace", ns);
        }
    }

    private void getOperationInfo(IXml operation) {
        String bindingName = operation.getText("operation/binding");
        String bindingNS = operation.getText("operation/bindingNS");
        String bopName = operation.getText("operation/opname");

        getBindingOperationInfo(bindingName, bindingNS, bopName);
    }

    /**
     * Missing namespace or doc values become empty elements, so those elements are present for
     * every operation.
     */
    private void getBindingOperationInfo(String bindingName, String bindingNS, String bopName) {
        String URL = _wsdlUtil.getURL(bindingName);
        _wsdlInfo.addChildWithText("ExamineWSDL_URL",URL);

        String methodNamespace = _wsdlUtil.getMethodNamespaceURI(bindingName, bindingNS, bopName);
        if (methodNamespace == null) {
            _wsdlInfo.addChildWithText("ExamineWSDL_MethodNamespaceURI","");
        }
        else {
            _wsdlInfo.addChildWithText("ExamineWSDL_MethodNamespaceURI",methodNamespace);
        }

        String methodName = _wsdlUtil.getOperationName(bindingName, bindingNS, bopName);
        _wsdlInfo.addChildWithText("ExamineWSDL_MethodName",methodName);

        String methodDoc = _wsdlUtil.getOperationDoc(bindingName, bindingNS, bopName);
        if (methodDoc == null) {
            methodDoc = "";
        }
        _wsdlInfo.addChildWithText("ExamineWSDL_MethodDoc",methodDoc);

        String soapAction = _wsdlUtil.getSOAPAction(bindingName, bindingNS, bopName);
        // A SOAP action marks the operation as SOAP, and only then is its SOAP style recorded.
        if (soapAction != null) {
            _wsdlInfo.addChildWithText("ExamineWSDL_SOAPAction",soapAction);
            _wsdlInfo.addChildWithText("hidden_ExamineWSDL_isSOAP","true");
            // Identify SOAP style and encoding used in the request and reply
            String soapStyle = _wsdlUtil.getSOAPStyle(bindingName, bindingNS, bopName);
            _wsdlInfo.addChildWithText("ExamineWSDL_SOAPStyle", soapStyle);
        }
        else {
            _wsdlInfo.addChildWithText("ExamineWSDL_SOAPAction","");
            _wsdlInfo.addChildWithText("hidden_ExamineWSDL_isSOAP","false");
        }

        // Arguments are added before the reply, so inputs precede outputs in the container.
        IXml opInfo = _wsdlUtil.getOperationInfo(bindingName, bindingNS, bopName);

        getArgInfo(opInfo);
        getReplyInfo(opInfo);
    }

    /**
     * The reply count is 1 when outputs has a body with a name, else 0.
     */
    private void getReplyInfo(IXml xml) {
        IXml outputs = xml.findElement("outputs");
        _wsdlInfo.addChildElement(outputs);
        IXml body = outputs.findElement("body");
        String name = null;
        if (body != null) {
            name = body.getText("name");
        }
        int wsdlreplycount = (name==null) ? 0 : 1;
        _wsdlInfo.addChildWithText("hidden_WSDL_replycount",""+wsdlreplycount);
    }

    /**
     * The argument count is the number of direct children of the inputs element.
     */
    private void getArgInfo(IXml xml) {
        IXml inputs = xml.findElement("inputs");
        _wsdlInfo.addChildElement(inputs);
        int wsdlargcount = (inputs.getChildren()).size();
        _wsdlInfo.addChildWithText("hidden_WSDL_argcount",""+wsdlargcount);
    }

    /**
     * Demo that fetches a sample WSDL without credentials or a chosen operation, then prints the
     * result.
     */
    public static void main(String args[])
{
    WSDLInfo wi = new WSDLInfo();
    IXml x = wi.getInfoFromURL( "http://samples.example/wsi/webengine/wsi/aggregator/Action!getWSDL", null, null, null);
    System.out.println(x);
}
}
