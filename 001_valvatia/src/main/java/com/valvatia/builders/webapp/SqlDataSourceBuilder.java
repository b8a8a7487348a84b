/*
 * Generates, for one builder call, a named web-app variable backed by a SQL DataSource helper,
 * plus two hidden generated methods that create and configure that helper, and can also check that
 * the DataSource is reachable. doBuilderCall reads and checks the inputs, then optionally verifies
 * connectivity: at design time through a remote metadata service, otherwise through a local JNDI
 * lookup and connection attempt. Either way the resulting message list is turned into builder
 * messages. It then emits the source of the create and refresh methods and links the named
 * variable to the create method. It declares a shared event only when acquire or release events
 * are requested and the fire method is not yet present, and finally passes the inputs to
 * SqlBuilderComm.export. Any input starting with "${" counts as an indirect reference and disables
 * verification.
 */
package com.valvatia.builders.webapp;

import com.valvatia.builders.webapp.api.EventDeclaration;
import com.valvatia.builders.webapp.foundation.WebAppBuilder;
import com.valvatia.builders.webapp.methods.SqlBuilderComm;
import com.valvatia.builders.webapp.methods.SqlDbMetaDataService;
import com.valvatia.builders.webapp.methods.SqlUtilities;
import com.valvatia.generation.BuilderCall;
import com.valvatia.generation.BuilderInputs;
import com.valvatia.generation.GenContext;
import com.valvatia.util.IXml;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.Method;
import com.valvatia.webapp.Variable;
import com.valvatia.webapp.WebApp;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.naming.ServiceUnavailableException;
import javax.sql.DataSource;

/**
 * Holds no instance fields, only static constants, so each call works purely from its arguments
 * and the WebApp it is given.
 */
public class SqlDataSourceBuilder implements WebAppBuilder
{
  /**
   * Concrete helper class that the generated methods import, instantiate and pass to the refresh
   * method.
   */
  public static final String helperClass = "com.valvatia.builders.webapp.methods.SqlDataSourceHelper";
  /**
   * Interface type given to the linked object variable, so the variable is declared by interface
   * while the create method builds the concrete helperClass.
   */
  public static final String helperInterfaceClass = "com.valvatia.builders.webapp.methods.SqlDataSource";
  /**
   * Used both as the declaration name and the event name when the event is declared in
   * doBuilderCall.
   */
  public static final String eventName = "SqlDataSourceBuilderEvent";
  /**
   * Method name looked up on the WebApp to decide whether the event has already been declared by
   * an earlier builder call.
   */
  public static final String eventFireMethod = "fireTargetedSqlDataSourceBuilderEvent";
  public static final String acquireEventSubtypeName = "Acquire";
  public static final String releaseEventSubtypeName = "Release";

  /**
   * Reports a single message at error severity; does nothing when either the call or the message
   * is null.
   */
  protected void showMessage( BuilderCall builderCall, String message )
  {
    if ( builderCall != null && message != null ) builderCall.addMessage( BuilderCall.SEVERITY_ERROR, message );
  }

  /**
   * Appends every warning first and then every error, keeping each iterator's order; a null or
   * empty iterator is skipped, and each element is cast to String.
   */
  protected void showMessages( BuilderCall builderCall, Iterator warningMessages, Iterator errorMessages )
  {
    if ( warningMessages != null && warningMessages.hasNext() )
    {
      while ( warningMessages.hasNext() ) builderCall.addMessage( BuilderCall.SEVERITY_WARNING, (String) warningMessages.next() );
    }

    if ( errorMessages != null && errorMessages.hasNext() )
    {
      while ( errorMessages.hasNext() ) builderCall.addMessage( BuilderCall.SEVERITY_ERROR, (String) errorMessages.next() );
    }
  }

  /**
   * Appends one <Message Severity="...">text</Message> child to the list. doBuilderCall later maps
   * a Severity of "Warning" (any case) to a warning and every other value to an error.
   */
  protected void addVerificationMessage( IXml messageList, String severity, String message )
  {
    IXml xmlMessage = XmlUtil.create( "Message" );
    xmlMessage.setAttribute( "Severity", severity );
    xmlMessage.setText( message );
    messageList.addChildElement( xmlMessage );
  }

  /**
   * Design-time verification path. It returns null when any input is indirect, after adding a
   * warning directly to the builder call. Otherwise it returns whatever XML the metadata service
   * produces and forwards the service's own warnings and errors straight to the builder call.
   */
  protected IXml verifyRemoteDataSourceConnectivity( WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs )
  {
    IXml metaData = null;


    // Blank inputs become null, so a missing input and a whitespace-only input take the same path
    // everywhere below.
    String dataSourceName          = suppressBlankString( builderInputs.getString( "DataSourceName",          null ) );
    String dataSourceUser          = suppressBlankString( builderInputs.getString( "DataSourceUser",          null ) );
    String dataSourcePassword      = suppressBlankString( builderInputs.getString( "DataSourcePassword",      null ) );
    String jndiContextFactory      = suppressBlankString( builderInputs.getString( "JndiContextFactory",      null ) );
    String jndiUrl                 = suppressBlankString( builderInputs.getString( "JndiUrl",                 null ) );
    String jndiSecurityPrincipal   = suppressBlankString( builderInputs.getString( "JndiSecurityPrincipal",   null ) );
    String jndiSecurityCredentials = suppressBlankString( builderInputs.getString( "JndiSecurityCredentials", null ) );

    // One indirect value is enough. For example, a literal DataSourceName with JndiUrl set to
    // "${x}" still skips the check, since "${x}" cannot be resolved at design time.
    boolean indirectValuesAreUsed = (dataSourceName != null && dataSourceName.startsWith("${") ) ||
                                    (dataSourceUser != null && dataSourceUser.startsWith("${") ) ||
                                    (dataSourcePassword != null && dataSourcePassword.startsWith("${") ) ||
                                    (jndiContextFactory != null && jndiContextFactory.startsWith("${") ) ||
                                    (jndiUrl != null && jndiUrl.startsWith("${") ) ||
                                    (jndiSecurityPrincipal != null && jndiSecurityPrincipal.startsWith("${") ) ||
                                    (jndiSecurityCredentials != null && jndiSecurityCredentials.startsWith("${") );

    if ( indirectValuesAreUsed )
    {
      builderCall.addMessage( BuilderCall.SEVERITY_WARNING, Messages.getString("SqlDataSourceBuilder.One_or_more_builder_inputs_are_based_upon_indirect_references;_connectivity_to_the_DataSource_cannot_be_verified_16") );
    }
    else
    {
      // Absent inputs are passed as null parameters, so the service receives all seven names on
      // every call.
      SqlDbMetaDataService serviceInstance = SqlDbMetaDataService.getVerifyDataSourceServiceInstance();

      serviceInstance.addParameter( "ds_DataSourceName",          dataSourceName          );
      serviceInstance.addParameter( "ds_JndiContextFactory",      jndiContextFactory      );
      serviceInstance.addParameter( "ds_JndiUrl",                 jndiUrl                 );
      serviceInstance.addParameter( "ds_JndiSecurityPrincipal",   jndiSecurityPrincipal   );
      serviceInstance.addParameter( "ds_JndiSecurityCredentials", jndiSecurityCredentials );
      serviceInstance.addParameter( "ds_DataSourceUser",          dataSourceUser          );
      serviceInstance.addParameter( "ds_DataSourcePassword",      dataSourcePassword      );

      // The call must run before the message iterators are read, because the warnings and errors
      // come from this invocation.
      metaData = serviceInstance.invoke();
      showMessages( builderCall, serviceInstance.getWarningMessages(), serviceInstance.getErrorMessages() );
    }

    return metaData;
  }

  /**
   * Runtime verification path. It never returns null, and the returned list is empty when every
   * step succeeds. The steps run in a fixed order: load the context factory, create the initial
   * context, look up the name, check its type, then open a connection. The first failure adds
   * exactly one Error message and returns immediately, so later steps are not attempted.
   */
  public IXml verifyDataSourceConnectivity( BuilderInputs builderInputs )
  {
    IXml verificationMessages = XmlUtil.create("VerificationMessages");

    String dataSourceName          = suppressBlankString( builderInputs.getString( "DataSourceName",          null ) );
    String dataSourceUser          = suppressBlankString( builderInputs.getString( "DataSourceUser",          null ) );
    String dataSourcePassword      = suppressBlankString( builderInputs.getString( "DataSourcePassword",      null ) );
    String contextFactory          = suppressBlankString( builderInputs.getString( "JndiContextFactory",      null ) );
    String jndiUrl                 = suppressBlankString( builderInputs.getString( "JndiUrl",                 null ) );
    String jndiPrincipal           = suppressBlankString( builderInputs.getString( "JndiSecurityPrincipal",   null ) );
    String jndiCredentials         = suppressBlankString( builderInputs.getString( "JndiSecurityCredentials", null ) );

    boolean indirectValuesAreUsed = (dataSourceName != null && dataSourceName.startsWith("${") ) ||
                                    (dataSourceUser != null && dataSourceUser.startsWith("${") ) ||
                                    (dataSourcePassword != null && dataSourcePassword.startsWith("${") ) ||
                                    (contextFactory != null && contextFactory.startsWith("${") ) ||
                                    (jndiUrl != null && jndiUrl.startsWith("${") ) ||
                                    (jndiPrincipal != null && jndiPrincipal.startsWith("${") ) ||
                                    (jndiCredentials != null && jndiCredentials.startsWith("${") );

    // Indirect references cannot be checked here either, so the list holds a single Warning and no
    // JNDI work is done.
    if ( indirectValuesAreUsed )
    {
      addVerificationMessage( verificationMessages,
                              "Warning",
                              Messages.getString("SqlDataSourceBuilder.One_or_more_builder_inputs_are_based_upon_indirect_references;_connectivity_to_the_DataSource_cannot_be_verified_26") );
      return verificationMessages;
    }

    // .......................................................................................
    // - Test the JDNI context factory. If no factory class name was given, use the value
    //   returned by hte java.naming.factory.initial system property.
    // .......................................................................................

    if ( contextFactory == null )
    {
      // Only consulted for the warning and the class-load test. When this property is also unset,
      // nothing is loaded, no message is added, and context creation proceeds with whatever
      // defaults JNDI finds.
      String globalContextFactory = System.getProperty( Context.INITIAL_CONTEXT_FACTORY );

      try
      {
        if ( globalContextFactory != null )
        {
          // The warning is added before the load attempt, so it stays in the list even when
          // loading then fails.
          addVerificationMessage( verificationMessages, "Warning", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_builder_is_using_the_globally_defined_JNDI_context_factory_named___28"), globalContextFactory, "java.naming.factory.initial") );
          // Class.forName also initializes the class, so a failing static initializer surfaces
          // here. ExceptionInInitializerError is a subclass of LinkageError and must be caught
          // first, or its handler could never be reached.
          Class.forName( globalContextFactory );
        }
      }
      catch( ExceptionInInitializerError eie )
      {
        // Falls back to the exception's class name when it carries no message, so the formatted
        // text never contains "null".
        String exceptionMessage = eie.getMessage() == null ? eie.getClass().getName() : eie.getMessage();
        addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_JNDI_context_factory_failed_to_initialize;_the_given_reason_was___32"), exceptionMessage) );
        return verificationMessages;
      }
      catch( LinkageError le )
      {
        String exceptionMessage = le.getMessage() == null ? le.getClass().getName() : le.getMessage();
        addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_JNDI_context_factory_failed_to_link_with_one_or_more_classes;_the_given_reason_was___35"), exceptionMessage) );
        return verificationMessages;
      }
      catch( ClassNotFoundException cnfe )
      {
        addVerificationMessage( verificationMessages, "Error", Messages.getString("SqlDataSourceBuilder.The_JNDI_context_factory_was_not_found_in_the_classpath;_either_the_class_name_is_incorrect_or_the_class_is_missing_from_the_classpath_38") );
        return verificationMessages;
      }
    }
    else
    {
      // Test the given factory class name

      try
      {
        // Same load test as above, applied to the explicitly given factory name, with messages
        // that include that name.
        Class.forName( contextFactory );
      }
      catch( ExceptionInInitializerError eie )
      {
        String exceptionMessage = eie.getMessage() == null ? eie.getClass().getName() : eie.getMessage();
        addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The___JNDI_Context_Factory___named___40"), contextFactory, exceptionMessage) );
        return verificationMessages;
      }
      catch( LinkageError le )
      {
        String exceptionMessage = le.getMessage() == null ? le.getClass().getName() : le.getMessage();
        addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The___JNDI_Context_Factory___named___44"), contextFactory, exceptionMessage) );
        return verificationMessages;
      }
      catch( ClassNotFoundException cnfe )
      {
        addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The___JNDI_Context_Factory___named___48"), contextFactory ) );
        return verificationMessages;
      }
    }

    // .......................................................................................
    // - Obtain an initial JNDI context
    // .......................................................................................

    Context context = null;
    String  exceptionMessage;

    // Only non-null inputs are placed in the environment. For example, with just JndiUrl given,
    // the factory comes from the standard JNDI defaults, such as the system property read above.
    Hashtable environment = new Hashtable();
    if ( contextFactory != null ) environment.put( Context.INITIAL_CONTEXT_FACTORY, contextFactory );
    if ( jndiUrl        != null ) environment.put( Context.PROVIDER_URL,            jndiUrl        );
    if ( jndiPrincipal  != null ) environment.put( Context.SECURITY_PRINCIPAL,      jndiPrincipal  );
    if ( jndiCredentials != null ) environment.put( Context.SECURITY_CREDENTIALS,   jndiCredentials );

    try
    {
      // The handlers below run from most to least specific. Authentication, configuration,
      // communication, no-initial-context and service-unavailable failures are all NamingException
      // subclasses, so they must precede it. The final Exception handler covers any runtime
      // failure from the factory.
      context = new InitialContext( environment );
    }
    catch( AuthenticationException ae )
    {
      // NamingException handlers use getExplanation, which excludes the root-cause text, and fall
      // back to the class name when it is null.
      exceptionMessage = ae.getExplanation() == null ? ae.getClass().getName() : ae.getExplanation();
      addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.Authentication_to_the_JNDI_server_failed_(the_inputs_for___Principal___and___Credentails___may_be_invalid);_the_given_reason_was___51"), exceptionMessage) );
      try{context.close();}catch(Exception ignore){}
      return verificationMessages;
    }
    catch( ConfigurationException ce )
    {
      exceptionMessage = ce.getExplanation() == null ? ce.getClass().getName() : ce.getExplanation();
      addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.Configuration_of_the_JNDI_server_is_incorrect_(there_may_be_a_problem_with_one_of_more_of_the_builder_inputs);_the_given_reason_was___54"), exceptionMessage) );
      try{context.close();}catch(Exception ignore){}
      return verificationMessages;
    }
    catch( CommunicationException ce )
    {
      exceptionMessage = ce.getExplanation() == null ? ce.getClass().getName() : ce.getExplanation();
      addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.Communication_with_the_JNDI_server_failed_(there_may_be_a_networking_problem_or_the___JNDI_URL___input_is_invalid);_the_given_reason_was___57"), exceptionMessage) );
      try{context.close();}catch(Exception ignore){}
      return verificationMessages;
    }
    catch( NoInitialContextException nice )
    {
      exceptionMessage = nice.getExplanation() == null ? nice.getClass().getName() : nice.getExplanation();
      addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_JNDI_server_cannot_provide_an_initial_context_for_a_lookup_of_the_DataSource;_the_given_reason_was___60"), exceptionMessage) );
      try{context.close();}catch(Exception ignore){}
      return verificationMessages;
    }
    catch( ServiceUnavailableException sue )
    {
      exceptionMessage = sue.getExplanation() == null ? sue.getClass().getName() : sue.getExplanation();
      addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_JNDI_server_is_unable_or_unwilling_to_service_any_requests;_the_given_reason_was___63"), exceptionMessage) );
      try{context.close();}catch(Exception ignore){}
      return verificationMessages;
    }
    catch( NamingException ne )
    {
      exceptionMessage = ne.getExplanation() == null ? ne.getClass().getName() : ne.getExplanation();
      addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.Creation_of_the_initial_JNDI_context_failed;_the_given_reason_was___66"), exceptionMessage) );
      try{context.close();}catch(Exception ignore){}
      return verificationMessages;
    }
    catch( Exception e )
    {
      exceptionMessage = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
      addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.Creation_of_the_initial_JNDI_context_failed;_the_given_reason_was___69"), exceptionMessage) );
      try{context.close();}catch(Exception ignore){}
      return verificationMessages;
    }

    // .......................................................................................
    // - Lookup the DataSource
    // .......................................................................................

    Object jndiObject;
    try
    {
      // A failed lookup is reported through the catch blocks below, and a successful lookup that
      // yields null is reported separately right after.
      jndiObject = context.lookup( dataSourceName );
      if ( jndiObject == null )
      {
        addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_JNDI_lookup_of_DataSource___72"), dataSourceName) );
        try{context.close();}catch(Exception ignore){}
        return verificationMessages;
      }
    }
    catch( NamingException ne )
    {
      exceptionMessage = ne.getExplanation() == null ? ne.getClass().getName() : ne.getExplanation();
      addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_JNDI_lookup_of_DataSource___75"), dataSourceName, exceptionMessage) );
      try{context.close();}catch(Exception ignore){}
      return verificationMessages;
    }
    catch( Exception e )
    {
      exceptionMessage = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
      addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_JNDI_lookup_of_DataSource___79"), dataSourceName, exceptionMessage) );
      try{context.close();}catch(Exception ignore){}
      return verificationMessages;
    }

    // The message names the class actually found. For example, a name bound to a plain String
    // would report java.lang.String.
    if ( !(jndiObject instanceof DataSource) )
    {
      addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.The_JNDI_lookup_of_DataSource___83"), dataSourceName, jndiObject.getClass().getName()) );
      try{context.close();}catch(Exception ignore){}
      return verificationMessages;
    }


    // .......................................................................................
    // - Get a connection from the located DataSource. with out without a user/password, depending
    //   upon whether a user input value was given.
    // .......................................................................................

    DataSource dataSource = (DataSource) jndiObject;
    // Declared outside the try blocks so each finally can close whichever connection was opened.
    Connection connection = null;

    // Unless both user and password are given, a connection is taken without credentials and closed
    // in the finally block right away. It only proves that a connection can be obtained, and no
    // connection is kept open.
    try
    {
      if ( dataSourceUser == null || dataSourcePassword == null ) connection = dataSource.getConnection();
    }
    catch( Exception e )
    {
      exceptionMessage = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
      addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.DataSource___87"), dataSourceName, exceptionMessage) );
      try{context.close();}catch(Exception ignore){}
      return verificationMessages;
    }
    finally
    {
      try{connection.close();}catch(Exception ignore){}
    }

    try
    {
      // Runs only when both user and password are given. When only one is given, doBuilderCall has
      // already added an error, and the credential-free attempt above is what gets tested.
      if ( dataSourceUser != null && dataSourcePassword != null )
      {
        connection = dataSource.getConnection( dataSourceUser, dataSourcePassword );
      }
    }
    catch( Exception e )
    {
      // The user name appears in the message, but the password never does.
      exceptionMessage = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
      // the password is masked so it does not end up in the messages
      addVerificationMessage( verificationMessages, "Error", StringUtil.printf( Messages.getString("SqlDataSourceBuilder.DataSource___91"), dataSourceName, dataSourceUser, "********", exceptionMessage) );
      try{context.close();}catch(Exception ignore){}
      return verificationMessages;
    }
    finally
    {
      try{connection.close();}catch(Exception ignore){}
    }

    // Success path: nothing was added to the list, so callers receive an empty
    // VerificationMessages element.
    try{context.close();}catch(Exception ignore){}

    return verificationMessages;
  }


  /**
   * Maps null, "" or "   " to null. Any other value is returned as-is, without trimming, so " x "
   * stays " x ".
   */
  protected String suppressBlankString( String value )
  {
    return (value != null && value.trim().length() == 0) ? null : value;
  }


  /**
   * Entry point for one builder call. The Name input is the root of every generated identifier:
   * the variable itself, name_status, name_createHelper and name_refreshHelper. Validation errors
   * other than an invalid name are only recorded, and generation still continues with the given
   * values.
   */
  public void doBuilderCall( GenContext genContext, WebApp webApp, BuilderCall builderCall, BuilderInputs builderInputs )
  {
    String  name                   = suppressBlankString( builderInputs.getString(  "Name",                    null  ) );

    // Stops before anything is generated, since an invalid name would produce invalid method and
    // variable identifiers.
    if ( !SqlUtilities.isValidJavaIdentifier(name) )
    {
      builderCall.addMessage( BuilderCall.SEVERITY_ERROR, StringUtil.printf(Messages.getString("SqlDataSourceBuilder.The_builder_name___96"),name) );
      return;
    }

    // get builder inputs

    String  dataSourceName         = suppressBlankString( builderInputs.getString(  "DataSourceName",          null  ) );
    String  verifyConnectivity     = suppressBlankString( builderInputs.getString(  "VerifyConnectivity",      null  ) );
    String  dataSourceUser         = suppressBlankString( builderInputs.getString(  "DataSourceUser",          null  ) );
    String  dataSourcePassword     = suppressBlankString( builderInputs.getString(  "DataSourcePassword",      null  ) );
    String  loginTimeout           = suppressBlankString( builderInputs.getString(  "LoginTimeout",            null  ) );
    String  acquireTimeout         = suppressBlankString( builderInputs.getString(  "AcquireTimeout",          null  ) );
    String  contextFactory         = suppressBlankString( builderInputs.getString(  "JndiContextFactory",      null  ) );
    String  jndiUrl                = suppressBlankString( builderInputs.getString(  "JndiUrl",                 null  ) );
    String  jndiPrincipal          = suppressBlankString( builderInputs.getString(  "JndiSecurityPrincipal",   null  ) );
    String  jndiCredentials        = suppressBlankString( builderInputs.getString(  "JndiSecurityCredentials", null  ) );
    String  logServerStats         = suppressBlankString( builderInputs.getString(  "LogServerStats",          null  ) );
    String  fireAcquireEvents      = suppressBlankString( builderInputs.getString(  "FireAcquireEvents",       null  ) );
    String  fireReleaseEvents      = suppressBlankString( builderInputs.getString(  "FireReleaseEvents",       null  ) );

    // check inputs

    if ( jndiPrincipal  == null && jndiCredentials != null )
    {
      builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlDataSourceBuilder.The___Principal___input_must_be_given_when___Credentials___is_given_98") );
    }
    else if ( jndiPrincipal != null && jndiCredentials == null )
    {
      builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlDataSourceBuilder.The___Credentials___input_must_be_given_when___Principal___is_given_99") );
    }

    // Same pairing rule for the DataSource user and password. The connectivity check relies on it
    // to pick which getConnection variant to try.
    if ( dataSourceUser  == null && dataSourcePassword != null )
    {
      builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlDataSourceBuilder.The___DataSource_User___input_must_be_given_when___DataSource_Password___is_given_100") );
    }
    else if ( dataSourceUser != null && dataSourcePassword == null )
    {
      builderCall.addMessage( BuilderCall.SEVERITY_ERROR, Messages.getString("SqlDataSourceBuilder.The___DataSource_Password___input_must_be_given_when___DataSource_User___is_given_101") );
    }

    // The returned value replaces the input string, and that value is what the refresh method
    // later writes into setLoginTimeout and setAcquireTimeout.
    loginTimeout   = SqlUtilities.validateZeroOrGreater( builderCall, loginTimeout,   Messages.getString("SqlDataSourceBuilder.If_given,_the___Login_Timeout___input_must_be_a_number_greater_than_or_equal_to_zero_102"), null );
    acquireTimeout = SqlUtilities.validateZeroOrGreater( builderCall, acquireTimeout, Messages.getString("SqlDataSourceBuilder.If_given,_the___Acquire_Timeout___input_must_be_a_number_greater_than_or_equal_to_zero_103"), null );



    // If requested, verify the connectivity of the DataSource. At runtime, the connectivity is verified
    // and the resulting status information is captured and stored in webApp variable name[_status]. The
    // intent is to provide an application with a status variable so that it can understand when the
    // verification attempt succeeded or failed. Expect the value of this status variable to be an empty
    // list when no problem was detected or to be a list of error and/or warning messages in the same format
    // generated at design time.

    if ( Boolean.valueOf(verifyConnectivity).booleanValue() )
    {
      // Verification runs only when VerifyConnectivity parses as true; Boolean.valueOf accepts
      // "true" in any case and treats null or any other text as false.
      IXml verificationMessages = genContext.isDesignTime()
                                  ?  verifyRemoteDataSourceConnectivity( webApp, builderCall, builderInputs )
                                  :  verifyDataSourceConnectivity( builderInputs );

      if ( verificationMessages != null )
      {
        // Each child element becomes one builder message. The Severity attribute decides the
        // level, and the element text becomes the message body.
        Iterator i = verificationMessages.getChildren().iterator();

        while( i.hasNext() )
        {
          IXml xmlMessage = (IXml) i.next();
          int  severity   = "Warning".equalsIgnoreCase(xmlMessage.getAttribute("Severity")) ? BuilderCall.SEVERITY_WARNING : BuilderCall.SEVERITY_ERROR;
          builderCall.addMessage( severity, xmlMessage.getText() );
        }
      }

      // At runtime the message list is stored even when empty. For example, a builder named
      // "orders" yields an XMLData variable "orders_status" that is empty on success or holds the
      // same messages on failure.
      if ( !genContext.isDesignTime() )
      {
        String variableName = new StringBuffer().append(name).append("_status").toString();
        Variable statusVariable = webApp.addVariable( variableName, "XMLData" );
        statusVariable.setValue( verificationMessages );
      }
    }

    // define a hidden helper method that creates and initializes the helper object.

    String createHelperMethodName  = new StringBuffer().append(name).append("_createHelper").toString();
    // Both names derive from the builder name, e.g. "orders_createHelper" and
    // "orders_refreshHelper". The refresh name is baked into the create method so the helper knows
    // which method supplies its inputs.
    String refreshHelperMethodName = new StringBuffer().append(name).append("_refreshHelper").toString();

    Method method = webApp.addMethod( createHelperMethodName );
    method.addImport( helperClass );

    method.setReturnType( "Object" );

    // The generated body sets the name and refresh method name on the helper before calling
    // initialize, then returns the helper as Object to match the declared return type.
    StringBuffer methodBody = new StringBuffer("{\n");
    methodBody.append( "  " ).append( helperClass ).append(" helper = new ").append( helperClass ).append("();\n" );
    methodBody.append( "  helper.setName( \"" ).append( name ).append("\" );\n");
    methodBody.append( "  helper.setRefreshMethodName( \"").append(refreshHelperMethodName).append("\" );\n");
    methodBody.append( "  helper.initialize( webAppAccess );\n" );
    methodBody.append( "  return helper;\n}" );
    method.setBody( methodBody.toString() );
    // Both generated methods are marked hidden; only the linked variable is meant to be the
    // visible entry point.
    method.setHidden( true );

    // The variable is created through createHelperMethodName, so the helper is built on demand by
    // the generated method rather than here.
    Variable variable = webApp.addLinkedObjectVariable( name, helperInterfaceClass );
    variable.setInstantiateMethod( createHelperMethodName );
    variable.setPersistFlag(1);

    // Define the method that will feed inputs from the builder into the helper.

    method = webApp.addMethod( refreshHelperMethodName );
    method.addImport( helperClass );
    method.setReturnType( "void" );
    method.addArgument( "helper", helperClass );

    methodBody = new StringBuffer("{\n");
    // Every setter argument goes through generateIndirectReference with its target type, so both
    // literal inputs and "${" references become Java expressions in the generated body.
    methodBody.append( "  " ).append( "helper.setDataSourceName( "  ).append( webApp.generateIndirectReference( dataSourceName,        "String"  ) ).append( " );\n" );
    methodBody.append( "  " ).append( "helper.setContextFactory( "  ).append( webApp.generateIndirectReference( contextFactory,        "String"  ) ).append( " );\n" );
    methodBody.append( "  " ).append( "helper.setJndiUrl( "         ).append( webApp.generateIndirectReference( jndiUrl,               "String"  ) ).append( " );\n" );
    methodBody.append( "  " ).append( "helper.setPrincipal( "       ).append( webApp.generateIndirectReference( jndiPrincipal,         "String"  ) ).append( " );\n" );
    methodBody.append( "  " ).append( "helper.setCredentials( "     ).append( webApp.generateIndirectReference( jndiCredentials,       "String"  ) ).append( " );\n" );
    methodBody.append( "  " ).append( "helper.setDataSourceUser( "  ).append( webApp.generateIndirectReference( dataSourceUser,        "String"  ) ).append( " );\n" );
    methodBody.append( "  " ).append( "helper.setDataSourcePassword( " ).append( webApp.generateIndirectReference( dataSourcePassword, "String"  ) ).append(" );\n");
    // Timeouts are emitted as Integer and the three flags as Boolean, using the validated timeout
    // strings and the raw flag strings.
    methodBody.append( "  " ).append( "helper.setLoginTimeout( "    ).append( webApp.generateIndirectReference( loginTimeout,          "Integer" ) ).append( " );\n" );
    methodBody.append( "  " ).append( "helper.setAcquireTimeout( "  ).append( webApp.generateIndirectReference( acquireTimeout,        "Integer" ) ).append( " );\n" );
    methodBody.append( "  " ).append( "helper.setLogServerStats( "  ).append( webApp.generateIndirectReference( logServerStats,         "Boolean" ) ).append( " );\n" );
    methodBody.append( "  " ).append( "helper.setFireAcquireEvents( "  ).append( webApp.generateIndirectReference( fireAcquireEvents,         "Boolean" ) ).append( " );\n" );
    methodBody.append( "  " ).append( "helper.setFireReleaseEvents( "  ).append( webApp.generateIndirectReference( fireReleaseEvents,         "Boolean" ) ).append( " );\n" );
    methodBody.append("}");
    method.setBody( methodBody.toString() );
    method.setHidden( true );

    // If builder is set to send events and the event method is not yet defined, do so now.

    boolean eventUndefined = ( webApp.getMethod(eventFireMethod) == null );

    // Reads the flags as booleans straight from the inputs, so the event is declared only when at
    // least one flag is true.
    if ( eventUndefined && (builderInputs.getBoolean("FireAcquireEvents", false) || builderInputs.getBoolean("FireReleaseEvents", false) ) )
    {
      // Defines three event arguments in order: builderName and eventSubtype as String, and
      // connection as Object. The local named directionArgument holds the builderName argument.
      IXml arguments = XmlUtil.create("Arguments");

      IXml directionArgument = arguments.addChildElement("Argument");
      directionArgument.addChildWithText( "Name", "builderName" );
      directionArgument.addChildWithText( "Type", "String"  );

      IXml eventSubtypeArgument = arguments.addChildElement("Argument");
      eventSubtypeArgument.addChildWithText( "Name", "eventSubtype" );
      eventSubtypeArgument.addChildWithText( "Type", "String"  );

      IXml connectionArgument = arguments.addChildElement("Argument");
      connectionArgument.addChildWithText( "Name", "connection" );
      connectionArgument.addChildWithText( "Type", "Object"  );

      // The declaration reuses this call's BuilderCall and GenContext, so its messages are
      // reported against this builder call.
      EventDeclaration event = new EventDeclaration( builderCall, genContext );
      event.setName( eventName );
      event.setEventName( eventName );
      event.setArguments( arguments );
      event.invokeBuilder();
    }

    // Runs last, after the variable and generated methods exist, and receives the original
    // unvalidated inputs rather than the locals computed above.
    SqlBuilderComm.export( webApp, name, builderInputs );
  }
}
