package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.Schema;
import com.valvatia.builders.webapp.api.SqlDataSource;
import com.valvatia.builders.webapp.api.SqlStatement;
import com.valvatia.builders.webapp.api.SqlToXmlSchema;
import com.valvatia.builders.webapp.api.SqlTransformToXml;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.SqlBuilderComm;
import com.valvatia.builders.webapp.methods.SqlUtilities;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.DataService;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.ServiceOperation;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

/**
 * An user friendly, general purpose SQL call builder.  This class packages
 * together other JDBC builders into a simple-to-use utility for accessing
 * the database.  It is given one SQL statement, which it feeds into the
 * SQL Statement builder, and it also feeds into the SQL Schema Builder to
 * produce an XML schema describing the XML result set created by the
 * combination of the SQL Statement and the SQL Transform builders.
 */
public class SqlCallBuilder implements WebAppBuilder
{
  /**
   * Returns a null if the given string contains only whitespace or if it
   * is already null.
   * 
   * @param value The original string value.
   * 
   * @return The given value, or null if the value is blank or null.
   */
  protected static String suppressBlankString( String value )
  {
    // Return a null if the given input is null or contains only spaces.
    return ( value == null || value.trim().length() != 0 ) ? value : null;
  }
  
  /**
   * Returns true if the given SQL statement is a SELECT statement.
   * 
   * @param statement The SQL statement.
   * 
   * @return True if the given SQL statement is a SELECT statement.
   */
  public static boolean isSelectStatement( String statement )
  {
    // Leading whitespace is trimmed and the text is lowercased, so " Select" and "WITH ..." both
    // count as queries. Null input is never a SELECT.
    boolean isSelect = false;
    
    if( statement != null )
    {
      statement = statement.trim().toLowerCase();
      isSelect = statement.startsWith( "select" ) || statement.startsWith( "with");
    }
    
    return isSelect;
  }

  /**
   * Returns true if the given SQL statement is a stored procedure call.
   * 
   * @param statement The SQL statement.
   * 
   * @return True if the given SQL statement is a stored procedure call.
   */
  public static boolean isStpCallStatement( String statement )
  {
    // A leading "{" matches the JDBC escape form of a procedure call, such as "{call proc(?)}".
    // Null input returns false.
    return statement == null ? false : statement.trim().startsWith( "{" );
  }
  
  /**
   * Returns true if this appears to be an indirect SQL statement, that is,
   * the statement text starts with <code>${</code>.
   * 
   * @param text The SQL statement text.
   * 
   * @return True if this appears to be an indirect SQL statement.
   */
  public static boolean isIndirect( String text )
  {
    // Returns true if the given text has a leading "${".
    return text == null ? false : text.trim().startsWith( "${" );
  }
  
  /**
   * Returns true if the given SQL statement will produce a result set.
   * 
   * @param text The SQL statement text.
   * 
   * @return True if the given SQL statement will produce a result set.
   */
  public static boolean resultSetIsPossible( String text )
  {
    // If the SQL is a SELECT or stored procedure or has a leading dollar sign...
    return isSelectStatement( text ) || isStpCallStatement( text ) || isIndirect( text );
  }
  
  /**
   * Creates the InputValues parameter for the statement builder.  All this
   * method does is copy the input and input/output parameter definitions
   * while renaming the <code>ValueSetCastMethod</code> element to
   * <code>Value</code>.  Parameters with blank direction names are skipped
   * and a message is logged once.  A <code>SampleData</code> element with a
   * value of "0" is added for each parameter
   * 
   * @param builderCall Used to log build-time messages.
   * @param parameters The parameter inputs from the SQL call builder.
   * 
   * @return The new <code>InputValues</code> for the <i>SQL Statement</i>
   *         builder.
   */
  protected IXml generateInputParameters( BuilderCall builderCall, IXml parameters )
  {
    // The result is never null. With no parameters it is an empty "top" element.
    IXml inputParameters = XmlUtil.create( "top" );

    // If the inputs are present...
    if( parameters != null && parameters.findElement( "Parameter" ) != null )
    {
      // All children are walked, not only Parameter elements. The findElement check above only
      // ensures that at least one exists.
      Iterator i = parameters.getChildren().iterator();
      // A parameter with no direction is skipped. The message is logged at most once per call,
      // however many parameters lack a direction. generateOutputParameters also skips such
      // parameters without a message, so the problem is reported only once.
      boolean directionNag = true;

      // Get the parameter definitions.
      while( i.hasNext() )
      {
        IXml parameter = (IXml) i.next();
        String direction = suppressBlankString( parameter.getText( "Direction" ) );

        // If the direction is null...
        if( direction == null )
        {
          // If the user has not been nagged: nag them about direction:
          if( directionNag )
          {
            builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlCallBuilder.Direction_not_selected") ); //$NON-NLS-1$
            directionNag = false;
          }
        }
        // If this is an input or in/out parameter...
        else if( "Input".equals( direction ) || "InputOutput".equals( direction ) )
        {
          // Copying the content is too messy.  Let's step through manually...
          IXml inputParameter = inputParameters.addChildElement( "Parameter" );
          IXml element = null;
  
          // If the position is present, copy it.
          if( (element = parameter.findElement( "Position" )) != null )
            inputParameter.addChildElement( element.cloneElement() );
  
          // If the type cast data is present, copy it.
          if( (element = parameter.findElement( "TypeCast" )) != null )
            inputParameter.addChildElement( element.cloneElement() );
  
          // Move the "ValueSetCastMethod" data to the "Value".
          inputParameter.addChildWithText( "Value", parameter.getText( "ValueSetCastMethod" ) );
          // Every copied input parameter gets SampleData "0", whatever its type.
          inputParameter.addChildWithText( "SampleData", "0" );
        }
      }
    }
    
    return inputParameters;
  }

  /**
   * Creates the <code>OutputParameters</code> parameter for the statement
   * builder.  All this method does is copy the given parameter definitions.
   * 
   * @param builderCall Used to log build-time messages.
   * @param parameters The parameter inputs of the SQL call builder.
   * 
   * @return Filtered <code>OuputParameters</code> for the <i>SQL Statement</i>
   *         builder.
   */
  protected IXml generateOutputParameters( BuilderCall builderCall, IXml parameters )
  {
    IXml outputParameters = XmlUtil.create( "top" );
   
    // If the inputs are present...
    if( parameters != null && parameters.findElement( "Parameter" ) != null )
    {
      Iterator i = parameters.getChildren().iterator();

      // Get the parameter definitions.
      while( i.hasNext() )
      {
        IXml parameter = (IXml) i.next();
        String direction = suppressBlankString( parameter.getText( "Direction" ) );
        String typeCast = suppressBlankString( parameter.getText( "TypeCast" ) );

        // If this is an output parameter or an input/output parameter...
        if( "Output".equals( direction ) || "InputOutput".equals( direction) )
        {
          // Automatic type casting is permitted for input only.
          if( "Automatic".equals( typeCast ) )
            builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlCallBuilder.Automatic_type_casting_is_not_allowed_for_an_output_or_input/output_parameter._41") ); //$NON-NLS-1$
  
          // Copying the content is too messy.  Let's step through manually...
          IXml outputParameter = outputParameters.addChildElement( "Parameter" );
          IXml element = null;
  
          // If the position is present, copy it.
          if( (element = parameter.findElement( "Position" )) != null )
            outputParameter.addChildElement( element.cloneElement() );
  
          // If the type cast data is present, copy it.
          if( (element = parameter.findElement( "TypeCast" )) != null )
            outputParameter.addChildElement( element.cloneElement() );
  
          // Move the "ValueSetCastMethod" data to the "CastMethod" if it exists.
          if( "Custom".equals( typeCast ) )
            outputParameter.addChildWithText( "CastMethod", parameter.getText( "ValueSetCastMethod" ) );
          else
            outputParameter.addChildWithText( "CastMethod", null );
          
          // TransformMethod is always passed null text.
          outputParameter.addChildWithText( "TransformMethod", null );
        }
      }
    }
    
    return outputParameters;
  }

  /**
   * Generates the private invocation method that actually serves as the
   * entry point for this data service.
   * 
   * @param webApp The logical representation of the WebApp.
   * @param builderName The name of this builder.
   * @param invokeMethodName The name of the base method to which all
   *                         invocations are routed.
   * @param inputParameters The SQL parameter definitions that dictate the
   *                        parameters that must be provided by the
   *                        overloaded invocation methods.
   * @param sqlDataSourceBuilderName The name of the SQL Data Source builder.
   * @param sqlStatementBuilderName The name of the SQL Statement builder.
   * @param sqlTransformBuilderName The name of the SQL Transform builder.
   * @param xmlVariableName The name of the XML variable that will contain
   *                        the result of this data service, or null if none.
   * @param shadowXmlVariableName The name of the shadow XML variable is used
   *                              to get various STP artifacts when an STP
   *                              is invoked.  This argument should be null if
   *                              the SQL statement is anything other than an
   *                              stored procedure call or the SQL statement
   *                              consists of a fully parametized method call.
   * @param returnType The name of the return type, which determines what type
   *                   of method should be generated.
   */
  protected void generateInvokeMethodBase( WebApp webApp, String builderName, String invokeMethodName, IXml inputParameters, String sqlDataSourceBuilderName, String sqlStatementBuilderName, String sqlTransformBuilderName, String xmlVariableName, String shadowXmlVariableName, String returnType )
  {
    Method method = webApp.addMethod( invokeMethodName );
    StringBuffer body = new StringBuffer();
    // The array index of each slot must match the {n} placeholders in the templates below.
    // Reordering either side silently swaps names in the generated code.
    Object bodyParameters[] =
    {
      /* {0} */ builderName,
      /* {1} */ invokeMethodName,
      /* {2} */ sqlDataSourceBuilderName,
      /* {3} */ sqlStatementBuilderName,
      /* {4} */ sqlTransformBuilderName,
      /* {5} */ xmlVariableName,
      /* {6} */ shadowXmlVariableName,
      /* {7} */ null,
      /* {8} */ null,
      /* {9} */ returnType,
    };
    
    // The base method is hidden, and the public invoke methods reach it through
    // webAppAccess.callMethod by name.
    method.setHidden( true );
    method.addArgument( "invokeParameters", "Map" ); //$NON-NLS-1$
    method.addImport( "java.util.Map" ); //$NON-NLS-1$
    method.addImport( "com.valvatia.webapp.Variables" ); //$NON-NLS-1$
    method.addImport( "com.valvatia.webapp.engine.WebAppRuntimeException" ); //$NON-NLS-1$
    method.addImport( "com.valvatia.builders.webapp.methods.SqlDataSource" ); //$NON-NLS-1$
    method.addImport( "com.valvatia.builders.webapp.methods.SqlStatement" ); //$NON-NLS-1$

    // If this is a queryable SQL call...
    if( returnType != null && ! "void".equals( returnType ) )
    {
      method.addImport( "com.valvatia.builders.webapp.methods.SqlTransform" );
      // The fully qualified return type is both imported and used in the casts, so {9} must be a
      // full class name.
      method.addImport( returnType );
      method.setReturnType( returnType );
      
      // Set the generic prefix of this method.
      body.append( "'{'\n" );
      body.append( "  {9} result = null;\n\n" );
      body.append( "  try\n" );
      body.append( "  '{'\n" );
      body.append( "    final Variables variables = webAppAccess.getVariables();\n" );
      body.append( "    final SqlDataSource sqlDataSource = (SqlDataSource) variables.getObject( \"{2}\" );\n" );
      body.append( "    final SqlStatement sqlStatement = (SqlStatement) variables.getObject( \"{3}\" );\n" );
      body.append( "    final SqlTransform sqlTransform = (SqlTransform) variables.getObject( \"{4}\" );\n\n" );
      
      // Execute the SQL and get the result.
      body.append( "    // Execute the SQL statement and get the result.\n" );
      // The data source and statement helpers are set on the transform object fetched from the
      // variables on every call, just before execute. The transform always runs with this
      // builder's helpers.
      body.append( "    sqlTransform.setDataSourceHelper( sqlDataSource );\n" );
      body.append( "    sqlTransform.setStatementHelper( sqlStatement );\n" );
      body.append( "    sqlTransform.execute( webAppAccess, invokeParameters );\n" );
      // The transform writes its output to variable {5}. The result is read back from there, not
      // from the execute call.
      body.append( "    result = ({9}) variables.getObject( \"{5}\" );\n" );

      // If the caller wants to retrieve the result set of a stored procedure call...
      if( shadowXmlVariableName != null )
      {
        // This is a Java char appended to the buffer, not template text, so MessageFormat never
        // sees a quote here.
        body.append( '\n' );
        body.append( "    // Detect stored procedure results and extract the first result set, if any.\n" );
        // This block is only emitted when a shadow variable is given. That happens only for the
        // IXml return type, whose import (line 290) lets the generated code name IXml directly.
        body.append( "    if( result instanceof IXml && result.findElement( \"CallableStatementResultData\" ) != null )\n" );
        body.append( "    '{'\n" );
        body.append( "      variables.setXml( \"{6}\", result );\n\n" );
        body.append( "      // Clone the first result set, if any\n" );
        // The shadow variable keeps the full stored procedure result. The main variable gets a
        // clone of the first child of the ResultSet output. If there is no ResultSet output, or it
        // has no child, result ends up null and the main variable is set to null.
        body.append( "      if( (result = result.findElement( \"CallableStatementResultData/Output[@Type=ResultSet]\" )) != null )\n" );
        body.append( "        if( (result = result.getFirstChildElement()) != null )\n" );
        body.append( "          result = result.cloneElement();\n\n" );
        body.append( "      variables.setXml( \"{5}\", result );\n" );
        body.append( "    '}'\n" ); 
      }
      
      // Set the generic postfix of this method.
      body.append( "  '}'\n" );
      // Every failure, checked or not, is wrapped in WebAppRuntimeException, so the generated
      // method declares no checked exceptions.
      body.append( "  catch( Throwable t )\n" );
      body.append( "  '{'\n" );
      body.append( "    throw new WebAppRuntimeException( t );\n" );
      body.append( "  '}'\n\n" );
      body.append( "  return result;\n" );
      body.append( "'}'\n" );
    }
    else
    {
      // The void branch uses no transform. It acquires and releases its own connection through the
      // data source.
      method.addImport( "java.sql.Connection" );
      method.addImport( "java.sql.PreparedStatement" ); //$NON-NLS-1$
      method.setReturnType( "void" );
      
      // Set the generic prefix of this method.
      body.append( "'{'\n" );
      body.append( "  SqlDataSource sqlDataSource = null;\n" );
      body.append( "  Connection connection = null;\n" );
      body.append( "  PreparedStatement statement = null;\n\n" );
      body.append( "  try\n" );
      body.append( "  '{'\n" );
      body.append( "    final Variables variables = webAppAccess.getVariables();\n" );
      body.append( "    final SqlStatement sqlStatement = (SqlStatement) variables.getObject( \"{3}\" );\n\n" );
      
      // Execute the SQL.
      body.append( "    // Execute the SQL statement.\n" );
      body.append( "    sqlDataSource = (SqlDataSource) variables.getObject( \"{2}\" );\n" );
      body.append( "    connection = sqlDataSource.acquireConnection( webAppAccess );\n" );
      body.append( "    statement = sqlStatement.createStatement( webAppAccess, connection, invokeParameters );\n" );
      body.append( "    statement.execute();\n\n" );
      
      // Commit all changes if the connection is not set to autocommit mode.
      body.append( "    // Commit any DB changes.\n" );
      // A connection in autocommit mode has already committed on execute. Only a manual-commit
      // connection needs an explicit commit.
      body.append( "    if( connection.getAutoCommit() == false )\n" );
      body.append( "      connection.commit();\n" );
      body.append( "  '}'\n" );
      body.append( "  catch( Throwable t )\n" );
      body.append( "  '{'\n" );
      body.append( "    throw new WebAppRuntimeException( t );\n" );
      body.append( "  '}'\n" );
      
      // Release all resources.
      body.append( "  finally\n" );
      body.append( "  '{'\n" );
      body.append( "    // Dispose of all DB resources.\n" );
      // The statement is closed before its connection is released. Each cleanup step swallows its
      // own exception, so a failed close neither hides the wrapped exception from the try nor
      // skips releasing the connection.
      body.append( "    try '{' if( statement != null ) statement.close(); '}' catch( Exception ignore ) '{' '}'\n" );
      // The connection is assigned only after sqlDataSource, so a non-null connection means
      // sqlDataSource is set too.
      body.append( "    try '{' if( connection != null ) sqlDataSource.releaseConnection( webAppAccess, connection ); '}' catch( Exception ignore ) '{' '}'\n" );
      body.append( "  '}'\n\n" );
      
      body.append( "'}'\n" );
    }
    
    // MessageFormat treats '{' as a quoted literal brace, so the templates above write every brace
    // of the generated Java that way. A literal single quote added to any template line would have
    // to be doubled ('') or it would start a quoted run and swallow text. Null slots are formatted
    // as the text "null".
    method.setBody( MessageFormat.format( body.toString(), bodyParameters ) );
  }

  /**
   * Generates the two public data service invocation methods.
   * 
   * @param webApp The logical representation of the WebApp.
   * @param builderName The name of this builder.
   * @param invokeMethodName The name associated with the data service call.
   * @param invokeWithParamsMethodName The name associated with the SQL call
   *                                   when the caller supplies parameter
   *                                   values.
   * @param inputParameters The SQL parameter definitions that dictate the
   *                        parameters that must be provided by the
   *                        overloaded invocation methods.
   * @param sqlDataSourceBuilderName The name of the SQL Data Source builder.
   * @param sqlStatementBuilderName The name of the SQL Statement builder.
   * @param sqlTransformBuilderName The name of the SQL Transform builder.
   * @param xmlVariableName The name of the XML variable that will contain
   *                        the result of this data service, or null if none.
   * @param shadowXmlVariableName The name of the shadow XML variable is used
   *                              to get various STP artifacts when an STP
   *                              is invoked.  This argument should be null if
   *                              the SQL statement is anything other than an
   *                              stored procedure call or the SQL statement
   *                              consists of a fully parametized method call.
   * @param returnType The name of the return type, which determines what type
   *                   of method should be generated.
   */
  protected void generateInvokeMethods( WebApp webApp, String builderName, String invokeMethodName, String invokeWithParamsMethodName, IXml inputParameters, String sqlDataSourceBuilderName, String sqlStatementBuilderName, String sqlTransformBuilderName, String xmlVariableName, String shadowXmlVariableName, String returnType )
  {
    // Generate the base method.
    String invokeBaseMethodName = new StringBuffer().append( invokeMethodName ).append( "Base" ).toString();
    // All public entry points route to one hidden method named invokeMethodName plus "Base". For
    // example, "ordersInvoke" routes to "ordersInvokeBase".
    generateInvokeMethodBase( webApp, builderName, invokeBaseMethodName, inputParameters, sqlDataSourceBuilderName, sqlStatementBuilderName, sqlTransformBuilderName, xmlVariableName, shadowXmlVariableName, returnType );
    
    // Generate the invoke methods.
    Object parameters[] =
    {
      /* {0} */ builderName,
      /* {1} */ invokeBaseMethodName,
      /* {2} */ returnType,
      /* {3} */ ""
    };
    Method method = webApp.addMethod( invokeMethodName );
    StringBuffer bodyBuffer = new StringBuffer();
    
    method.addImport( "java.util.Map" );

    // Generate the method body for a queryable SQL statement.    
    if( returnType != null && ! "void".equals( returnType ) )
    {
      method.setReturnType( returnType );
      method.addImport( returnType );
      
      bodyBuffer.append( "'{'\n" );
      bodyBuffer.append( "  Map invokeParameters = null;\n" );
      // In the no-arg method slot {3} is empty, so the base method gets a null parameter map.
      bodyBuffer.append( "{3}" );
      bodyBuffer.append( "  return ({2}) webAppAccess.callMethod( \"{1}\", invokeParameters );\n" );
      bodyBuffer.append( "'}'\n" );
      method.setBody( MessageFormat.format( bodyBuffer.toString(), parameters ) );
    }
    
    // Else generate the method body for a non-queryable SQL statement.
    else
    {
      method.setReturnType( "void" );
      bodyBuffer.append( "'{'\n" );
      bodyBuffer.append( "  Map invokeParameters = null;\n" );
      bodyBuffer.append( "{3}" );
      bodyBuffer.append( "  webAppAccess.callMethod( \"{1}\", invokeParameters );\n" );
      bodyBuffer.append( "'}'\n" );
      method.setBody( MessageFormat.format( bodyBuffer.toString(), parameters ) );
    }
    
    // Generate the invoke method taking parameters only if input parameters
    // are defined.
    if( inputParameters != null )
    {
      // If there is at least one parameter defined...
      List children = inputParameters.getChildren();
      // The with-params method exists only when at least one Input or InputOutput parameter was
      // copied, or the aliased statement builder exported one. Otherwise only the no-arg method is
      // generated.
      if( ! children.isEmpty() )
      {
        method = webApp.addMethod( invokeWithParamsMethodName );
        StringBuffer parameterBuffer = new StringBuffer();
        method.addImport( "java.util.Map" );
        method.addImport( "java.util.HashMap" ); //$NON-NLS-1$
  
        // Generate the method body for a queryable SQL statement.    
        if( returnType != null && ! "void".equals( returnType ) )
        {
          method.setReturnType( returnType );
          method.addImport( returnType );
        }
        else
        {
          method.setReturnType( "void" );
        }
        
        // Generate the source to build the invocation parameter map.
        parameterBuffer.append( "\n" );
        parameterBuffer.append( "  // Build invocation parameter map to be used when the SQL statement\n" );
        parameterBuffer.append( "  // is prepared for execution.  The values provided in this map will be\n" );
        parameterBuffer.append( "  // used in place of the parameter bindings defined in the builder inputs.\n\n" );
        parameterBuffer.append( "  invokeParameters = new HashMap();\n" );
        
        // Generate the method declaration and body source.
        for( Iterator i = children.iterator(); i.hasNext(); )
        {
          IXml parameter = (IXml) i.next();

          // Get the important parameter definition data.
          String position = suppressBlankString( parameter.getText( "Position" ) );
          String typeCast = suppressBlankString( parameter.getText( "TypeCast" ) );
          // Each argument is named after its SQL position. For Position "2" the argument is
          // "position2", and the generated line is "invokeParameters.put( new Integer( 2 ),
          // position2 );".
          String parameterName = new StringBuffer().append( "position" ).append( position ).toString();
          // Parameters whose TypeCast is absent, Automatic or Custom get an Object argument,
          // because their Java type is only settled when the value is cast. All other casts are
          // mapped through SqlUtilities.toJavaType.
          String javaType = ( typeCast == null || "Automatic".equals( typeCast ) || "Custom".equals( typeCast) ? "Object" : SqlUtilities.toJavaType( typeCast ) );
          
          // Add the parameter to the method.
          method.addArgument( parameterName, javaType );
          
          // Append the corresponding source to populate the invocation parameter map.
          parameterBuffer.append( "  invokeParameters.put( new Integer( " ).append( position ).append( " ), " ).append( parameterName ).append( " );\n" );
        }
        parameterBuffer.append( "\n" );
        // The map-building fragment contains no braces or single quotes, so formatting it only
        // fixes the text. Its result becomes slot {3}, and MessageFormat inserts argument text as
        // it stands without parsing it again. The with-params body is the same bodyBuffer as the
        // no-arg method, but {3} now fills the map instead of being empty.
        parameters[ 3 ] = MessageFormat.format( parameterBuffer.toString(), parameters ); 
        method.setBody( MessageFormat.format( bodyBuffer.toString(), parameters ) );
      }
    }
  }

  /**
   * Generates the data service methods that retrieve individual or indexed
   * elements from a complete XML result set.  These methods allow the caller
   * to retrieve only the desired elements from the result set instead of
   * exposing a potentially large XML document to the service caller for
   * results that are not modified by the builder.  These methods are
   * generated only if:
   * <OL>
   *   <LI>The result set is provided in a complete XML document and
   *   <LI>the SQL statement is a call to a stored procedure or is a
   *       indirect statement; that is, fully parametized statement
   *       whose result set is returned using an XML method.
   * </OL>
   * 
   * @param webApp The logical representation of the WebApp.
   * @param builderName The name of this builder.
   * @param getTextByIndexMethodName The name associated with the data service
   *                                 call that retrieves an element as text
   *                                 by referencing an index.
   * @param getTextByPositionMethodName The name associated with the data
   *                                    service call that retrieves an element
   *                                    as text identified by its STP position.
   * @param getXmlByIndexMethodName The name associated with the data service
   *                                call that retrieves an element as XML.
   *                                The element is identified by its index.
   * @param getXmlByPositionMethodName The name associated with the data
   *                                   service call that retrieves an element
   *                                   as XML identified by its STP position.
   * @param xmlVariableName The name of the XML variable that will contain
   *                        the result of this data service, or null if none.
   * @param shadowXmlVariableName The name of the shadow XML variable is used
   *                              to get various STP artifacts when an STP
   *                              is invoked.  This argument should be null if
   *                              the SQL statement is anything other than an
   *                              stored procedure call or the SQL statement
   *                              consists of a fully parametized method call.
   */
  protected void generateStpArtifactGetMethods( WebApp webApp, String builderName, String getTextByIndexMethodName, String getTextByPositionMethodName, String getXmlByIndexMethodName, String getXmlByPositionMethodName, String xmlVariableName, String shadowXmlVariableName )
  {
    // All four getter methods read the shadow variable. With no shadow variable name, none of them
    // is generated.
    Method method = null;
    String returnType = null;
    StringBuffer body = null;

    // The four methods only need to be generated if a stored procedure will
    // be invoked or a indirect statement was given.
    if( shadowXmlVariableName != null )
    {
      body = new StringBuffer();
      
      // Assemble the core body of the the four get methods; the string "{1}"
      // will be replaced with a dynamic fragment of the XPath.
      body.append( "'{'\n" );
      body.append( "  {0} value = null;\n" );
      body.append( "\n" );
      body.append( "  try\n" );
      body.append( "  '{'\n" );
      body.append( "    // Create the actual XPath used to identify the output element\n" );
      body.append( "    // the caller wants to retrieve from the STP output XML.  If they\n" );
      body.append( "    // provided a custom subpath, then add it as a suffix to the core\n" );
      body.append( "    // XPath used to identify the output element selected.  Note that\n" );
      body.append( "    // the custom subpath must start with an element name.\n" );
      // A blank or null subPath adds nothing. Otherwise it is joined to the core XPath with a "/"
      // separator.
      body.append( "    subPath = (subPath == null || subPath.trim().length() == 0) ? \"\" : \"/\" + subPath;\n" );
      body.append( "    final String xPath = \"CallableStatementResultData/Output{1}\" + subPath;\n" );
      body.append( "\n" );
      body.append( "    final Variables variables = webAppAccess.getVariables();\n" );
      body.append( "    IXml outputXml = (IXml) variables.getObject( \"" ).append( shadowXmlVariableName ).append( "\" );\n" );
      body.append( "\n" );
      // The getter returns null when the shadow variable is unset or the XPath matches nothing.
      body.append( "    if( outputXml != null && (outputXml = outputXml.findElement( xPath )) != null )\n" );
      body.append( "      value = outputXml.{2};\n" );
      body.append( "  '}'\n" );
      body.append( "  catch( Exception e )\n" );
      body.append( "  '{'\n" );
      body.append( "    throw new WebAppRuntimeException( e );\n" );
      body.append( "  '}'\n" );
      body.append( "\n" );
      body.append( "  return value;\n" );
      body.append( "'}'\n" );
      
      // Generate the public method that retrieves an element as text by index.
      method = webApp.addMethod( getTextByIndexMethodName );
      method.addImport( "com.valvatia.webapp.Variables" );
      method.addImport( "com.valvatia.webapp.engine.WebAppRuntimeException" );
      method.addArgument( "index", "int" );
      method.addArgument( "subPath", "String" );
      returnType = "String";
      method.setReturnType( "String" );
      // Slot {1} completes the XPath string literal in the generated code. With index 2 and
      // subPath "Value", the method looks up "CallableStatementResultData/Output[2]/Value". Slot
      // {2} chooses the accessor, and the text variants read getText().
      method.setBody( MessageFormat.format( body.toString(), returnType, "[\" + index + \"]", "getText()" ) );
  
      // Generate the public method that retrieves an element as XML by index.
      method = webApp.addMethod( getXmlByIndexMethodName );
      method.addImport( "com.valvatia.webapp.Variables" );
      method.addImport( "com.valvatia.webapp.engine.WebAppRuntimeException" );
      method.addArgument( "index", "int" );
      method.addArgument( "subPath", "String" );
      returnType = "IXml";
      method.setReturnType( "IXml" );
      // The XML variants return cloneElement(), a copy, so changes the caller makes do not reach
      // the shadow variable's content.
      method.setBody( MessageFormat.format( body.toString(), returnType, "[\" + index + \"]", "cloneElement()" ) );
  
      // Generate the public method that retrieves an element as text by position.
      method = webApp.addMethod( getTextByPositionMethodName );
      method.addImport( "com.valvatia.webapp.Variables" );
      method.addImport( "com.valvatia.webapp.engine.WebAppRuntimeException" );
      method.addArgument( "position", "int" );
      method.addArgument( "subPath", "String" );
      returnType = "String";
      method.setReturnType( "String" );
      // The position variants filter on the Position attribute, not on order. Position 3 gives
      // "CallableStatementResultData/Output[@Position=3]".
      method.setBody( MessageFormat.format( body.toString(), returnType, "[@Position=\" + position + \"]", "getText()" ) );
  
      // Generate the public method that retrieves an element as XML by position.
      method = webApp.addMethod( getXmlByPositionMethodName );
      method.addImport( "com.valvatia.webapp.Variables" );
      method.addImport( "com.valvatia.webapp.engine.WebAppRuntimeException" );
      method.addArgument( "position", "int" );
      method.addArgument( "subPath", "String" );
      returnType = "IXml";
      method.setReturnType( "IXml" );
      method.setBody( MessageFormat.format( body.toString(), returnType, "[@Position=\" + position + \"]", "cloneElement()" ) );
    }
  }

  /**
   * Invokes this builder.  Configuring the builder requires the setting of
   * a variety of input parameters as illustrated below.
   * 
   * <TABLE border="1" cellspacing="0" cellpadding="6" width="100%">
   *   <TR>
   *     <TH>Name</TH>
   *     <TH>Type</TH>
   *     <TH>Description</TH>
   *   </TR>
   *   <TR>
   *     <TD>DynamicWhereClause</TD>
   *     <TD>Boolean</TD>
   *     <TD>Only considered for SELECT statements.  Dynamic WHERE clauses
   *         are deprecated; a message is logged when this is set.</TD>
   *   </TR>
   *   <TR>
   *     <TD>FireEvents</TD>
   *     <TD>Boolean</TD>
   *     <TD>The default value is false.  When the value is
   *         <code>true</code>, enables all <i>Acquire Connection</i> and
   *         <i>Release Connection</i> events in the <i>SQL Data Source</i>
   *         builder, all <i>Create Statement</i> events in the <i>SQL
   *         Statement</i> builders and all execution events in the <i>SQL
   *         Transform</i> builders.</TD>
   *   </TR>
   *   <TR>
   *     <TD>InvokeMethodName</TD>
   *     <TD>String (Java Identifier)</TD>
   *     <TD>The name of the invocation method that takes no inputs.  If
   *         this parameter is left blank, the default value is the string
   *         <i>BuilderName</i> plus the suffix <code>Invoke</code>.</TD>
   *   </TR>
   *   <TR>
   *     <TD>InvokeWithParamsMethodName</TD>
   *     <TD>String (Java Identifier)</TD>
   *     <TD>The simple name that identifies the invocation point when
   *         inputs are required.  If this parameter is left blank, the
   *         default value is the string <i>BuilderName</i> plus the suffix
   *         <code>InvokeWithParams</code>.</TD>
   *   </TR>
   *   <TR>
   *     <TD>LogSqlStatements</TD>
   *     <TD>Boolean</TD>
   *     <TD>The default value is false.  When the value is
   *         <code>true</code>, enables <i>Log SQL</i> statements in the
   *         <i>SQL Statement</i> builders.</TD>
   *   </TR>
   *   <TR>
   *     <TD>LogServerStats</TD>
   *     <TD>Boolean</TD>
   *     <TD>The default value is false.  When the value is
   *         <code>true</code>, enables all <i>Log Server Statistics</i>
   *         events in the <i>SQL Data Source</i> builder, <i>SQL Statement</i>
   *         builder, and the <i>SQL Transform</i> builder.</TD>
   *   </TR>
   *   <TR>
   *     <TD>LogSqlWarnings</TD>
   *     <TD>Boolean</TD>
   *     <TD>The default value is false.  When the value is
   *         <code>true</code>, enables all <i>Log SQL Warnings</i>
   *         statements in the <i>SQL Statement</i> builders and the <i>SQL
   *         Transform</i> builders, if included.</TD>
   *   </TR>
   *   <TR>
   *     <TD>Name</TD>
   *     <TD>String (Java Identifier)</TD>
   *     <TD>Whatever is entered is used as the root name of the monikers
   *     of all the builders that are launched while invoking this builder.
   *     It must be a valid Java identifier.</TD>
   *   </TR>
   *   <TR>
   *     <TD>Parameters</TD>
   *     <TD>IXml</TD>
   *     <TD>The contents of this element are copied to the <i>SQL
   *         Statement</i> builder inputs with indicated value casting names
   *         converted from <i>ValueSetCastMethod</i> to the <i>Value</i>.</TD>
   *   </TR>
   *   <TR>
   *     <TD>ParameterBinding</TD>
   *     <TD>String</TD>
   *     <TD><i>AutoCreateDistinctVariables</i> creates distinct variables
   *         for the <i>SQL Statement</i> input parameters and
   *         <i>AutoCreateXMLVariable</i> creates an XML variable for them;
   *         any other value, such as <i>Manual</i>, creates no
   *         variables.</TD>
   *   </TR>
   *   <TR>
   *     <TD>Concurrency</TD>
   *     <TD>String</TD>
   *     <TD>The concurrency of the rowset; only used for SELECT, stored
   *         procedure and indirect statements.</TD>
   *   </TR>
   *   <TR>
   *     <TD>SchemaGeneration</TD>
   *     <TD>String</TD>
   *     <TD>Choose a scheme for generating XML schema that defines the XML
   *         returned by this builder.  <i>OmitGenerationStep</i> (the
   *         default) bypasses schema generation entirely;
   *         <i>UseExistingUrlFileVariable</i> imports an existing schema;
   *         <i>FromSQLStatement</i> and <i>FromAlternateSQLStatement</i>
   *         generate schema from the SQL statement or from the alternate
   *         SQL statement.</TD>
   *   </TR>
   *   <TR>
   *     <TD>SchemaLocation</TD>
   *     <TD>String</TD>
   *     <TD>Selects an existing schema that will used to define the XML
   *         that is returned by this builder.</TD>
   *   </TR>
   *   <TR>
   *     <TD>SchemaImportRule</TD>
   *     <TD>String</TD>
   *     <TD>Specifies the rule regarding the importation of the referenced
   *         schema into the WebApp.</TD>
   *   </TR>
   *   <TR>
   *     <TD>SchemaRegenTime</TD>
   *     <TD>String</TD>
   *     <TD>Indicates when schema will be regenerated.  The default value
   *         is <i>OnlyWhenSQLBuilderChangesAreDetected</i>.</TD>
   *   </TR>
   *   <TR>
   *     <TD>SqlDataSource</TD>
   *     <TD>String (List)</TD>
   *     <TD>The value for the <i>Data Source</i> parameter in the
   *         <i>SQL Data Source</i> builder.</TD>
   *   </TR>
   *   <TR>
   *     <TD>SqlDataSourceBuilder</TD>
   *     <TD>String (Moniker)</TD>
   *     <TD>The name of an existing <i>SQL Data Source</i> builder that
   *         the <i>SQL Call</i> builder should use to acquire the
   *         connection to the database.</TD>
   *   </TR>
   *   <TR>
   *     <TD>SqlStatement</TD>
   *     <TD>String</TD>
   *     <TD>The value for the <i>SQL Statement</i> parameter in the
   *         <i>SQL Statement</i> builder.</TD>
   *   </TR>
   *   <TR>
   *     <TD>SqlStatementBuilder</TD>
   *     <TD>String (Moniker)</TD>
   *     <TD>The name of an existing <i>SQL Statement</i> builder whose
   *         statement and input parameters the <i>SQL Call</i> builder
   *         should use.</TD>
   *   </TR>
   *   <TR>
   *     <TD>SqlTransformBuilder</TD>
   *     <TD>String (Moniker)</TD>
   *     <TD>The name of an existing <i>SQL Transform</i> builder whose
   *         transform result is used to produce an XML result set.</TD>
   *   </TR>
   *   <TR>
   *     <TD>TopElementName</TD>
   *     <TD>String (Java Identifier)</TD>
   *     <TD>The value for the <i>Top Element Name</i> parameter in the
   *         <i>SQL Transform</i> builder.  The default value is
   *         <i>RowSet</i>.</TD>
   *   </TR>
   *   <TR>
   *     <TD>RowElementName</TD>
   *     <TD>String (Java Identifier)</TD>
   *     <TD>The value for the <i>Row Element Name</i> parameter in the
   *         <i>SQL Transform</i> builder.  The default value is
   *         <i>Row</i>.</TD>
   *   </TR>
   *   <TR>
   *     <TD>TransformResult</TD>
   *     <TD>String</TD>
   *     <TD>Choose a scheme for transforming the result sets returned by this
   *         SQL statement into XML.  <i>None</i> (the default) creates no
   *         <i>SQL Transform</i> builder, <i>CompleteXmlDocument</i> returns
   *         an XML document and <i>PagedXmlDataRetriever</i> returns a data
   *         retriever.</TD>
   *   </TR>
   * </TABLE>
   * 
   * @param genContext The generation context for this builder.
   * @param webApp The logical representation of the WebApp.
   * @param builderCall The state of this invocation of the builder.
   * @param builderInputs The inputs to this builder.
   */
  public void doBuilderCall( GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs )
  {
    // Get miscellaneous back-end flags.
    String builderName = suppressBlankString( builderInputs.getString( "Name", null ) ); //$NON-NLS-1$
    // Every generated name is derived from the builder name. Name "orders" gives
    // "ordersDataSource", "ordersStatement", "ordersTransform", "ordersInvoke" and
    // "ordersInvokeBase". Generation stops here before anything is created.
    if( ! SqlUtilities.isValidJavaIdentifier( builderName ) )
    {
      builderCall.addMessage( BuilderCall.SEVERITY_ERROR, new StringBuffer().append( "The builder name \"" ).append( builderName ).append( "\" must be a valid Java identifier; regeneration terminated." ).toString() ); //$NON-NLS-1$ //$NON-NLS-2$
      return;
    }
    String parameterBinding = suppressBlankString( builderInputs.getString( "ParameterBinding", null ) );
    String schemaGeneration = suppressBlankString( builderInputs.getString( "SchemaGeneration", "OmitGenerationStep" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    String schemaRegenTime = suppressBlankString( builderInputs.getString( "SchemaRegenTime", "OnlyWhenSQLBuilderChangesAreDetected" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    String transformResult = suppressBlankString( builderInputs.getString( "TransformResult", "None" ) ); //$NON-NLS-1$ //$NON-NLS-2$
    String sqlDataSourceBuilderName = suppressBlankString( builderInputs.getString( "SqlDataSourceBuilder", null ) ); //$NON-NLS-1$
    String sqlStatementBuilderName = suppressBlankString( builderInputs.getString( "SqlStatementBuilder", null ) ); //$NON-NLS-1$
    String sqlTransformBuilderName = suppressBlankString( builderInputs.getString( "SqlTransformBuilder", null ) ); //$NON-NLS-1$
    boolean logSqlStatements = builderInputs.getBoolean( "LogSqlStatements", false ); //$NON-NLS-1$
    boolean logSqlWarnings = builderInputs.getBoolean( "LogSqlWarnings", false ); //$NON-NLS-1$
    boolean logServerStats = builderInputs.getBoolean( "LogServerStats", false ); //$NON-NLS-1$
    boolean fireEvents = builderInputs.getBoolean( "FireEvents", false ); //$NON-NLS-1$
    String invokeMethodName = suppressBlankString( builderInputs.getString( "InvokeMethodName", new StringBuffer().append( builderName ).append( "Invoke" ).toString() ) ); //$NON-NLS-1$ //$NON-NLS-2$
    String sqlStatementForSchemaBuilderName = new StringBuffer().append( builderName ).append( "StatementForSchema" ).toString(); //$NON-NLS-1$
    String sqlSchemaBuilderName = new StringBuffer().append( builderName ).append( "Schema" ).toString(); //$NON-NLS-1$
    String sqlStatement = null;
    IXml inputParametersXml = null;
    IXml outputParametersXml = null;
    
    // Add the DataService that other developers call to execute this SQL statement.
    // This service has a single operation that is described by the method call.
    DataService dataService = webApp.addDataService( builderName );
    dataService.putProperty( "Type", "SQL Call" );
    // The "execute" operation is bound to the invoke method's name here. The method itself is
    // generated near the end of this call.
    ServiceOperation serviceOperation = dataService.addOperation( "execute", invokeMethodName ); //$NON-NLS-1$
    
    // If no overriding SQL Data Source builder was provided in the inputs...
    if( sqlDataSourceBuilderName == null )
    {
      // Generate the SQL Data Source builder output using the caller's inputs.
      sqlDataSourceBuilderName = new StringBuffer().append( builderName ).append( "DataSource" ).toString(); //$NON-NLS-1$
      String sqlDataSource = suppressBlankString( builderInputs.getString( "SqlDataSource", null ) ); //$NON-NLS-1$
      SqlDataSource sqlDataSourceBuilder = new SqlDataSource( builderCall, genContext );
      
      // Record the database being used by this data service.
      dataService.putProperty( "Data Source", sqlDataSource );
      
      // Set the builder inputs.
      sqlDataSourceBuilder.setName( sqlDataSourceBuilderName );
      sqlDataSourceBuilder.setDataSourceName( sqlDataSource );
      // The data source builder created here always has connectivity verification turned on.
      sqlDataSourceBuilder.setVerifyConnectivity( true );
      sqlDataSourceBuilder.setLogServerStats( logServerStats );
      sqlDataSourceBuilder.setFireAcquireEvents( fireEvents );
      sqlDataSourceBuilder.setFireReleaseEvents( fireEvents );

      // A data source builder is only created when no existing one was named. Otherwise the named
      // builder is used as is.
      sqlDataSourceBuilder.invokeBuilder();
    }

    // If no overriding SQL Statement builder was provided in the inputs...
    if( sqlStatementBuilderName == null )
    {
      // Generate the SQL Statement builder output using the caller's inputs.
      sqlStatementBuilderName = new StringBuffer().append( builderName ).append( "Statement" ).toString(); //$NON-NLS-1$
      sqlStatement = suppressBlankString( builderInputs.getString( "SqlStatement", null ) ); //$NON-NLS-1$

      // It is mandatory that the SQL statement have a value.
      if( sqlStatement == null )
      {
        builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlCallBuilder.The___SQL_Statement___input_is_null;_cannot_generate_builder_output_429") ); //$NON-NLS-1$
      }
      else
      {
        boolean isSelectStatement, hasDynamicWhereClause, isStpCallStatement, isIndirectStatement;
        SqlStatement sqlStatementBuilder = null;
        
        // Record the SQL statement being used by this data service.
        dataService.putProperty( "SQL Statement", sqlStatement );
        
        // Set the builder inputs.
        sqlStatementBuilder = new SqlStatement( builderCall, genContext );
        sqlStatementBuilder.setName( sqlStatementBuilderName );
        sqlStatementBuilder.setSqlStatement( sqlStatement );
        // Input variables are not auto-created by the statement builder. This builder creates them
        // below, according to ParameterBinding, and ties them to the service operation.
        sqlStatementBuilder.setAutoCreateInputs( "Manual" );

        // Get properties useful to SELECT statements.
        isSelectStatement = isSelectStatement( sqlStatement );
        // DynamicWhereClause is only read for SELECT statements. For all other statements it is
        // ignored and no deprecation message is logged.
        hasDynamicWhereClause = isSelectStatement && builderInputs.getBoolean( "DynamicWhereClause", false ); //$NON-NLS-1$
        isStpCallStatement = isStpCallStatement( sqlStatement );
        isIndirectStatement = isIndirect( sqlStatement );
        
        // Log a message indicating that dynamic WHERE clauses are deprecated.
        if( hasDynamicWhereClause )
          builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString( "SqlCallBuilder_DWC_deprecated" ) ); //$NON-NLS-1$
  
        // If the statement is a select statement, call, or indirect SQL call...
        if( isSelectStatement || isStpCallStatement || isIndirectStatement )
        {
          // Get STP and SELECT statement properties.
          sqlStatementBuilder.setConcurrency( suppressBlankString( builderInputs.getString( "Concurrency", null ) ) ); //$NON-NLS-1$
          sqlStatementBuilder.setScrollType( suppressBlankString( builderInputs.getString( "ScrollType", null ) ) ); //$NON-NLS-1$
        }
        
        // If parameters were given, set the builder inputs to put placeholders
        // in the SQL statement and to define output parameters.
        IXml parameters = builderInputs.getXml( "Parameters", null ); //$NON-NLS-1$
        
        // Generate the inputs for the statement builder based on the parameters from the "SQL Call" builder.
        inputParametersXml = generateInputParameters( builderCall, parameters );
        outputParametersXml = generateOutputParameters( builderCall, parameters );
        sqlStatementBuilder.setInputParameters( inputParametersXml );
        sqlStatementBuilder.setOutputParameters( outputParametersXml );
        
        // Generate the variables used by the inputs as needed.
        if( ! "Manual".equalsIgnoreCase( parameterBinding ) )
        {
          if( "AutoCreateDistinctVariables".equalsIgnoreCase( parameterBinding ) )
            SqlStatementBuilder.generateDistinctInputVariables( inputParametersXml, webApp, builderCall, serviceOperation );
          else if( "AutoCreateXMLVariable".equalsIgnoreCase( parameterBinding ) )
            SqlStatementBuilder.generateXmlInputVariables( inputParametersXml, webApp, builderCall, genContext, serviceOperation );
        }
        
        sqlStatementBuilder.setLogSqlStatements( logSqlStatements );
        sqlStatementBuilder.setLogSqlWarnings( logSqlWarnings );
        sqlStatementBuilder.setLogServerStats( logServerStats );
        sqlStatementBuilder.setFireCreateEvents( fireEvents );
        
        sqlStatementBuilder.invokeBuilder();
      }
    }
    
    // The SQL Statement builder was provided; get the properties that are
    // referenced elsewhere from it.
    else
    {
      // Get the SQL statement text from the aliased builder.
      sqlStatement = SqlBuilderComm.getExportedInputText( webApp, sqlStatementBuilderName, "SqlStatement" );
      
      // Replace the parameter inputs with other builder's parameters from
      // the aliased "SQL Statement" builder.
      inputParametersXml = XmlUtil.create( "top" );
      IXml builderInputParameters = SqlBuilderComm.getExportedInput( webApp, sqlStatementBuilderName, "InputParameters" );
      if( builderInputParameters != null )
        inputParametersXml.copyContent( builderInputParameters );
    }

    // If there is no SQL, report it.
    if( (sqlStatement = suppressBlankString( sqlStatement )) == null )
    {
      if( suppressBlankString( builderInputs.getString( "SqlStatementBuilder", null ) ) == null ) //$NON-NLS-1$
        builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlCallBuilder.A___SQL_Statement___input_must_be_given._451") ); //$NON-NLS-1$
      else
        builderCall.addMessage( BuilderCall.SEVERITY_ERROR, StringUtil.printf( Messages.getString("SqlCallBuilder.The___SQL_Statement___from_over-ride_builder___452"), sqlStatementBuilderName ) ); //$NON-NLS-1$
    }

    // If a result set will be generated...
    if( resultSetIsPossible( sqlStatement ) )
    {
      // If no over-riding SQL Transform builder is provided, create it.  The
      // option to return no result at all may be selected.
      if( sqlTransformBuilderName == null )
      {
        // Generate the SQL Transform builder output using the caller's inputs.
        // Or bypass creating it completely if necessary. 
        if( ! "None".equals( transformResult ) )
        {
          sqlTransformBuilderName = new StringBuffer().append( builderName ).append( "Transform" ).toString(); //$NON-NLS-1$
          
          String topElementName, rowElementName;
          SqlTransformToXml sqlTransformBuilder;
          sqlTransformBuilder = new SqlTransformToXml( builderCall, genContext );
          topElementName = suppressBlankString( builderInputs.getString( "TopElementName", "RowSet" ) ); //$NON-NLS-1$ //$NON-NLS-2$
          rowElementName = suppressBlankString( builderInputs.getString( "RowElementName", "Row" ) ); //$NON-NLS-1$ //$NON-NLS-2$
          
          // Set the builder inputs.
          sqlTransformBuilder.setName( sqlTransformBuilderName );
          sqlTransformBuilder.setTransformResult( transformResult );
          sqlTransformBuilder.setTopElementName( topElementName );
          sqlTransformBuilder.setRowElementName( rowElementName );
          sqlTransformBuilder.setLogSqlWarnings( logSqlWarnings );
          sqlTransformBuilder.setLogServerStats( logServerStats );
          sqlTransformBuilder.setFireExecutionEvents( fireEvents );
          
          sqlTransformBuilder.invokeBuilder();
        }
      }
      
      // The SQL Transform builder was provided.
      else
      {
        // Use the transform result of the given SQL Transform builder.
        transformResult = SqlBuilderComm.getExportedInputText( webApp, sqlTransformBuilderName, "TransformResult" );
      }
      
      // Mark the Variable used by aliased SQL Transform builder as a
      // dependency of this SQL Call builder.
      String transformVariableName = SqlBuilderComm.getExportedInputText( webApp, sqlTransformBuilderName, "XmlVariableName" );
      // The transform's XML variable is marked as a dependency of this builder.
      Variable transformVariable = webApp.getVariable( transformVariableName );
      SqlBuilderComm.markAsDependent( builderName, transformVariable );
      
      // Issue a warning if the transform variable features a shared
      // representation.
      if( SqlBuilderComm.artifactIsShared( transformVariable ) )
      {
        String message = StringUtil.printf( Messages.getString("SqlCallBuilder.This_builder_appears_to_be_sharing_SQL_Transform___495"), sqlTransformBuilderName, transformVariableName );
        // A shared transform variable is reported at level 2 and does not stop generation.
        builderCall.addMessage( BuilderCall.SEVERITY_WARNING, message );
      }
      
      // Generate schema, if allowed.
      if( ! "OmitGenerationStep".equalsIgnoreCase( schemaGeneration ) )
      {
        // If an existing Schema is referenced, import it with a Schema builder.
        if( "UseExistingUrlFileVariable".equalsIgnoreCase( schemaGeneration ) )
        {
          String schemaLocation = suppressBlankString( builderInputs.getString( "SchemaLocation", null ) ); //$NON-NLS-1$
          String schemaImportRule = suppressBlankString( builderInputs.getString( "SchemaImportRule", null ) ); //$NON-NLS-1$
          String importedSchemaBuilderName = new StringBuffer().append( builderName ).append( "ImportedSchema" ).toString();
          Schema importedSchemaBuilder = new Schema( builderCall, genContext );
          
          importedSchemaBuilder.setName( importedSchemaBuilderName );
          importedSchemaBuilder.setSchemaSourceType( "Existing" ); //$NON-NLS-1$
          importedSchemaBuilder.setURI( schemaLocation );
          // The flag is passed as the string "true" or "false", not as a boolean.
          importedSchemaBuilder.setDesignTimeImportCheckBox( "ImportOnlyAtDesignTime".equalsIgnoreCase( schemaImportRule ) ? "true" : "false" );
          
          importedSchemaBuilder.invokeBuilder();

          // Point the SQL Transform builder's XML variable at the top element
          // of the imported schema.
          if( sqlTransformBuilderName != null )
          {
            String xmlVariableName = SqlBuilderComm.getExportedInputText( webApp, sqlTransformBuilderName, "XmlVariableName" ); //$NON-NLS-1$
            String topElementName = SqlBuilderComm.getExportedInputText( webApp, sqlTransformBuilderName, "TopElementName" ); //$NON-NLS-1$
            Variable xmlVariable = webApp.getVariable( xmlVariableName );
            // For example, an imported schema builder "ordersImportedSchema" and a top element
            // "RowSet" give the schema path "ordersImportedSchema/RowSet".
            xmlVariable.setSchemaPath( new StringBuffer().append( importedSchemaBuilderName ).append( "/" ).append( topElementName ).toString() ); //$NON-NLS-1$
          }
        }
        
        // Otherwise, a schema must be generated.
        else
        {
          // The SQL statement that is fed to the schema generator is either
          // the same as the one for this data service or an alternate one,
          // depending on the user's choice.
          String targetSqlStatementInput = null;
          String sqlStatementForSchema = null;
          
          // Use the SQL statement of this SQL call.
          if( "FromSQLStatement".equalsIgnoreCase( schemaGeneration ) )
          {
            // The quoted input name is only used to fill in the message when no SQL is available
            // for schema generation.
            targetSqlStatementInput = "\"SQL Statement\""; //$NON-NLS-1$
            sqlStatementForSchema = suppressBlankString( sqlStatement );
          }
          
          // Use an alternate SQL statement from the caller.
          else if( "FromAlternateSQLStatement".equalsIgnoreCase( schemaGeneration ) )
          {
            targetSqlStatementInput = "\"Alternate SQL\""; //$NON-NLS-1$
            sqlStatementForSchema = suppressBlankString( builderInputs.getString( "AlternateSqlStatement", null ) ); //$NON-NLS-1$
          }
          
          // If no SQL statement is available to generate schema...
          if( sqlStatementForSchema == null )
          {
            builderCall.addMessage( BuilderCall.SEVERITY_ERROR, StringUtil.printf( Messages.getString( "SqlCallBuilder.The__475" ), targetSqlStatementInput ) ); //$NON-NLS-1$
          }
          
          // Otherwise, a SQL statement is available to generate schema.
          else
          {
            SqlStatement sqlStatementForSchemaBuilder = new SqlStatement( builderCall, genContext );

            // Write out the SQL Statement builder used for schema generation,
            // but do not expose its WebApp artifacts.
            sqlStatementForSchemaBuilder.setName( sqlStatementForSchemaBuilderName );
            sqlStatementForSchemaBuilder.setSqlStatement( sqlStatementForSchema );
            // A separate statement builder feeds schema generation. It creates its own distinct
            // input variables and hides its WebApp artifacts, so nothing it generates shows up
            // beside the data service.
            sqlStatementForSchemaBuilder.setAutoCreateInputs( "AutoCreateDistinctVariables" );
            sqlStatementForSchemaBuilder.setHideWebAppArtifacts( true );
            sqlStatementForSchemaBuilder.setLogSqlStatements( logSqlStatements );
            sqlStatementForSchemaBuilder.setLogSqlWarnings( logSqlWarnings );
            sqlStatementForSchemaBuilder.setLogServerStats( logServerStats );
            sqlStatementForSchemaBuilder.setFireCreateEvents( fireEvents );
            
            // Invoke the builder, ignoring all output.
            sqlStatementForSchemaBuilder.invokeBuilder();
            
            // Write out the SQL Transform builder used for schema generation
            // if none is available yet.
            if( sqlTransformBuilderName == null )
            {
              sqlTransformBuilderName = new StringBuffer().append( builderName ).append( "TransformForSchema" ).toString(); //$NON-NLS-1$
              
              SqlTransformToXml sqlTransformBuilder;
              sqlTransformBuilder = new SqlTransformToXml( builderCall, genContext );
              
              // Set the builder inputs.
              sqlTransformBuilder.setName( sqlTransformBuilderName );
              sqlTransformBuilder.setTransformResult( "CompleteXmlDocument" );
              sqlTransformBuilder.setLogSqlWarnings( logSqlWarnings );
              sqlTransformBuilder.setLogServerStats( logServerStats );
              sqlTransformBuilder.setFireExecutionEvents( fireEvents );
              
              // Invoke the builder, ignoring all output.
              sqlTransformBuilder.invokeBuilder();
            }
            
            // Finally, generate a schema for the given SQL call.
            SqlToXmlSchema sqlSchemaBuilder = new SqlToXmlSchema( builderCall, genContext );
            sqlSchemaBuilder.setName( sqlSchemaBuilderName );
            sqlSchemaBuilder.setGenerateSchema( schemaRegenTime );
            sqlSchemaBuilder.setStatementType( "IndividualSqlStatement" );
            sqlSchemaBuilder.setSqlDataSource( sqlDataSourceBuilderName );
            // The schema is generated from the schema-only statement builder, not the main one.
            // With FromAlternateSQLStatement the two run different SQL.
            sqlSchemaBuilder.setSqlStatement( sqlStatementForSchemaBuilderName );
            sqlSchemaBuilder.setSqlTransform( sqlTransformBuilderName );
            
            sqlSchemaBuilder.invokeBuilder();
          }
        }
      }
    }
    
    // The method names for the STP artifact public methods that are generated
    // to access the XML query result from an STP call.
    String invokeWithParamsMethodName = suppressBlankString( builderInputs.getString( "InvokeWithParamsMethodName", new StringBuffer().append( builderName ).append( "InvokeWithParams" ).toString() ) ); //$NON-NLS-1$ //$NON-NLS-2$
    String getTextByIndexMethodName = suppressBlankString( builderInputs.getString( "GetTextByIndexMethodName", new StringBuffer().append( builderName ).append( "GetTextByIndex" ).toString() ) ); //$NON-NLS-1$ //$NON-NLS-2$
    String getTextByPositionMethodName = suppressBlankString( builderInputs.getString( "GetTextByPositionMethodName", new StringBuffer().append( builderName ).append( "GetTextByPosition" ).toString() ) ); //$NON-NLS-1$ //$NON-NLS-2$
    String getXmlByIndexMethodName = suppressBlankString( builderInputs.getString( "GetXmlByIndexMethodName", new StringBuffer().append( builderName ).append( "GetXmlByIndex" ).toString() ) ); //$NON-NLS-1$ //$NON-NLS-2$
    String getXmlByPositionMethodName = suppressBlankString( builderInputs.getString( "GetXmlByPositionMethodName", new StringBuffer().append( builderName ).append( "GetXmlByPosition" ).toString() ) ); //$NON-NLS-1$ //$NON-NLS-2$
    
    // Generate all data service method invocation output.
    if( resultSetIsPossible( sqlStatement ) )
    {
      // If the result is an XML document present in a specific Variable, the
      // method signatures return a default XML type.
      if( "CompleteXmlDocument".equals( transformResult ) )
      {
        String shadowXmlVariableName = null;
        String xmlVariableName = SqlBuilderComm.getExportedInputText( webApp, sqlTransformBuilderName, "XmlVariableName" ); //$NON-NLS-1$
        
        // Expose the XML variable as the "results" parameter of the operation.
        serviceOperation.addParameter( "results", xmlVariableName, 1 );
        
        // The shadow XML output variable is needed to store the entire XML
        // result of an STP call so that individual STP artifacts may be
        // retrieved.
        if( isIndirect( sqlStatement ) || isStpCallStatement( sqlStatement ) )
        {
          // Create a shadow XML variable that is used to store the entire XML
          // result returned by the method call.
          shadowXmlVariableName = new StringBuffer().append( xmlVariableName ).append( "Shadow" ).toString(); //$NON-NLS-1$
          // The shadow variable is only added if it does not exist yet, so an existing variable of
          // that name is reused.
          if( ! webApp.variableExists( shadowXmlVariableName ) )
            webApp.addVariable( shadowXmlVariableName, "XMLData" );
        }
        // The fully qualified IXml name is used as the return type. The generated base method
        // imports it and refers to IXml unqualified in the shadow block.
        generateInvokeMethods( webApp, builderName, invokeMethodName, invokeWithParamsMethodName, inputParametersXml, sqlDataSourceBuilderName, sqlStatementBuilderName, sqlTransformBuilderName, xmlVariableName, shadowXmlVariableName, "com.valvatia.util.IXml" );
        // With a null shadow variable name this call generates nothing, so the four getter methods
        // exist only for stored procedure and indirect statements.
        generateStpArtifactGetMethods( webApp, builderName, getTextByIndexMethodName, getTextByPositionMethodName, getXmlByIndexMethodName, getXmlByPositionMethodName, xmlVariableName, shadowXmlVariableName );
      }
      
      // Otherwise the result is returned as incremental chunks using a data
      // retriever.
      else if( "PagedXmlDataRetriever".equals( transformResult ) )
      {
        String xmlVariableName = SqlBuilderComm.getExportedInputText( webApp, sqlTransformBuilderName, "XmlVariableName" ); //$NON-NLS-1$
        // A paged retriever is exposed under its own variable name, while a complete document is
        // exposed as "results".
        serviceOperation.addParameter( xmlVariableName, xmlVariableName, 1 );
        generateInvokeMethods( webApp, builderName, invokeMethodName, invokeWithParamsMethodName, inputParametersXml, sqlDataSourceBuilderName, sqlStatementBuilderName, sqlTransformBuilderName, xmlVariableName, null, "com.valvatia.builders.webapp.methods.DataRetriever" );
      }
      
      // Otherwise no result is returned, so the invoke methods return nothing.
      else
      {
        generateInvokeMethods( webApp, builderName, invokeMethodName, invokeWithParamsMethodName, inputParametersXml, sqlDataSourceBuilderName, sqlStatementBuilderName, sqlTransformBuilderName, null, null, null );
      }
    }
    else
    {
      // Generate all data service method invocation output.
      generateInvokeMethods( webApp, builderName, invokeMethodName, invokeWithParamsMethodName, inputParametersXml, sqlDataSourceBuilderName, sqlStatementBuilderName, sqlTransformBuilderName, null, null, null );
    }

    // Store the method names that were generated for this builder.
    IXml exportedInputs = SqlBuilderComm.export( webApp, builderName, null );
    SqlBuilderComm.export( exportedInputs, "InvokeMethodName", invokeMethodName );
    SqlBuilderComm.export( exportedInputs, "InvokeWithParamsMethodName", invokeWithParamsMethodName );
  }
}
