/*
 * Generates code for a SQL statement builder that validates its inputs. It adds two hidden web app
 * methods, one creating the helper object and one refreshing it, whose Java bodies are assembled
 * as text in a StringBuffer. doBuilderCall first maps legacy input values through
 * autoUpgradeInputs, then reads and checks the inputs. Depending on AutoCreateInputs, it either
 * uses the entered input parameters or regenerates them from the count of ? placeholders, creating
 * matching variables in the web app. Each static generate*Calls method appends one group of helper
 * calls to the shared buffer and reports problems through the BuilderCall's messages. Finally the
 * builder's settings are exported through SqlBuilderComm.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.api.SchemaGenerator;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.SqlBuilderComm;
import com.valvatia.builders.webapp.methods.SqlUtilities;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SqlStatementBuilder implements WebAppBuilder
{
    /**
     * Class instantiated by the generated create method, and the declared argument type of the
     * generated refresh method.
     */
    public static final String helperClass = "com.valvatia.builders.webapp.methods.SqlStatementHelper";
    /**
     * Type of the linked object variable named after the builder, through which the created helper
     * is reached.
     */
    public static final String helperInterfaceClass = "com.valvatia.builders.webapp.methods.SqlStatement";
    /**
     * Name given to the event declaration, which is added only when FireCreateEvents is true.
     */
    public static final String eventName = "SqlStatementBuilderEvent";
    /**
     * A web app method with this name is taken as proof the event is already declared, so later
     * builder calls in the same web app declare no second event.
     */
    public static final String eventFireMethod = "fireTargetedSqlStatementBuilderEvent";
    public static final String createEventSubtypeName = "Create";

    /**
     * Maps every whitespace character to a single space and turns each double quote into
     * backslash-quote, so no quote in the text ends a quoted literal. A backslash and the
     * character after it are copied as a pair, and that character becomes a space if it is
     * whitespace. For example, SELECT<tab>"x" becomes SELECT \"x\". A backslash that is the last
     * character is copied alone. Null gives null.
     */
    protected static String convertWhitespace( final String sqlStatement )
   {
      if ( sqlStatement == null )
         return null;
      final StringBuffer  buffer = new StringBuffer();
      final int              numChars = sqlStatement.length();
      char  ch;
      for ( int  i = 0;  i < numChars;  i++ )
      {
         ch = sqlStatement.charAt( i );
         if ( Character.isWhitespace( ch ) )
            buffer.append( ' ' );
         else if ( ch == '\\'  &&  i+1 < numChars )
         {
            // Steps past the escaped character so it is not processed again. An existing \"
            // therefore stays \" instead of becoming \\\".
            i++;
            ch = sqlStatement.charAt( i );
            buffer.append( '\\' ).append( Character.isWhitespace(ch) ? ' ' : ch );
         }
         else if ( ch == '"' )
            buffer.append( "\\\"" );
         else
            buffer.append( ch );
      }
      return buffer.toString();
   }


    /**
     * Counts ? placeholders outside single-quoted literals with a three-state scan: 0 is unquoted
     * text, 1 is inside quotes, 2 is just after a quote that may close the literal. A doubled ''
     * inside a literal returns to state 1, so the literal continues. For example, a = ? AND b =
     * 'it''s ?' gives 1, because the second ? is seen in state 1. Null or empty input gives 0.
     */
    public static int countParameters( final String sqlStatement )
{
   int   state = 0;
   int   numParameters = 0;
   final int  numChars = sqlStatement == null ? 0 : sqlStatement.length();
   char  ch;
   for ( int  i = 0;  i < numChars;  i++ )
   {
      ch = sqlStatement.charAt( i );
      switch ( state )
      {
         case 0 :  // unquoted text
            if ( ch == '\'' )           // on to single-quote open
               state = 1;
            else if ( ch == '?' )       // found a parameter
            {
               state = 0;
               numParameters++;
            }
            else                        // remain in unquoted state
               state = 0;
            break;

         case 1 :  // single-quoted text
            if ( ch == '\'' )           // on to single-quote close
               state = 2;
            else                        // remain in single-quoted state
               state = 1;
            break;

         // A second quote right after a closing one means an escaped apostrophe, so the scan goes
         // back to quoted text. Any other character ends the literal.
         case 2 :  // closing single-quote of pair of quotes for literal quote
            if ( ch == '\'' )           // apostrophe; remain in quoted state
               state = 1;
            else                        // closing of single-quoted text
               state = 0;
            break;
      }
   }
   return numParameters;
}


   /**
    * Counts distinct non-blank Position texts across the input and output lists, so a position
    * used twice counts once. For example, inputs 1 and 2 with output 2 give 2. doBuilderCall
    * compares this with the ? count of the SQL text.
    */
   protected static int countParameters( final IXml inputParameters, final IXml outputParameters )
   {
      final HashSet  positionSet = new HashSet();
      if ( inputParameters != null )
      {
         final List  parameterList = inputParameters.getChildren();
         for ( Iterator  i = parameterList.iterator();  i.hasNext();  )
         {
            final IXml    parameter = (IXml) i.next();
            final String  positionStr = suppressBlankString( parameter.getText("Position") );
            if ( positionStr != null )
               positionSet.add( positionStr );
         }
      }
      if ( outputParameters != null )
      {
         final List  parameterList = outputParameters.getChildren();
         for ( Iterator  i = parameterList.iterator();  i.hasNext();  )
         {
            final IXml    parameter = (IXml) i.next();
            final String  positionStr = suppressBlankString( parameter.getText("Position") );
            if ( positionStr != null )
               positionSet.add( positionStr );
         }
      }
      return positionSet.size();
   }


    /**
     * Writes the helper.setSqlStatement call from the tokens that SqlUtilities.tokenizeSql returns
     * for the whitespace-converted SQL. Each token is passed through
     * webApp.generateIndirectReference typed as String. No tokens gives a null statement plus an
     * error message. One token is passed directly. Several tokens are joined at run time through a
     * generated StringBuffer, in token order.
     */
    protected static void generateStatementCalls( final StringBuffer sb, final String sqlStatement, final WebApp webApp, final BuilderCall bc )
   {
      final List  tokenList = SqlUtilities.tokenizeSql( convertWhitespace(sqlStatement) );
      if ( tokenList.size() == 0 )
      {
         sb.append( "  " ).append( "helper.setSqlStatement( null );\n" );
         bc.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlStatementBuilder.The___SQL_Statement___input_is_NULL_or_empty_11") );
      }
      else if ( tokenList.size() == 1 )
      {
         final String  token = (String) tokenList.get( 0 );
         sb.append( "  " ).append( "helper.setSqlStatement( " );
         sb.append( webApp.generateIndirectReference(token,"String") );
         sb.append( " );\n" );
      }
      else
      {
         sb.append( "  " ).append( "final StringBuffer statement = new StringBuffer();\n" );
         for ( Iterator  i = tokenList.iterator();  i.hasNext();  )
         {
            String  token = (String) i.next();
            sb.append( "  " ).append( "statement.append( " );
            sb.append( webApp.generateIndirectReference(token,"String") );
            sb.append( " );\n" );
         }
         sb.append( "  " ).append( "helper.setSqlStatement( statement.toString() );\n" );
      }
   }


    /**
     * Emits one helper.addInputParameter call per parameter row. The four fields are first reduced
     * to null when blank. A row with all four blank is skipped without a message. A row with any
     * field set always gets a call, even when errors for missing fields are reported. Position is
     * referenced as Integer, and TypeCast and SampleData are written between quotes as given.
     */
    protected static void generateInputParameterCalls( final StringBuffer sb, final IXml inputParameters, final WebApp webApp, final BuilderCall bc )
   {
      if ( inputParameters == null )
         return;
      final List    parameterList = inputParameters.getChildren();
      for ( Iterator  i = parameterList.iterator();  i.hasNext();  )
      {
         final IXml    parameter = (IXml) i.next();
         String  position   = parameter.getText( "Position" );
         String  typeCast   = parameter.getText( "TypeCast" );
         String  value      = parameter.getText( "Value" );
         String  sampleData = parameter.getText( "SampleData" );
         if ( position   != null  &&  position  .trim().length() == 0 )   position   = null;
         if ( typeCast   != null  &&  typeCast  .trim().length() == 0 )   typeCast   = null;
         if ( value      != null  &&  value     .trim().length() == 0 )   value      = null;
         if ( sampleData != null  &&  sampleData.trim().length() == 0 )   sampleData = null;

         if ( position != null  ||  typeCast != null  ||
              value    != null  ||  sampleData != null )
         {
            if ( position == null )
               bc.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlStatementBuilder.The___Position___input_is_missing_for_an___Input_Parameter__26") );
            if ( typeCast == null )
               bc.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlStatementBuilder.The___Type_Cast___input_is_missing_for_an___Input_Parameter__27") );
            // With a Custom type cast and no value, this error and the missing-value error below
            // are both reported.
            if ( "Custom".equalsIgnoreCase(typeCast) && value == null )
               bc.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlStatementBuilder.A___Value_or_Set_Method___input_must_be_given_when_the___Type_Cast___is_Custom_29") );
            if ( value == null )
               bc.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlStatementBuilder.The___Value___input_is_missing_for_an___Input_Parameter__30") );

            sb.append( "  " ).append( "helper.addInputParameter( " );
            sb.append( webApp.generateIndirectReference(position,"Integer") );
            sb.append( ", \"" ).append( typeCast );
            // Only a VARCHAR type cast, in any letter case, makes the value reference typed
            // String. All other casts use Object.
            String      typeOfIndirect = "VARCHAR".equalsIgnoreCase(typeCast) ? "String" : "Object";
            sb.append( "\", " ).append( webApp.generateIndirectReference(value,typeOfIndirect) );
            sb.append( ", \"" ).append( sampleData );
            sb.append( "\" );\n" );
         }
      }
   }


    /**
     * Emits one helper.addOutputParameter call per row that has at least one non-blank field. Only
     * Position and TypeCast are required. CastMethod is required only for a Custom type cast, and
     * TransformMethod is optional. Both method fields are referenced as Object and may therefore
     * be null references in the generated call.
     */
    protected static void generateOutputParameterCalls( final StringBuffer sb, final IXml outputParameters, final WebApp webApp, final BuilderCall bc )
   {
      if ( outputParameters == null )
         return;
      final List    parameterList = outputParameters.getChildren();
      for ( Iterator  i = parameterList.iterator();  i.hasNext();  )
      {
         final IXml    parameter = (IXml) i.next();
         String  position        = parameter.getText( "Position" );
         String  typeCast        = parameter.getText( "TypeCast" );
         String  castMethod      = parameter.getText( "CastMethod" );
         String  transformMethod = parameter.getText( "TransformMethod" );
         if ( position        != null  &&  position       .trim().length() == 0 )   position        = null;
         if ( typeCast        != null  &&  typeCast       .trim().length() == 0 )   typeCast        = null;
         if ( castMethod      != null  &&  castMethod     .trim().length() == 0 )   castMethod      = null;
         if ( transformMethod != null  &&  transformMethod.trim().length() == 0 )   transformMethod = null;

         if ( position != null  ||  typeCast != null  ||
              castMethod != null  ||  transformMethod != null )
         {
            if ( position == null )
               bc.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlStatementBuilder.The___Position___input_is_missing_for_an___Output_Parameter__42") );
            if ( typeCast == null )
               bc.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlStatementBuilder.The___Type_Cast___input_is_missing_for_an___Output_Parameter__43") );
            if ( "Custom".equalsIgnoreCase(typeCast) && castMethod == null )
               bc.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlStatementBuilder.A___Cast_Method___input_must_be_given_when_the___Type_Cast___is_Custom_45") );

            sb.append( "  " ).append( "helper.addOutputParameter( " );
            sb.append( webApp.generateIndirectReference(position,"Integer") );
            sb.append( ", \"" ).append( typeCast );
            sb.append( "\", " ).append( webApp.generateIndirectReference(castMethod,"Object") );
            sb.append( ", "   ).append( webApp.generateIndirectReference(transformMethod, "Object") );
            sb.append( " );\n" );
         }
      }
   }


    /**
     * When a method name is given, the generated code calls that web app method with the helper as
     * its argument, so the method can add parameters at run time. The name is quoted as entered.
     * Null emits nothing, and the other arguments are not used.
     */
    protected static void generateDynamicParametersCall( final StringBuffer sb, final String dynamicParametersMethodName, final WebApp webApp, final BuilderCall bc )
   {
      if ( dynamicParametersMethodName != null )
      {
         sb.append( "  " ).append( "webAppAccess.callMethod( " );
         sb.append( '"' ).append( dynamicParametersMethodName ).append( '"' );
         sb.append( ", helper );\n" );
      }
   }


    /**
     * Emits a helper.addResultSetColumnTransform call for each row with a column or transform
     * method, reporting whichever is missing. The column reference is typed Integer and the method
     * reference Object.
     */
    protected static void generateResultSetColumnTransformCalls( final StringBuffer sb, final IXml customTransforms, final WebApp webApp, final BuilderCall bc )
   {
      if ( customTransforms == null )
         return;
      final List    parameterList = customTransforms.getChildren();
      for ( Iterator  i = parameterList.iterator();  i.hasNext();  )
      {
         final IXml    parameter = (IXml) i.next();
         String  column          = parameter.getText( "Column" );
         String  transformMethod = parameter.getText( "TransformMethod" );
         if ( column          != null  &&  column         .trim().length() == 0 )   column          = null;
         if ( transformMethod != null  &&  transformMethod.trim().length() == 0 )   transformMethod = null;

         if ( column != null  ||  transformMethod != null )
         {
            if ( column == null )
               bc.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlStatementBuilder.The___Column___input_is_missing_for_a___Custom_Transform__57") );
            if ( transformMethod == null )
               bc.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlStatementBuilder.The___Transform_Method___input_is_missing_for_a___Custom_Transform__58") );

            sb.append( "  " ).append( "helper.addResultSetColumnTransform( " );
            sb.append( webApp.generateIndirectReference(column,"Integer") );
            sb.append( ", " ).append( webApp.generateIndirectReference(transformMethod,"Object") );
            sb.append( " );\n" );
         }
      }
   }


    /**
     * Passes no service operation, so variables are created but no service parameters are added.
     */
    public static void generateDistinctInputVariables( final IXml inputParameters, final WebApp webApp, final BuilderCall bc )
   {
      generateDistinctInputVariables( inputParameters, webApp, bc, null );

   }


    /**
     * For each parameter whose Value has the form ${Variables/name}, adds an Object variable of
     * that name, or warns if one already exists. Values without that prefix are ignored. The first
     * parameter missing Position or Value stops the loop (break), so parameters after it get no
     * variables. Position and Value are not blank-suppressed here.
     */
    public static void generateDistinctInputVariables( final IXml inputParameters, final WebApp webApp, final BuilderCall bc, final ServiceOperation serviceOperation )
   {
      if ( inputParameters == null )
         return;
      final List    parameterList = inputParameters.getChildren();
      // Read once before the loop and applied to every variable created.
      final boolean hideVariables = bc.getBuilderInputs().getBoolean( "HideWebAppArtifacts", false );
      for ( Iterator i = parameterList.iterator();  i.hasNext();  )
      {
         final IXml    parameter = (IXml) i.next();
         String  position = parameter.getText( "Position" );
         String  value    = parameter.getText( "Value" );
         if ( position == null )
         {
            bc.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlStatementBuilder.The___Position___input_is_missing_for_an___Input_Parameter__;_one_or_more_input_Variables_were_not_automatically_created_66") );
            break;
         }
         if ( value == null )
         {
            bc.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlStatementBuilder.The___Value___input_is_missing_for_an___Input_Parameter__;_one_or_more_input_Variables_were_not_automatically_created_67") );
            break;
         }
         if ( value.startsWith("${Variables/") )
         {
            // Drops the 12-character prefix ${Variables/ and the last character. For example,
            // ${Variables/q_argInput1} gives q_argInput1.
            final String  variableName = value.substring( 12, value.length() - 1 );
            if ( webApp.variableExists(variableName) )
               bc.addMessage( BuilderCall.SEVERITY_WARNING, StringUtil.printf(Messages.getString("SqlStatementBuilder.A_Variable_named___69"),variableName) );
            else
            {
               final Variable  newVariable = webApp.addVariable( variableName, "Object" );
               newVariable.setHidden( hideVariables );
               if ( serviceOperation != null )
               {
                  // The parameter name has the builder-name prefix removed. With builder q,
                  // variable q_argInput1 is added as parameter _argInput1.
                  final String parameterName = getServiceParameterName(bc, variableName);
                  serviceOperation.addParameter( parameterName, variableName, 0 );
               }
            }
         }
      }
   }


    /**
     * Passes no service operation, so the XML variable is created without a service parameter.
     */
    public static void generateXmlInputVariables( final IXml inputParameters, final WebApp webApp, final BuilderCall bc, final GenContext gc )
   {
      generateXmlInputVariables( inputParameters, webApp, bc, gc, null);
   }


    /**
     * Builds XMLData variables from values of the form ${Variables/top/.../element}, adding each
     * element name as a child of the top variable's skeleton document. A new variable is
     * considered only when the top name differs from the previous parameter's top name, so
     * consecutive parameters that share a top share one variable. For example,
     * ${Variables/qXmlInputs/argInput1} and ${Variables/qXmlInputs/argInput2} give one variable
     * qXmlInputs with children argInput1 and argInput2. As in the distinct variant, a missing
     * Position or Value ends the loop.
     */
    public static void generateXmlInputVariables( final IXml inputParameters, final WebApp webApp, final BuilderCall bc, final GenContext gc, final ServiceOperation serviceOperation )
{
   if ( inputParameters == null )
      return;
   final List    parameterList = inputParameters.getChildren();
   IXml    xmlSkeleton = null;
   String  lastTopElementName = null;
   String variableName = null;
   final boolean hideVariables = bc.getBuilderInputs().getBoolean( "HideWebAppArtifacts", false );
   for ( Iterator i = parameterList.iterator();  i.hasNext();  )
   {
      final IXml    parameter      = (IXml) i.next();
      String  position       = parameter.getText( "Position" );
      String  value          = parameter.getText( "Value" );
      if ( position == null )
      {
         bc.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlStatementBuilder.The___Position___input_is_missing_for_an___Input_Parameter__;_one_or_more_input_Variables_were_not_automatically_created_74") );
         break;
      }
      if ( value == null )
      {
         bc.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlStatementBuilder.The___Value___input_is_missing_for_an___Input_Parameter__;_one_or_more_input_Variables_were_not_automatically_created_75") );
         break;
      }
      if ( value.startsWith("${Variables/") )
      {
         // The top name runs from after ${Variables/ to the next slash. The element name runs from
         // after the last slash to the last closing brace.
         String  topElementName = value.substring( 12, value.indexOf('/',12) );
         String  elementName    = value.substring( value.lastIndexOf('/')+1, value.lastIndexOf('}') );
         if ( !topElementName.equals(lastTopElementName) )
         {
            if ( webApp.variableExists(topElementName) )
               bc.addMessage( BuilderCall.SEVERITY_WARNING, StringUtil.printf(Messages.getString("SqlStatementBuilder.A_Variable_named___77"),topElementName) );
            else
            {
               Variable newVariable = webApp.addVariable( topElementName, "XMLData" );
               variableName  = topElementName;
               xmlSkeleton   = XmlUtil.create( topElementName );
               // The skeleton is set as the variable's value and keeps receiving children after
               // this point, so elements added later in the loop end up in the variable.
               newVariable.setValue( xmlSkeleton );
               newVariable.setHidden( hideVariables );
               if ( serviceOperation != null )
               {
                  final String parameterName = getServiceParameterName(bc, topElementName);
                  serviceOperation.addParameter( parameterName, topElementName, 0 );
               }
            }
         }
         lastTopElementName = topElementName;
         // no skeleton exists when the top-level variable was already defined
         if ( xmlSkeleton != null )
            xmlSkeleton.addChildElement( elementName );
      }
   }

   // Runs after the loop so the skeleton is complete. It covers only the last variable created,
   // and is skipped when none was created. The namespace joins model name, builder readable name
   // and variable name with slashes, for example m/R/qXmlInputs.
   if ( variableName != null )
   {
      SchemaGenerator schemaGen = new SchemaGenerator( bc, gc );
      String nameSpace = new StringBuffer().append(webApp.getModelName()).append("/")
                                           .append(bc.getReadableName()).append("/")
                                           .append(variableName).toString();
      schemaGen.setTargetNamespaceURI( nameSpace );
      schemaGen.setTargetNamespacePrefix( "tns" );
      schemaGen.setName( variableName );
      schemaGen.setModifyVariable( true );
      schemaGen.setSampleData( variableName );
      schemaGen.invokeBuilder();
   }
}

    /**
     * Return the simple parameter name (with the builder name as its prefix stripped off).
     */
    private static String getServiceParameterName(final BuilderCall bc, final String variableName) {
        // A builder Name that is absent, or that is not a prefix of the variable name, leaves the
        // name unchanged.
        String parameterName = variableName;
        final BuilderInputs builderInputs = bc.getBuilderInputs();
        final String builderName = builderInputs.getString( "Name", null );
        if ( builderName != null && variableName.startsWith(builderName) ) {
            parameterName = variableName.substring( builderName.length() );
        }
        return parameterName;
    }


   /**
    * Whitespace-only text becomes null. Any other text, including null, is returned unchanged and
    * is not trimmed, so " a " stays " a ".
    */
   protected static String suppressBlankString( final String str ) { return str != null  &&  str.trim().length() == 0  ?  null  :  str; }


    /**
     * Maps the legacy boolean AutoCreateInputs values into the current modes: true becomes
     * AutoCreateDistinctVariables and false becomes Manual, in any letter case. The new value is
     * written back into the inputs, so doBuilderCall reads it afterward, and a warning asks for
     * the builder to be saved. Other values are left alone.
     */
    protected synchronized void autoUpgradeInputs( final BuilderCall bc, final BuilderInputs bp )
{
   if ( bc == null  || bp == null )
      return;
   String          paramValue = null;
   if ( (paramValue = suppressBlankString(bp.getString("AutoCreateInputs",null))) != null )
   {
      if ( "true".equalsIgnoreCase(paramValue) )
      {
         bp.setString( "AutoCreateInputs", "AutoCreateDistinctVariables" );
         bc.addMessage( BuilderCall.SEVERITY_WARNING, Messages.getString("SqlStatementBuilder.The___Input_Parameter_Binding___input_has_been_automatically_upgraded_by_the_builder;_please_save_the_builder_to_commit_the_change_83") );
      }
      else if ( "false".equalsIgnoreCase(paramValue) )
      {
         bp.setString( "AutoCreateInputs", "Manual" );
         bc.addMessage( BuilderCall.SEVERITY_WARNING, Messages.getString("SqlStatementBuilder.The___Input_Parameter_Binding___input_has_been_automatically_upgraded_by_the_builder;_please_save_this_builder_to_commit_the_change_87") );
      }
   }
}


    /**
     * Validates the inputs and regenerates the parameter lists if asked. It then generates the
     * create and refresh methods and the helper variable, declares the event when needed, and
     * exports the settings. Processing stops at an invalid builder name, before anything is added
     * to the web app.
     */
    public void doBuilderCall( final GenContext gc, final WebApp webApp, final BuilderCall bc, final BuilderInputs bp )
   {
   // Must come before the inputs below are read, so that a legacy true or false AutoCreateInputs
   // is already mapped to a mode name.
   autoUpgradeInputs( bc, bp );            // handle old builders
   final String    builderName = suppressBlankString( bp.getString("Name",null) );
   // The builder name becomes part of generated method and variable names, so it must be a valid
   // Java identifier.
   if ( !SqlUtilities.isValidJavaIdentifier(builderName) )
   {
      bc.addMessage( BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("SqlStatementBuilder.The_builder_name___89"),builderName) );
      return;
   }
   final String    sqlStatement         = suppressBlankString( bp.getString("SqlStatement",null) );
   // A blank AutoCreateInputs value is reduced to null. Null matches no mode, so the entered input
   // parameters are used, but output parameter calls are not generated, because the later check
   // requires the value Manual.
   final String    autoCreateInputs     = suppressBlankString( bp.getString("AutoCreateInputs","Manual") );
   final IXml inputParameters      = bp.getXml( "InputParameters",null );
   final IXml outputParameters     = bp.getXml( "OutputParameters",null );
   final IXml customTransforms     = bp.getXml( "CustomTransforms",null );
   String        maxFieldSize           = suppressBlankString( bp.getString("MaxFieldSize",null) );
   String        maxRows                = suppressBlankString( bp.getString("MaxRows",null) );
   String        executionTimeout       = suppressBlankString( bp.getString("ExecutionTimeout",null) );
   final String  concurrency            = suppressBlankString( bp.getString("Concurrency",null) );
   final String  scrollType             = suppressBlankString( bp.getString("ScrollType",null) );
   final String  fetchDirection         = suppressBlankString( bp.getString("FetchDirection",null) );
   String        fetchSize              = suppressBlankString( bp.getString("FetchSize",null) );
   final String  logSqlStatements       = suppressBlankString( bp.getString("LogSqlStatements",null) );
   final String  logSqlWarnings         = suppressBlankString( bp.getString("LogSqlWarnings",null) );
   final String  logServerStats         = suppressBlankString( bp.getString("LogServerStats",null) );
   final String  fireCreateEvents       = suppressBlankString( bp.getString("FireCreateEvents",null) );
   final String  dynamicParametersMethodName  = suppressBlankString( bp.getString("DynamicParametersMethodName",null) );

   // In both auto modes, a regenerated list replaces the entered InputParameters everywhere below,
   // including the export.
   IXml    regenInputParameters = inputParameters;
   if ( "AutoCreateDistinctVariables".equalsIgnoreCase(autoCreateInputs) )
   {
      regenInputParameters = generateDistinctInputParametersList( builderName, sqlStatement );
      generateDistinctInputVariables( regenInputParameters, webApp, bc );
   }
   else if ( "AutoCreateXMLVariable".equalsIgnoreCase(autoCreateInputs) )
   {
      regenInputParameters = generateXmlInputParametersList( builderName, sqlStatement );
      generateXmlInputVariables( regenInputParameters, webApp, bc, gc );
   }

   // A mismatch only warns. For example, two ? placeholders with positions 1, 2, 2 give 2 against
   // 2, so there is no warning.
   if ( countParameters(sqlStatement) != countParameters(regenInputParameters,outputParameters) )
      bc.addMessage( BuilderCall.SEVERITY_WARNING, Messages.getString("SqlStatementBuilder.The_number_of_positional___Statement_Parameters___defined_does_not_agree_with_the_number_declared_in_the___SQL_Statement___input_111") );

   if ( sqlStatement == null )
      bc.addMessage( BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("SqlStatementBuilder.The___SQL_Statement___input_is_null_for_builder___112"),builderName) );

   // Concurrency and Scroll Type must be given together, and giving neither is allowed.
   if ( concurrency == null  &&  scrollType != null )
      bc.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlStatementBuilder.The___Concurrency___input_must_be_given_when___Scroll_Type___is_given_114") );
   else if ( concurrency != null  &&  scrollType == null )
      bc.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlStatementBuilder.The___Scroll_Type___input_must_be_given_when___Concurrency___is_given_115")  );

   // Each numeric input is replaced by the value SqlUtilities.validateZeroOrGreater returns, and
   // that returned value is what the refresh method references.
   maxFieldSize = SqlUtilities.validateZeroOrGreater( bc, maxFieldSize, Messages.getString("SqlStatementBuilder.If_given,_the___Max_Field_Size___input_must_be_a_number_greater_than_or_equal_to_zero_116"), null );
   maxRows      = SqlUtilities.validateZeroOrGreater( bc, maxRows     , Messages.getString("SqlStatementBuilder.If_given,_the___Max_Rows___input_must_be_a_number_greater_than_or_equal_to_zero_117"), null );
   executionTimeout = SqlUtilities.validateZeroOrGreater( bc, executionTimeout, Messages.getString("SqlStatementBuilder.If_given,_the___Execution_Timeout___input_must_be_a_number_greater_than_or_equal_to_zero_118"), null );
   fetchSize    = SqlUtilities.validateZeroOrGreater( bc, fetchSize   , Messages.getString("SqlStatementBuilder.If_given,_the___Fetch_Size___input_must_be_a_number_greater_than_or_equal_to_zero_119"), null );

   // Builder q gives the method names q_createHelper and q_refreshHelper.
   final String    createHelperMethodName = new StringBuffer().append(builderName).append("_createHelper").toString();
   final String    refreshHelperMethodName = new StringBuffer().append(builderName).append("_refreshHelper").toString();
   Method    method;
   StringBuffer    sb;

   // The create method builds a helper and sets its name and refresh method name. It initializes
   // the helper with webAppAccess and returns it as Object. It is hidden.
   method = webApp.addMethod( createHelperMethodName );
   method.addImport( helperClass );
   method.setReturnType( "Object" );
   sb = new StringBuffer( "{\n" );
   sb.append( "  " ).append( helperClass ).append( " helper = new " ).append( helperClass ).append( "();\n" );
   sb.append( "  helper.setName( \"" ).append( builderName ).append( "\" );\n" );
   sb.append( "  helper.setRefreshMethodName( \"" ).append( refreshHelperMethodName ).append( "\" );\n" );
   sb.append( "  helper.initialize( webAppAccess );\n" );
   sb.append( "  return helper;\n}" );
   method.setBody( sb.toString() );
   method.setHidden( true );

   // The builder-named variable is filled by the create method, which links the variable to the
   // helper it builds.
   final Variable  userVariable = webApp.addLinkedObjectVariable( builderName, helperInterfaceClass );
   userVariable.setInstantiateMethod( createHelperMethodName );

   // The refresh method applies every setting to the helper it is given, in a fixed order. Input
   // parameters, output parameters, the dynamic parameters call and column transforms follow, and
   // the SQL statement is set last.
   method = webApp.addMethod( refreshHelperMethodName );
   method.addImport( helperClass );
   method.setReturnType( "void" );
   method.addArgument( "helper", helperClass );
   sb = new StringBuffer( "{\n" );
   sb.append( "  " ).append( "helper.setMaxFieldSize( " ).append( webApp.generateIndirectReference(maxFieldSize,"Integer") ).append( " );\n" );
   sb.append( "  " ).append( "helper.setMaxRows( " ).append( webApp.generateIndirectReference(maxRows,"Integer") ).append( " );\n" );
   sb.append( "  " ).append( "helper.setExecutionTimeout( " ).append( webApp.generateIndirectReference(executionTimeout,"Integer") ).append( " );\n" );
   sb.append( "  " ).append( "helper.setConcurrency( " ).append( webApp.generateIndirectReference(concurrency,"String") ).append( " );\n" );
   sb.append( "  " ).append( "helper.setScrollType( " ).append( webApp.generateIndirectReference(scrollType,"String") ).append( " );\n" );
   sb.append( "  " ).append( "helper.setFetchDirection( " ).append( webApp.generateIndirectReference(fetchDirection,"String") ).append( " );\n" );
   sb.append( "  " ).append( "helper.setFetchSize( " ).append( webApp.generateIndirectReference(fetchSize,"Integer") ).append( " );\n" );
   sb.append( "  " ).append( "helper.setLogSqlStatements( " ).append( webApp.generateIndirectReference(logSqlStatements,"Boolean") ).append( " );\n" );
   sb.append( "  " ).append( "helper.setLogSqlWarnings( " ).append( webApp.generateIndirectReference(logSqlWarnings,"Boolean") ).append( " );\n" );
   sb.append( "  " ).append( "helper.setLogServerStats( " ).append( webApp.generateIndirectReference(logServerStats,"Boolean") ).append( " );\n" );
   sb.append( "  " ).append( "helper.setFireCreateEvents( " ).append( webApp.generateIndirectReference(fireCreateEvents,"Boolean") ).append( " );\n" );
   generateInputParameterCalls( sb, regenInputParameters, webApp, bc );
   if ( "Manual".equalsIgnoreCase(autoCreateInputs) )      // outputs are Manual only
      generateOutputParameterCalls( sb, outputParameters, webApp, bc );
   generateDynamicParametersCall( sb, dynamicParametersMethodName, webApp, bc );
   generateResultSetColumnTransformCalls( sb, customTransforms, webApp, bc );
   generateStatementCalls( sb, sqlStatement, webApp, bc );
   sb.append( "}" );
   method.setBody( sb.toString() );
   method.setHidden( true );

   // Declares the event only when FireCreateEvents is true and no method named eventFireMethod
   // exists yet. Its arguments are builder name, event subtype and prepared statement.
   final boolean     eventUndefined = webApp.getMethod(eventFireMethod) == null;
   if ( eventUndefined  &&  bp.getBoolean("FireCreateEvents",false) )
   {
      IXml    arguments = XmlUtil.create( "Arguments" );
      IXml    arg;
      arg = arguments.addChildElement( "Argument" );
         arg.addChildWithText( "Name", "builderName" );
         arg.addChildWithText( "Type", "String" );
      arg = arguments.addChildElement( "Argument" );
         arg.addChildWithText( "Name", "eventSubtype" );
         arg.addChildWithText( "Type", "String" );
      arg = arguments.addChildElement( "Argument" );
         arg.addChildWithText( "Name", "preparedStatement" );
         arg.addChildWithText( "Type", "Object" );

      final EventDeclaration  event = new EventDeclaration( bc, gc );
      event.setName( eventName );
      event.setEventName( eventName );
      event.setArguments( arguments );
      event.invokeBuilder();
   }

   // Exports the builder's values under its name, using the regenerated input list in the auto
   // modes. Null scalar values are passed on to SqlBuilderComm.export as they are.
   final IXml    export = SqlBuilderComm.export( webApp, builderName, bp );
   SqlBuilderComm.export( export, "SqlStatement", sqlStatement );
   SqlBuilderComm.export( export, "ExecutionTimeout", executionTimeout );
   SqlBuilderComm.export( export, "Concurrency", concurrency );
   SqlBuilderComm.export( export, "ScrollType", scrollType );
   if ( regenInputParameters != null )
   {
      List  children = regenInputParameters.getChildren();
      SqlBuilderComm.export( export, "InputParameters", children );
   }
   if ( outputParameters != null )
   {
      List  children = outputParameters.getChildren();
      SqlBuilderComm.export( export, "OutputParameters", children );
   }
   if ( customTransforms != null )
   {
      List  children = customTransforms.getChildren();
      SqlBuilderComm.export( export, "CustomTransforms", children );
   }
}


    /**
     * Builds one Parameter per ? counted in the SQL: position i, type cast Automatic, sample data
     * "0", and a value naming a separate variable. For builder q and two placeholders, the values
     * are ${Variables/q_argInput1} and ${Variables/q_argInput2}. The child element names match
     * those read by the generate methods above.
     */
    public static IXml  generateDistinctInputParametersList( final String builderName, final String sql )
   {
      final IXml  top = XmlUtil.create( "top" );
      final int numParams = countParameters( sql );
      for ( int  i = 1;  i <= numParams;  i++ )
      {
         IXml  parameter = top.addChildElement( "Parameter" );
         parameter.addChildWithText( "Position", Integer.toString(i) );
         parameter.addChildWithText( "TypeCast", "Automatic" );
         String      indirect = StringUtil.strcat( "${Variables/", builderName, "_argInput", Integer.toString(i), "}" );
         parameter.addChildWithText( "Value", indirect );
         parameter.addChildWithText( "SampleData", "0" );
      }
      return top;
   }


    /**
     * Like the distinct list, but every value points into one XML variable. Builder q gives
     * ${Variables/qXmlInputs/argInput1} and so on, so generateXmlInputVariables creates a single
     * qXmlInputs variable with one child per placeholder.
     */
    public static IXml  generateXmlInputParametersList( final String builderName, final String sql )
   {
      final IXml  top = XmlUtil.create( "top" );
      final int numParams = countParameters( sql );
      for ( int  i = 1;  i <= numParams;  i++ )
      {
         IXml  parameter = top.addChildElement( "Parameter" );
         parameter.addChildWithText( "Position", Integer.toString(i) );
         parameter.addChildWithText( "TypeCast", "Automatic" );
         String      indirect = StringUtil.strcat( "${Variables/", builderName, "XmlInputs/argInput", Integer.toString(i), "}" );
         parameter.addChildWithText( "Value", indirect );
         parameter.addChildWithText( "SampleData", "0" );
      }
      return top;
   }
}
