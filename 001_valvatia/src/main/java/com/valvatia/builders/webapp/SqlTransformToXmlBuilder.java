/*
 * Generates into the WebApp the hidden methods and variables that build and configure a helper,
 * which turns SQL results into XML, for one builder call. doBuilderCall reads the inputs, turns
 * blank ones into null and fills in defaults. It reports clashing variable names as errors, but
 * those errors do not stop generation; only an invalid Name does. It then adds a create method
 * that builds the helper, a linked object variable that uses the create method, and a refresh
 * method that passes each setting to the helper. Finally it declares missing output variables and
 * the execution event, and exports the resolved settings for the communication builder.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.SqlBuilderComm;
import com.valvatia.builders.webapp.methods.SqlUtilities;
import com.valvatia.builderutilities.EnvironmentContext;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class SqlTransformToXmlBuilder implements WebAppBuilder
{
   /**
    * Class names written into the generated source as imports and types: the complete helper is
    * used for full documents, the paged helper for any other TransformResult.
    */
   public static final String completeHelperClass = "com.valvatia.builders.webapp.methods.SqlTransformToXmlHelper";
   public static final String pagedHelperClass = "com.valvatia.builders.webapp.methods.SqlTransformToPagedXmlHelper";
   public static final String helperInterfaceClass = "com.valvatia.builders.webapp.methods.SqlTransform";
   public static final String cachableHelperInterfaceClass = "com.valvatia.builders.webapp.methods.SqlTransformForCaching";
   /**
    * The event declared when execution events are requested; eventFireMethod is checked so that
    * the declaration is made at most once per WebApp.
    */
   public static final String eventName = "SqlTransformToXmlEvent";
   public static final String eventFireMethod = "fireTargetedSqlTransformToXmlEvent";
   public static final String executionEventSubtypeName = "Execute";

   // get the default namespace for the schema
   protected String getDefaultSchemaNameSpace(String modelName, String builderName)
   {
      StringBuffer buff = new StringBuffer();
      buff.append("http://");
      buff.append(EnvironmentContext.getServerHostName());
      if (!EnvironmentContext.getServerPort().equals("80"))
         buff.append(":").append(EnvironmentContext.getServerPort());
      buff.append("/");
      buff.append(EnvironmentContext.getServerAppContext());
      buff.append("/");
      buff.append(EnvironmentContext.getServerServletPath());
      buff.append("/").append(modelName);
      buff.append("/").append(builderName);
      return buff.toString();
   }

   // convert a blank string to null
   protected String suppressBlankString(String input)
   {
      // Whitespace-only input also becomes null, so a blank input takes the defaults below just
      // like a missing one.
      if (input == null || input.trim().length() == 0)
         return null;
      return input;
   }


   // generate the helper methods and variables for the transform
   public void doBuilderCall(GenContext context, WebApp webApp, BuilderCall builder, BuilderInputs inputs)
   {
      String name                  = suppressBlankString(inputs.getString("Name",                  null));
      // A blank name is null here and so fails this check; this is the only validation that stops
      // generation.
      if (!SqlUtilities.isValidJavaIdentifier(name))
      {
         builder.addMessage(BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("SqlTransformToXmlBuilder.The_builder_name___16"), name));
         return;
      }
      String targetXml             = suppressBlankString(inputs.getString("XmlVariableName",       null));
      String transformResult       = suppressBlankString(inputs.getString("TransformResult",       null));
      String verboseXml            = suppressBlankString(inputs.getString("CreateVerboseXml",      "false"));
      String topElem               = suppressBlankString(inputs.getString("TopElementName",        null));
      String rowElem               = suppressBlankString(inputs.getString("RowElementName",        null));
      String useColLabels          = suppressBlankString(inputs.getString("UseColumnLabels",      "false"));
      String generateSchema        = suppressBlankString(inputs.getString("GenerateSchema",       "false"));
      String schemaVariableName    = suppressBlankString(inputs.getString("SchemaVariableName",     null));
      String schemaTargetNameSpace = suppressBlankString(inputs.getString("SchemaTargetNameSpace",  null));
      String generateMetaData      = suppressBlankString(inputs.getString("GenerateMetaData",     "false"));
      String metaDataVariableName  = suppressBlankString(inputs.getString("MetaDataVariableName",   null));
      String logSqlWarnings        = suppressBlankString(inputs.getString("LogSqlWarnings",       "false"));
      String logServerStats        = suppressBlankString(inputs.getString("LogServerStats",       "false"));
      String fireExecEvents        = suppressBlankString(inputs.getString("FireExecutionEvents",  "false"));

      // do some defaulting to optional values
      if (targetXml == null)
         targetXml = new StringBuffer().append(name).append("Xml").toString();
      if (transformResult == null)
         transformResult = "CompleteXmlDocument";
      if (topElem == null)
         topElem = "RowSet";
      if (rowElem == null)
         rowElem = "Row";
      // The clash is reported as an error, but generation still continues.
      if (topElem.equals(rowElem))
         builder.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SqlTransformToXmlBuilder.TopElementNameMatchesRowElementName"));
      if (schemaVariableName == null)
         schemaVariableName = new StringBuffer().append(name).append("Schema").toString();
      if (schemaTargetNameSpace == null)
      {
         // At design time the namespace is built from the server URL; otherwise it is a urn such
         // as "urn:m/Orders@hostname".
         if (context.isDesignTime())
            schemaTargetNameSpace = getDefaultSchemaNameSpace(webApp.getModelName(), name);
         else
         {
            try
            {
               StringBuffer namespace = new StringBuffer();
               namespace.append("urn:");
               namespace.append(webApp.getModelName()).append("/").append(name);
               namespace.append("@").append(InetAddress.getLocalHost().getHostName());
               schemaTargetNameSpace = namespace.toString();
            }
            catch (UnknownHostException x)
            {
               // If the local host name cannot be resolved, the urn is built without the "@host"
               // part.
               schemaTargetNameSpace = new StringBuffer().append("urn:").append(webApp.getModelName()).append("/").append(name).toString();
            }
         }
      }
      if (metaDataVariableName == null)
         metaDataVariableName = new StringBuffer().append(name).append("MetaData").toString();

      // validate some of the combinations
      if (targetXml.equals(name))
         builder.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SqlTransformToXmlBuilder.The___XML_Variable_Name___input_cannot_have_the_same_value_as_the___Name___input_50"));
      if (targetXml.equals(schemaVariableName))
         builder.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SqlTransformToXmlBuilder.The___XML_Variable_Name___input_cannot_have_the_same_value_as_the___Schema_Variable_Name___input_51"));
      if (targetXml.equals(metaDataVariableName))
         builder.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SqlTransformToXmlBuilder.The___XML_Variable_Name___input_cannot_have_the_same_value_as_the___MetaData_Variable_Name___input_52"));
      if (schemaVariableName.equals(name))
         builder.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SqlTransformToXmlBuilder.The___Schema_Variable_Name___input_cannot_have_the_same_value_as_the___Name___input_53"));
      if (schemaVariableName.equals(metaDataVariableName))
         builder.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SqlTransformToXmlBuilder.The___Schema_Variable_Name___input_cannot_have_the_same_value_as_the___MetaData_Variable_Name___input_54"));
      if (metaDataVariableName.equals(name))
         builder.addMessage(BuilderCall.SEVERITY_ERROR, Messages.getString("SqlTransformToXmlBuilder.The___MetaData_Variable_Name___input_cannot_have_the_same_value_as_the___Name___input_55"));

      // The match ignores case, and any other value, such as a paged result, selects the paged
      // helper.
      boolean completeTransform = transformResult.equalsIgnoreCase("CompleteXmlDocument");

      //
      // Now generate the code
      //

      // first generate the helper-allocation method
      String helperClass = completeTransform ? completeHelperClass : pagedHelperClass;
      // The generated create method passes the refresh method name to the helper, so these two
      // names must stay derived the same way.
      String createMethod = new StringBuffer().append(name).append("_createHelper").toString();
      String refreshMethod = new StringBuffer().append(name).append("_refreshHelper").toString();
      Method method = webApp.addMethod(createMethod);
      method.addImport(helperInterfaceClass);
      method.addImport(helperClass);
      method.setReturnType("Object");
      // The body is Java source text: the helper is given its name and refresh method before
      // initialize is called with webAppAccess.
      StringBuffer body = new StringBuffer("{\n");
      body.append("  ").append(helperClass).append(" helper = new ").append(helperClass).append("();\n");
      body.append("  helper.setName( \"").append(name).append("\" );\n");
      body.append("  helper.setRefreshMethodName( \"").append(refreshMethod).append("\" );\n");
      body.append("  helper.initialize( webAppAccess );\n");
      body.append("  return helper;\n}");
      method.setBody(body.toString());
      method.setHidden(true);

      // now generate the linked reference to the helper driver
      Variable var = webApp.addLinkedObjectVariable(name, completeTransform ? cachableHelperInterfaceClass : helperInterfaceClass);
      var.setInstantiateMethod(createMethod);
      var.setPersistFlag(1);

      // now generate the method that initializes the helper
      method = webApp.addMethod(refreshMethod);
      method.addImport(helperInterfaceClass);
      method.addImport(completeTransform ? completeHelperClass : pagedHelperClass);
      method.setReturnType("void");
      // The parameter uses the concrete helper class chosen above, matching the object that the
      // create method returns.
      method.addArgument("helper", helperClass);
      body = new StringBuffer("{\n");
      // Each setting goes through generateIndirectReference with its type, so a value may be a
      // literal or one of the "${" references that the declaration checks below skip.
      body.append("  ").append("helper.setXmlVariableName( ").append(webApp.generateIndirectReference(targetXml, "String")).append(" );\n");
      body.append("  ").append("helper.setCreateVerboseXml( ").append(webApp.generateIndirectReference(verboseXml, "Boolean")).append(" );\n");
      body.append("  ").append("helper.setTopElementName( ").append(webApp.generateIndirectReference(topElem, "String")).append(" );\n");
      body.append("  ").append("helper.setRowElementName( ").append(webApp.generateIndirectReference(rowElem, "String")).append(" );\n");
      body.append("  ").append("helper.setUseColumnLabels( ").append(webApp.generateIndirectReference(useColLabels, "Boolean")).append(" );\n");
      body.append("  ").append("helper.setGenerateSchema( ").append(webApp.generateIndirectReference(generateSchema, "Boolean")).append(" );\n");
      body.append("  ").append("helper.setSchemaVariableName( ").append(webApp.generateIndirectReference(schemaVariableName, "String")).append(" );\n");
      body.append("  ").append("helper.setSchemaTargetNameSpace( ").append(webApp.generateIndirectReference(schemaTargetNameSpace, "String")).append(" );\n");
      body.append("  ").append("helper.setGenerateMetaData( ").append(webApp.generateIndirectReference(generateMetaData, "Boolean")).append(" );\n");
      body.append("  ").append("helper.setMetaDataVariableName( ").append(webApp.generateIndirectReference(metaDataVariableName, "String")).append(" );\n");
      body.append("  ").append("helper.setLogSqlWarnings( ").append(webApp.generateIndirectReference(logSqlWarnings, "Boolean")).append(" );\n");
      body.append("  ").append("helper.setLogServerStats( ").append(webApp.generateIndirectReference(logServerStats, "Boolean")).append(" );\n");
      body.append("  ").append("helper.setFireExecutionEvents( ").append(webApp.generateIndirectReference(fireExecEvents, "Boolean")).append(" );\n");
      body.append("}");
      method.setBody(body.toString());
      method.setHidden(true);

      // now make sure the output variables are declared (only if they're not using indirection - we can't know how they are declared)
      if (completeTransform)
      {
         // A complete transform stores its result in an XMLData variable; a paged transform stores
         // it in a linked DataRetriever object variable instead.
         if (!targetXml.startsWith("${") && webApp.getVariable(targetXml) == null)
            webApp.addVariable(targetXml, "XMLData");
      }
      else
      {
         if (!targetXml.startsWith("${") && webApp.getVariable(targetXml) == null)
         {
            var = webApp.addLinkedObjectVariable(targetXml, "com.valvatia.builders.webapp.methods.DataRetriever");
            var.setPersistFlag(1);
         }
      }
      // Boolean.valueOf is true only for "true" in any case, so for example "yes" declares no
      // schema variable.
      if (Boolean.valueOf(generateSchema).booleanValue() && !schemaVariableName.startsWith("${") && webApp.getVariable(schemaVariableName) == null)
         webApp.addVariable(schemaVariableName, "XMLData");
      if (Boolean.valueOf(generateMetaData).booleanValue() && !metaDataVariableName.startsWith("${") && webApp.getVariable(metaDataVariableName) == null)
         webApp.addVariable(metaDataVariableName, "XMLData");

      // if the event declaration isn't present, declare it now
      boolean eventAbsent = webApp.getMethod(eventFireMethod) == null;
      // This reads the input as a boolean directly rather than using fireExecEvents, and it skips
      // the declaration when the fire method already exists.
      if (eventAbsent && inputs.getBoolean("FireExecutionEvents", false))
      {
         // build the arguments XML
         IXml xml = XmlUtil.create("Arguments");
         IXml arg;
         arg = xml.addChildElement("Argument");
         arg.addChildWithText("Name", "builderName");
         arg.addChildWithText("Type", "String");
         arg = xml.addChildElement("Argument");
         arg.addChildWithText("Name", "eventSubtype");
         arg.addChildWithText("Type", "String");
         arg = xml.addChildElement("Argument");
         arg.addChildWithText("Name", "resultSet");
         arg.addChildWithText("Type", "Object");

         // declare the event
         EventDeclaration declBuilder = new EventDeclaration(builder, context);
         declBuilder.setName(eventName);
         declBuilder.setEventName(eventName);
         declBuilder.setArguments(xml);
         declBuilder.invokeBuilder();
      }


      // and finally, provide necessary data for the Communication Builder
      IXml myInfo = SqlBuilderComm.export(webApp, name, inputs);
      SqlBuilderComm.export(myInfo, "XmlVariableName", targetXml);
      SqlBuilderComm.export(myInfo, "TransformResult", transformResult);
      SqlBuilderComm.export(myInfo, "SchemaVariableName", schemaVariableName);
      SqlBuilderComm.export(myInfo, "MetaDataVariableName", metaDataVariableName);
      SqlBuilderComm.export(myInfo, "CreateVerboseXml", verboseXml);
      SqlBuilderComm.export(myInfo, "TopElementName", topElem);
      SqlBuilderComm.export(myInfo, "RowElementName", rowElem);
      SqlBuilderComm.export(myInfo, "UseColumnLabels", useColLabels);
      SqlBuilderComm.export(myInfo, "SchemaTargetNameSpace", schemaTargetNameSpace);
   }
}
