/*
 * Generates hidden web-app methods for one messaging session handled by a helper object. The
 * builder's Name is appended to a list stored as a web-app property, shared by every session
 * builder call on the same app. A linked variable is created through a generated _createHelper
 * method that passes connection, destination and delivery settings to JMSSessionHelper. Three more
 * methods return the JNDI URL, principal and credentials, or null when these are empty. Credential
 * and password inputs with the obscured prefix are decoded before use.
 */
package com.valvatia.builders.webapp;

import com.valvatia.BSConfig;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.Vector;

public class JMSSessionBuilder implements WebAppBuilder
{
    /**
     * Web-app property key holding the Vector of session builder names.
     */
    public static final String JMS_SESSION_BUILDER_NAMES = "JMSSessionBuilderNames";

    public void doBuilderCall(GenContext gc, WebApp app, BuilderCall bc, BuilderInputs inputs)
    {
        String builderName = inputs.getString("Name", null);

        String connectionFactoryClass = inputs.getString("ConnectionFactory", null);
        // When no ConnectionFactory is given, a message is printed and a fixed factory class name
        // is used.
        if (connectionFactoryClass == null)
        {
             System.out.println (Messages.getString("JMSSessionBuilder.JMS_Connection_Factory_not_specified_-_defaulting_to_appserver_specific_factory_4")); //$NON-NLS-1$
            connectionFactoryClass = "weblogic.jms.ConnectionFactory";
        }

        // The first call creates the Vector and stores it, and later calls append to that same
        // Vector; duplicate names are not filtered out.
        Vector builderNames = (Vector) app.getProperty (JMS_SESSION_BUILDER_NAMES);
        if (builderNames == null)
        {
            builderNames = new Vector();
            builderNames.addElement (builderName);
            app.putProperty (JMS_SESSION_BUILDER_NAMES, builderNames);
        }
        else
            builderNames.addElement (builderName);

        String destType = inputs.getString("DestinationType", "Queue");
        String contextFactory = inputs.getString("ContextFactory", null);

        String jndiURL = inputs.getString("JNDIURL", null);
        String jndiPrincipal = inputs.getString("JNDIPrincipal", null);
        String jndiCredentials = inputs.getString("JNDICredentials", null);
        // Values starting with "{obs}" have OBSCURED_VALUE_PREFIX_LEN characters removed and are
        // passed through BSConfig.unObscureValue.
        if (jndiCredentials != null && jndiCredentials.startsWith ("{obs}"))
            jndiCredentials = BSConfig.unObscureValue (jndiCredentials.substring (BSConfig.OBSCURED_VALUE_PREFIX_LEN));

        String destName = inputs.getString("DestinationName", null);
        String connectionUsername = inputs.getString("ConnectionUsername", null);
        String connectionPassword = inputs.getString("ConnectionPassword", null);
        // Same decoding rule as for the JNDI credentials.
        if (connectionPassword != null && connectionPassword.startsWith ("{obs}"))
            connectionPassword = BSConfig.unObscureValue (connectionPassword.substring (BSConfig.OBSCURED_VALUE_PREFIX_LEN));

        // Add the linked helper variable that represents this session.

        Variable instanceVar = app.addLinkedObjectVariable (builderName, "com.valvatia.builders.webapp.methods.JMSSessionHelper");

        // Constructor arguments run in this order: a quoted name, factory, destination, context
        // factory, delivery mode, priority, expiration, username, password, then a quoted
        // destination type. Only the name and destination type are literals; the rest are indirect
        // references.
        String constructorName = builderName + "_createHelper";
        Method constructorMethod = app.addMethod (constructorName);
        String methodText = "{\n    JMSSessionHelper helper = new JMSSessionHelper(";

        String deliveryMode = inputs.getString("DeliveryMode", "Persistent");
        String msgPriority = inputs.getString("MessagePriority", "4");
        String msgExpiration = inputs.getString("MessageExpiration", "0");

        methodText += "\"" + builderName + "\"";
        methodText += ", ";
        methodText += app.generateIndirectReference (connectionFactoryClass, "String");
        methodText += ", ";
        methodText += app.generateIndirectReference (destName, "String");
        methodText += ", ";
        methodText += app.generateIndirectReference (contextFactory, "String");
        methodText += ", ";
        methodText += app.generateIndirectReference (deliveryMode, "String");
        methodText += ", ";
        methodText += app.generateIndirectReference (msgPriority, "String");
        methodText += ", ";
        methodText += app.generateIndirectReference (msgExpiration, "String");
        methodText += ", ";
        methodText += app.generateIndirectReference (connectionUsername, "String");
        methodText += ", ";
        methodText += app.generateIndirectReference (connectionPassword, "String");
        // destType is written as a string literal, defaulting to "Queue".
        methodText += ", \"" + destType + "\");\n";
        methodText += "    return helper;\n}";

        constructorMethod.setReturnType ("Object");
        constructorMethod.setBody (methodText);
        constructorMethod.addImport ("com.valvatia.builders.webapp.methods.JMSSessionHelper");
        constructorMethod.setHidden (true);
        instanceVar.setInstantiateMethod (constructorName);

        String jndiURLMethodName = builderName + "_getJNDIURL";
        Method jndiURLMethod = app.addMethod (jndiURLMethodName);
        jndiURLMethod.setReturnType ("String");
        methodText = "{\n    return ";
        // A null or empty URL makes the generated method return the literal null instead of an
        // indirect reference.
        if (jndiURL != null && jndiURL.length () > 0)
            methodText += app.generateIndirectReference (jndiURL, "String");
        else
            methodText += "null";
        methodText += ";\n}\n";
        jndiURLMethod.setBody (methodText);
        jndiURLMethod.setHidden (true);

       // Same null-or-empty rule as the URL getter, applied to the principal.
       String jndiPrincipalMethodName = builderName + "_getJNDIPrincipal";
        Method jndiPrincipalMethod = app.addMethod (jndiPrincipalMethodName);
        jndiPrincipalMethod.setReturnType ("String");
        methodText = "{\n    return ";
        if (jndiPrincipal != null && jndiPrincipal.length () > 0)
            methodText += app.generateIndirectReference (jndiPrincipal, "String");
        else
            methodText += "null";
        methodText += ";\n}\n";
        jndiPrincipalMethod.setBody (methodText);
        jndiPrincipalMethod.setHidden (true);

       // Same rule for the credentials, which here hold the decoded value when the input was
       // obscured.
       String jndiCredentialsMethodName = builderName + "_getJNDICredentials";
        Method jndiCredentialsMethod = app.addMethod (jndiCredentialsMethodName);
        jndiCredentialsMethod.setReturnType ("String");
        methodText = "{\n    return ";
        if (jndiCredentials != null && jndiCredentials.length () > 0)
            methodText += app.generateIndirectReference (jndiCredentials, "String");
        else
            methodText += "null";
        methodText += ";\n}\n";
        jndiCredentialsMethod.setBody (methodText);
        jndiCredentialsMethod.setHidden (true);
    }
}
