/*
 * Generates hidden web-app methods that describe one message for a helper object. A linked
 * variable named after the builder is created through a generated _createHelper method, which
 * binds a JMSMessageHelper to the session builder's name. Further methods return the message
 * source, and each MessageProperties child gets a numbered _getParameterN method. A
 * _getParameterCount method and String accessors for type, delivery mode, priority, expiration,
 * type header, correlation ID and reply-to follow. Every generated name is prefixed with Name, so
 * two calls with the same Name would ask the app for the same method names.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Iterator;
import java.util.List;

public class JMSMessageBuilder implements WebAppBuilder {
    public void doBuilderCall(GenContext gc, WebApp app, BuilderCall call, BuilderInputs inputs) {
        String builderName  = inputs.getString ("Name", null);
        String jmsSessionBuilderName  = inputs.getString ("JMSSessionBuilder", null);

        String msgType = inputs.getString ("MessageType", null);
        String msgSource = inputs.getString ("MessageSource", null);
        // Delivery mode, priority and expiration default to "Persistent", "4" and "0" when the
        // inputs are absent.
        String deliveryMode = inputs.getString ("DeliveryMode", "Persistent");
        String msgPriority = inputs.getString ("MessagePriority", "4");
        String msgExpiration = inputs.getString ("MessageExpiration", "0");

        String jmsType = inputs.getString ("JMSType", null);
        String jmsCorrelationID = inputs.getString ("JMSCorrelationID", null);
        String jmsReplyTo = inputs.getString ("JMSReplyTo", null);

        // Add the linked helper variable that represents this message.

        Variable instanceVar = app.addLinkedObjectVariable (builderName, "com.valvatia.builders.webapp.methods.JMSMessageHelper");

        // For Name "msg", this creates "msg_createHelper", whose body returns new
        // JMSMessageHelper("msg", <session reference>).
        String constructorName = builderName + "_createHelper";
        Method constructorMethod = app.addMethod (constructorName);
        String methodText = "{\n    JMSMessageHelper helper = new JMSMessageHelper(\"";
        methodText += builderName;
        methodText += "\", ";
        methodText += app.generateIndirectReference (jmsSessionBuilderName, "String");
        methodText +=  ");\n    return helper;\n}\n";
        constructorMethod.setReturnType ("Object");
        constructorMethod.setBody (methodText);
        constructorMethod.addImport ("com.valvatia.builders.webapp.methods.JMSMessageHelper");
        constructorMethod.setHidden (true);
        // Links the variable to the generated constructor so the helper is built through that
        // method.
        instanceVar.setInstantiateMethod (constructorName);

        String getMsgSourceMethodName = builderName + "_getMessageSource";
        Method getMsgSourceMethod = app.addMethod (getMsgSourceMethodName);
        getMsgSourceMethod.setReturnType ("Object");
        methodText = "{\n    return ";
        // A "Text" message reads its source as a String reference; any other type reads it as
        // Object.
        if (msgType.equals ("Text"))
            methodText += app.generateIndirectReference (msgSource, "String");
        else
            methodText += app.generateIndirectReference (msgSource, "Object");
        methodText += ";\n}\n";
        getMsgSourceMethod.setBody (methodText);
        getMsgSourceMethod.setHidden (true);

        IXml msgProps = inputs.getXml("MessageProperties", null);

        // The count stays 0 when no MessageProperties are given, and the count method is still
        // generated so it returns 0.
        int msgPropCount = 0;
        if (msgProps != null)
            msgPropCount = generateParameterMethods (builderName, app, msgProps);

        generateParamCountMethod (builderName, app, msgPropCount);
        generateAccessor (builderName, app, "MessageType", msgType);
        generateAccessor (builderName, app, "DeliveryMode", deliveryMode);
        generateAccessor (builderName, app, "MessagePriority", msgPriority);
        generateAccessor (builderName, app, "MessageExpiration", msgExpiration);
        generateAccessor (builderName, app, "JMSType", jmsType);
        generateAccessor (builderName, app, "JMSCorrelationID", jmsCorrelationID);
        generateAccessor (builderName, app, "JMSReplyTo", jmsReplyTo);
    }

    /**
     * Adds a hidden method named <builder>_get<name>. A non-null value that is blank after
     * trimming becomes the literal "", and any other value goes through generateIndirectReference
     * as a String.
     */
    private void generateAccessor (String builderName, WebApp app, String name, String value)
    {
        String methodName = StringUtil.strcat (builderName, "_get", name);
        Method method = app.addMethod (methodName);
        method.setReturnType ("String");

        String input = null;
        if (value != null && value.trim ().length () == 0)
            input = "\"\"";
        else
            input = app.generateIndirectReference (value, "String");
        String methodBody = "{\n    return " + input + ";\n}\n";
        method.setBody (methodBody);
        method.setHidden (true);
    }

    /**
     * Parameters are numbered from 1 in child order, so with three children this makes
     * _getParameter1 to _getParameter3 and returns 3.
     */
    private int generateParameterMethods (String builderName, WebApp app, IXml msgProps)
    {
        int count = 0;
        List children = msgProps.getChildren();

        for (Iterator iter = children.iterator(); iter.hasNext();) {
            IXml param = (IXml) iter.next();
            String name = param.getText ("Name");
            String type = param.getText ("Type");
            String indirect = param.getText ("Value");
            count++;
            generateParamMethod (builderName, app, count, name, type, indirect);
        }

        return count;
    }

    /**
     * The generated pair uses the property name and a value of type + ":" + the resolved value;
     * type "int" with a value resolving to "5" gives "int:5".
     */
    private void generateParamMethod (String builderName, WebApp app, int count,
                                      String propName, String propType, String indirect)
    {
        String methodName = builderName + "_getParameter" + count;
        Method method = app.addMethod (methodName);
        String methodBody  = "{\n    SimpleNameValuePair nvp = new SimpleNameValuePair(\"";
        methodBody += propName + "\", \"";
        methodBody += propType + "\" + \":\" + ";
        methodBody += app.generateIndirectReference (indirect, "String");
        methodBody += ");";
        methodBody += "\n    return nvp;\n}\n";
        method.setReturnType ("Object");
        method.setBody (methodBody);
        method.addImport ("com.valvatia.util.SimpleNameValuePair");
        method.setHidden (true);
    }

    /**
     * The count is returned boxed as an Integer because the method's declared return type is
     * Object.
     */
    private void generateParamCountMethod (String builderName, WebApp app, int count)
    {
        String methodName = builderName + "_getParameterCount";
        Method method = app.addMethod (methodName);
        String methodBody  = "{\n    return new Integer(" + count + ");\n}\n";
        method.setReturnType ("Object");
        method.setBody (methodBody);
        method.setHidden (true);
    }
}
