package com.valvatia.profiles.storagehandler;

import com.valvatia.BSConfig;
import com.valvatia.appserver.ServerStats;
import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.profiles.IProfileDefines;
import com.valvatia.profiles.IProfileSetStorage;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileException;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileSetChangedException;
import com.valvatia.profiles.ProfileSetDescription;
import com.valvatia.util.Message;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * An abstract base class for profile set storage handlers
 * that provides logging and statistics management.
 */

public abstract class BaseStorageHandler implements IProfileSetStorage
{
  /**
   * Name of property entry (ie "valvatia.profiles.storage.auditHandler")
   * that specifies the audit handler class for this storage handler.
   */

  public static final String AUDIT_HANDLER_PROPERTY_NAME = 
                             "valvatia.profiles.storage.auditHandler";  

  // The variables that should be used read-only by any child class:

  /**
   * The name of the user performing the operations.
   */

  private String userName;

  /**
   * The audit handler object.
   */

  protected BaseAuditHandler auditHandler;

  /**
   * The name of the audit handler class (keeps this default if no
   * usable audit handler class name was set).
   */

  protected String auditHandlerName = 
   "com.valvatia.profiles.storagehandler.NullAuditHandlerImpl";


  // The Message Bundle Resource File Management Information:

  /**
   * The resource bundle file name that provides all base storage handler
   * messages.
   */

  private static final String BASE_RESOURCE_FILE_NAME =
    "com.valvatia.profiles.storagehandler.BaseStorageHandlerBundle";

  /**
   * Each of these constants is a key in BaseStorageHandlerBundle. Renaming one requires the same
   * key to exist in the bundle, or getString throws MissingResourceException when the message is
   * needed.
   */
  private static final String USING_STORAGE_HANDLER =
    "USING_STORAGE_HANDLER";

  private static final String NULL_PROFILE_SET_NAME = 
    "NULL_PROFILE_SET_NAME";

  private static final String NULL_PROFILE_NAME = "NULL_PROFILE_NAME";

  private static final String NULL_NEW_PROFILE_NAME = 
    "NULL_NEW_PROFILE_NAME";

  private static final String NULL_PROFILE_PARENT_NAME = 
    "NULL_PROFILE_PARENT_NAME";

  private static final String NULL_PROFILE_NAME_ITERATOR =
    "NULL_PROFILE_NAME_ITERATOR";

  private static final String NULL_SEGMENT_ITERATOR =
    "NULL_SEGMENT_ITERATOR";

  private static final String EMPTY_PROFILE_SET_NAME =
    "EMPTY_PROFILE_SET_NAME";

  private static final String EMPTY_PROFILE_NAME = "EMPTY_PROFILE_NAME";

  private static final String EMPTY_NEW_PROFILE_NAME =
    "EMPTY_NEW_PROFILE_NAME";

  private static final String EMPTY_PROFILE_PARENT_NAME =
    "EMPTY_PROFILE_PARENT_NAME";

  private static final String EMPTY_PROFILE_NAME_ITERATOR =
    "EMPTY_PROFILE_NAME_ITERATOR";

  private static final String EMPTY_SEGMENT_ITERATOR = 
    "EMPTY_SEGMENT_ITERATOR";

  private static final String NEGATIVE_TIMESTAMP = "NEGATIVE_TIMESTAMP";

  private static final String NULL_PROFILE_SET = "NULL_PROFILE_SET";

  private static final String NULL_USER_NAME = "NULL_USER_NAME";

  private static final String NULL_KEYSET_FACTORY = 
    "NULL_KEYSET_FACTORY";

  private static final String AUDIT_HANDLER_NAME_NOT_SET = 
    "AUDIT_HANDLER_NAME_NOT_SET";

  private static final String AUDIT_HANDLER_NAME_IS_BLANK = 
    "AUDIT_HANDLER_NAME_IS_BLANK";

  private static final String AUDIT_HANDLER_CLASS_NOT_FOUND =
    "AUDIT_HANDLER_CLASS_NOT_FOUND";

  private static final String AUDIT_HANDLER_CONSTRUCTOR_NOT_FOUND =
    "AUDIT_HANDLER_CONSTRUCTOR_NOT_FOUND";

  private static final String AUDIT_HANDLER_CLASS_INSTANTIATION_ERROR =
    "AUDIT_HANDLER_CLASS_INSTANTIATION_ERROR";

  private static final String AUDIT_HANDLER_CLASS_ACCESS_ERROR =
    "AUDIT_HANDLER_CLASS_ACCESS_ERROR";

  private static final String AUDIT_HANDLER_CLASS_INVOCATION_ERROR =
    "AUDIT_HANDLER_CLASS_INVOCATION_ERROR";

  private static final String AUDIT_HANDLER_CLASS_ARGUMENT_ERROR =
    "AUDIT_HANDLER_CLASS_ARGUMENT_ERROR";

  /**
   * The array of resource bundle message names that will be checked
   * when the base resource bundle is initialized.
   */

  private static final String[] baseMessageNameArray =
  {
    "USING_STORAGE_HANDLER",
    "NULL_PROFILE_SET_NAME",
    "NULL_PROFILE_PARENT_NAME",
    "NULL_PROFILE_NAME_ITERATOR",
    "NULL_SEGMENT_ITERATOR",
    "EMPTY_PROFILE_SET_NAME",
    "EMPTY_PROFILE_PARENT_NAME",
    "EMPTY_PROFILE_NAME_ITERATOR",
    "EMPTY_SEGMENT_ITERATOR",
    "NEGATIVE_TIMESTAMP",
    "NULL_PROFILE_SET",
    "NULL_USER_NAME",
    "NULL_KEYSET_FACTORY",
    "AUDIT_HANDLER_NAME_NOT_SET",
    "AUDIT_HANDLER_NAME_IS_BLANK",
    "AUDIT_HANDLER_CLASS_NOT_FOUND",
    "AUDIT_HANDLER_CONSTRUCTOR_NOT_FOUND",
    "AUDIT_HANDLER_CLASS_INSTANTIATION_ERROR",
    "AUDIT_HANDLER_CLASS_ACCESS_ERROR",
    "AUDIT_HANDLER_CLASS_INVOCATION_ERROR",
    "AUDIT_HANDLER_CLASS_ARGUMENT_ERROR"
  };

  /**
   * The resource bundle that is used to access messages.
   */

  private static ResourceBundle baseHandlerResource = null;

  /**
   * Returns the integer statistics index that identifies the
   * statistics columns associated with the storage handler instance.
   */

  protected abstract int getStatsIndexImpl();

  /**
   * <u>Function</u>: getStorageHandlerVersion()
   * <p>
   *
   *    This method returns String that is used to identify the storage
   *    handler version information to the code that accesses the storage
   *    handler.
   *
   * @return the storage handler version information.
   */

  protected abstract String getStorageHandlerVersionImpl();

  /**
   * Never returns null or an empty string; either result from getStorageHandlerVersionImpl() is
   * reported as "Unknown".
   */
  public String getStorageHandlerVersion()
  {
    String returnValue = getStorageHandlerVersionImpl();

    return ((returnValue == null) || (returnValue.length() == 0)) ?
           "Unknown" : returnValue;
  } // end of getStorageHandlerVersion()
  

  /**
   * <u>Function</u>: getStorageHandlerProvider()
   * <p>
   *
   *    This method returns String that is used to identify the storage
   *    handler provider information to the code that accesses the storage
   *    handler.
   *
   * @return the storage handler provider information.
   */

  protected abstract String getStorageHandlerProviderImpl();

  /**
   * Never returns null or an empty string; either result from getStorageHandlerProviderImpl() is
   * reported as "Unknown".
   */
  public String getStorageHandlerProvider()
  {
    String returnValue = getStorageHandlerProviderImpl();

    return ((returnValue == null) || (returnValue.length() == 0)) ?
           "Unknown" : returnValue;
  } // end of getStorageHandlerProvider()
  

  /**
   * <u>Function</u>: getKeySetFactory()
   * <p>
   *
   *    This method is used to get the KeySetFactory implementation class
   *    associated with the storage handler implementation.
   *
   * @return the KeySetFactory implementation class.
   */

  protected abstract KeySetFactory getKeySetFactoryImpl()
    throws StorageHandlerException;

  public KeySetFactory getKeySetFactory()
    throws StorageHandlerException
  {
    // A null factory from the subclass becomes a StorageHandlerException, so callers of
    // getKeySetFactory never receive null.
    KeySetFactory keySetFactory = getKeySetFactoryImpl();

    if (keySetFactory == null)
    {
      // baseHandlerResource stays null until initialize() has loaded it. Until then, any null or
      // empty argument in the public methods fails at getString with NullPointerException instead
      // of the intended exception.
      String msg = baseHandlerResource.getString(NULL_KEYSET_FACTORY);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new StorageHandlerException(msg);
    } // end of if keySetFactory instance was null...

    return keySetFactory;
  } // end of getKeySetFactory()

  /**
   * <u>Function</u>: initializeBaseResources()
   * <p>
   *
   *     This is an internal utility method used to initialize the
   * base resource bundle used by the storage handler classes built 
   * from this base class.
   * <p>
   *
   * @throws StorageHandlerException if an error occured during the
   *         initialization.
   */

  private void initializeBaseResources()
    throws StorageHandlerException
  {
    synchronized (BaseStorageHandler.class)
    {
    try
    {
      // Make sure that the resource bundle containing code-specific 
      // messages has been initialized.

      if (baseHandlerResource == null)
      {
        // The field is static and this block runs only while it is still null, so every subclass
        // shares the one bundle. The USING_STORAGE_HANDLER entry is written at most once per class
        // loading, not once per handler.
        ResourceBundle bundle = 
          ResourceBundle.getBundle(BASE_RESOURCE_FILE_NAME);      

        // Check the bundle message names for expected content.  If an
        // error occurred during this check, do NOT initialize the 
        // storage handler instance.

        boolean bundleIsOK = 
          Utilities.sanityCheckBundleContent(getClass().getName(),
                                             BASE_RESOURCE_FILE_NAME,
                                             bundle,
                                             baseMessageNameArray);

        // A false result aborts initialization with a fixed-text message, because entries of this
        // bundle cannot be relied on to build it.
        if (!bundleIsOK)
        {
          String errorMessage = 
            Message.format("Aborting the initialization of " +
                           "class {0} due to inconsistencies in " +
                           "the resource bundle named {1}.",                           
                           getClass().getName(),
                           BASE_RESOURCE_FILE_NAME); 

          throw new StorageHandlerException(errorMessage);
        } // end of if a bundle sanity check error occurred...

        baseHandlerResource = bundle;

        // This calls the subclass version and provider methods before initializeImpl has run, so
        // those implementations must answer before the subclass is set up. Both public wrappers
        // turn a null or empty answer into "Unknown".
        String msg =
          Message.format(baseHandlerResource, USING_STORAGE_HANDLER, 
                         getStorageHandlerVersion(),
                         getClass().getName(),
                         getStorageHandlerProvider());

        LogEvent.writeLogEntry(Severity.INFORMATION, Component.SERVER, msg);
      } // end of if the base resource bundle hasn't been initialized...
    } // end of try
    catch (MissingResourceException mre)
    {
      // The message cannot come from the missing resource bundle,
      // so it is built from a fixed text.

      String errorMessage = 
        Message.format("Resource file {0} was not found for class {1}.",
                       BASE_RESOURCE_FILE_NAME, getClass().getName());

      LogEvent.writeLogEntry(Severity.SEVERE, Component.SERVER, errorMessage);

      throw new StorageHandlerException(errorMessage);
    } // end of catch MissingResourceException...
    } // end of synchronized block
  } // end of initializeBaseResources()

  /**
   * <u>Function</u>: initializeBaseClassProperties()
   * <p>
   *
   *     This is an internal utility method used to initialize 
   * global properties that apply to all storage handler classes 
   * subclassed from this class.
   * <p>
   *
   * @param properties properties passed to the storage handler
   *        using the IProfileSetStorage "init" method -- OR -- null
   *        if no properties were passed using the method.
   *
   * @throws StorageHandlerException if an error occured during the
   *         initialization.
   */

  private void initializeBaseClassProperties(Properties properties)
    throws StorageHandlerException
  {
    // A non-null properties object replaces the BSConfig lookup entirely. If it lacks the entry,
    // the name is null here even when BSConfig defines one.
    String name =
     ((properties == null) ? BSConfig.getProperty(AUDIT_HANDLER_PROPERTY_NAME) :
      properties.getProperty(AUDIT_HANDLER_PROPERTY_NAME));

    // A missing name is only noted, and the NullAuditHandlerImpl default stays in
    // auditHandlerName.
    if (name == null)
    {
      String msg =
        Message.format(baseHandlerResource, AUDIT_HANDLER_NAME_NOT_SET,
                       AUDIT_HANDLER_PROPERTY_NAME, getClass().getName());

      LogEvent.writeLogEntry(Severity.INFORMATION, Component.SERVER, msg);
    } // end of if the audit handler class has not been set...
    else if (name.trim().length() == 0)
    {
      // Log an error since a blank class name can never be
      // instantiated; the default audit handler name is kept.

      String msg = 
        Message.format(baseHandlerResource, AUDIT_HANDLER_NAME_IS_BLANK,
                       AUDIT_HANDLER_PROPERTY_NAME, getClass().getName());

      // A blank name is logged as an error, but initialization continues with the default handler
      // name.
      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
    } // end of else if name was blank
    else
    {
      // The name is stored exactly as read. Only the blank test above trims it.
      auditHandlerName = name;
    } // end of else audit handler name was set
  } // end of initializeBaseClassProperties()

  /**
   * <u>Function</u>: initializeAuditHandler()
   * <p>
   *
   *     This is an internal utility method used to initialize 
   * the audit handler implementation used for this storage handler.
   * <p>
   *
   * @param properties properties passed to the storage handler
   *        using the IProfileSetStorage "init" method -- OR -- null
   *        if no properties were passed using the method.
   *
   * @throws StorageHandlerException if an error occured during the
   *         initialization.
   */

  private void initializeAuditHandler(Properties properties)
    throws StorageHandlerException
  {
    try
    {
      // Class.forName with one argument uses the class loader of BaseStorageHandler, so the audit
      // handler class must be visible to that loader.
      Class handlerClass = Class.forName(auditHandlerName);
      Class[] parameterArray;
      Object[] valueArray;

      // Constructor choice follows the null test in initialize(). Null properties need a declared
      // no-argument constructor; anything else needs a declared constructor taking exactly one
      // Properties. When the required one is absent, the NoSuchMethodException branch below
      // reports it.
      if (properties == null)
      {
        parameterArray = new Class[0];
        valueArray = new Object[0];

        // getDeclaredConstructor finds constructors the class declares itself, public or not. One
        // that is not accessible from here fails later in newInstance with IllegalAccessException.
        Constructor handlerConstructor = 
                    handlerClass.getDeclaredConstructor(parameterArray);

        // The cast requires the class to extend BaseAuditHandler. A ClassCastException is not
        // among the caught exceptions and leaves this method as it is.
        auditHandler = (BaseAuditHandler)
          handlerConstructor.newInstance(valueArray);
      } // end of if no properties were passed...
      else
      {
        parameterArray = new Class[1];
        valueArray = new Object[1];

        // This resolves to Properties.class, and getDeclaredConstructor matches parameter types
        // exactly. A constructor declared with a supertype such as Map is therefore not found.
        parameterArray[0] = Class.forName("java.util.Properties");
        valueArray[0] = properties;

        Constructor handlerConstructor = 
                    handlerClass.getDeclaredConstructor(parameterArray);

        auditHandler = (BaseAuditHandler)
          handlerConstructor.newInstance(valueArray);
      } // end of else some properties were passed...
    } // end of try
    catch (ClassNotFoundException cnfe)
    {
      // Write an error log entry with the original throwable and
      // throw a StorageHandlerException.

      String msg = 
        Message.format(baseHandlerResource, AUDIT_HANDLER_CLASS_NOT_FOUND,
                       auditHandlerName, AUDIT_HANDLER_PROPERTY_NAME);

      // Each catch in this method logs the original throwable but throws a StorageHandlerException
      // carrying only the formatted message. The cause chain therefore survives only in the log
      // entry.
      LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msg, cnfe);

      throw new StorageHandlerException(msg);
    } // end of catch ClassNotFoundException...
    catch (NoSuchMethodException nsme)
    {
      // Write an error log entry with the original throwable and
      // throw a StorageHandlerException.

      String msg =
        Message.format(baseHandlerResource, 
                       AUDIT_HANDLER_CONSTRUCTOR_NOT_FOUND,
                       auditHandlerName, AUDIT_HANDLER_PROPERTY_NAME);

      LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msg, nsme);

      throw new StorageHandlerException(msg);
    } // end of catch NoSuchMethodException...
    catch (InstantiationException ie)
    {
      // Write an error log entry with the original throwable and
      // throw a StorageHandlerException.

      String msg =
        Message.format(baseHandlerResource,
                       AUDIT_HANDLER_CLASS_INSTANTIATION_ERROR,
                       auditHandlerName,  getClass().getName(),
                       ie.getMessage());

      LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msg, ie);

      throw new StorageHandlerException(msg);
    } // end of catch InstantiationException...
    catch (IllegalAccessException iae)
    {
      // Write an error log entry with the original throwable and
      // throw a StorageHandlerException.

      String msg =
        Message.format(baseHandlerResource,
                       AUDIT_HANDLER_CLASS_ACCESS_ERROR,
                       auditHandlerName,  getClass().getName(),
                       iae.getMessage());

      LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msg, iae);

      throw new StorageHandlerException(msg);
    } // end of catch IllegalAccessException...
    catch (InvocationTargetException ite)
    {
      // Write an error log entry with the original throwable and
      // throw a StorageHandlerException.

      String msg =
        Message.format(baseHandlerResource,
                       AUDIT_HANDLER_CLASS_INVOCATION_ERROR,
                       auditHandlerName,  getClass().getName(),
                       ite.getMessage());

      // The exception thrown by the audit handler's own constructor is the cause of ite, so it
      // appears in the logged throwable rather than in the message text.
      LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msg, ite);

      throw new StorageHandlerException(msg);
    } // end of catch InvocationTargetException...
    catch (IllegalArgumentException iae)
    {
      // Write an error log entry with the original throwable and
      // throw a StorageHandlerException.

      String msg =
        Message.format(baseHandlerResource,
                       AUDIT_HANDLER_CLASS_ARGUMENT_ERROR,
                       auditHandlerName,  getClass().getName(),
                       iae.getMessage());

      LogEvent.writeLogEntryMsgWithThrowable(Severity.ERROR, Component.SERVER, msg, iae);

      throw new StorageHandlerException(msg);
    } // end of catch IllegalArgumentException...
  } // end of initializeAuditHandler()

  /**
   * <u>Function</u>: initializeImpl()
   * <p>
   *
   *     This method is used to initialize a system for access by the
   * storage interface methods when no configuration properties were
   * passed to the "IProfileSetStorage.init()" method call.
   * <p>
   *
   *     This method is provided to allow any default storage
   * implementation to be initialized before any profile set access 
   * methods are required.
   * <p>
   *
   * @exception StorageHandlerException if an error occured during the
   *            initialization.
   */

  protected abstract void initializeImpl()
    throws StorageHandlerException;

  /**
   * <u>Function</u>: initialize()
   * <p>
   *
   *     This method is used to initialize a system for access by the
   * storage interface methods when no configuration properties were
   * passed to the "IProfileSetStorage.init()" method call.
   * <p>
   *
   *     This method is provided to allow any default storage
   * implementation to be initialized before any profile set access 
   * methods are required.
   * <p>
   *
   * @exception StorageHandlerException if an error occured during the
   *            initialization.
   */

  protected void initialize()
    throws StorageHandlerException
  {
    initialize(null);
  } // end of initialize()

  /**
   * <u>Function</u>: initializeImpl()
   * <p>
   *
   *     This method is used to initialize a named storage implementation
   * using the passed properties before the storage interface methods are 
   * invoked.
   * <p>
   *
   * @param properties the properties to use during the initialization 
   *        (specific 'legal' properties are largely
   *        dependent upon the actual storage handler).
   *
   * @exception StorageHandlerException if an error occured during the
   *            initialization.
   */

  protected abstract void initializeImpl(Properties properties)
    throws StorageHandlerException;

  /**
   * <u>Function</u>: initialize()
   * <p>
   *
   *     This method is used to initialize a named storage implementation
   * using the passed properties before the storage interface methods are 
   * invoked.
   * <p>
   *
   * @param properties the properties to use during the initialization 
   *        (specific 'legal' properties are largely
   *        dependent upon the actual storage handler).
   *
   * @exception StorageHandlerException if an error occured during the
   *            initialization.
   */

  protected void initialize(Properties properties)
    throws StorageHandlerException
  {
    // Initialize the base resource bundle, the base classes 
    // properties, the audit handler implementation used by this storage 
    // handler, and any storage handler resources.

    initializeBaseResources();
    // Runs after initializeBaseResources() because every message it logs is formatted from
    // baseHandlerResource. It runs before initializeAuditHandler() because it decides which class
    // name that step loads.
    initializeBaseClassProperties(properties);
    // A failure here throws before initializeImpl runs. The subclass storage is therefore never
    // set up when its audit handler cannot be built.
    initializeAuditHandler(properties);

    // This is the same null test that chose the audit handler constructor. With no properties, the
    // handler gets its no-argument constructor and the subclass gets initializeImpl(). An empty
    // but non-null Properties object takes the other branch in both places.
    if (properties == null)
      initializeImpl();
    else
      initializeImpl(properties);
  } // end of initialize()

  /**
   * <u>Function</u>: readProfileSetDescriptionsImpl()
   * <p>
   *
   *    This method is used to read all available profile set 
   * descriptions.   
   *
   * @returns the list of all available profile set descriptions.
   *
   * @throws ProfileException if an error occurred or not all
   *         the profile set descriptions could be read.
   */

  protected abstract List readProfileSetDescriptionsImpl() 
    throws ProfileException;

  public List readProfileSetDescriptions()
    throws ProfileException
  {
    // Timing is logged only when the Impl call returns normally. An exception from it skips
    // logTimedEvent, so failed calls never appear in the statistics. This pattern holds for every
    // timed method below.
    long startTime = System.currentTimeMillis();

    List returnValue = readProfileSetDescriptionsImpl();

	  long endTime = System.currentTimeMillis();


    // The logged value is wall-clock elapsed milliseconds. A start of 1000 and an end of 1250
    // records 250 under the row from getStatsIndexImpl().
    ServerStats.logTimedEvent(getStatsIndexImpl(),
                              (endTime - startTime),
                             "ReadProfileSetDescriptions", null);

    return returnValue;
  } // end of readProfileSetDescriptions()

  /**
   * <u>Function</u>: readProfileSetDescriptionImpl()
   * <p>
   *
   *    This method is used to read the named profile set description.  
   *
   * @param profileSetName the name of the profile set whose description
   *        must be read.
   *
   * @returns the associated profile set description, or null if the
   *          profile set is not contained in the database.
   *
   * @throws ProfileException if any error occurred during the read.
   */

  protected abstract ProfileSetDescription
                       readProfileSetDescriptionImpl(String profileSetName)
    throws ProfileException;

  public ProfileSetDescription readProfileSetDescription
                                 (String profileSetName)
    throws ProfileException
  {
    // Every public operation follows the same rule: a null name is logged and rejected before any
    // Impl call.
    if (profileSetName == null)
    {
      String msg = Message.format(baseHandlerResource,
                                  NULL_PROFILE_SET_NAME, null);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile set name is null

    // An empty name is never rejected in this class. It is logged, and the Impl receives "" and
    // decides what it means.
    if (profileSetName.length() == 0)
    {
      // Just log an event and attempt to read the empty profile set name.

      String msg = Message.format(baseHandlerResource,
                                  EMPTY_PROFILE_SET_NAME, null);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the profile set is empty

    long startTime = System.currentTimeMillis();

    ProfileSetDescription returnValue = 
      readProfileSetDescriptionImpl(profileSetName);

	  long endTime = System.currentTimeMillis();


    ServerStats.logTimedEvent(getStatsIndexImpl(),
                              (endTime - startTime),
                              "ReadProfileSetDescription", null);

    return returnValue;
  } // end of readProfileSetDescription()

  /**
   * <u>Function</u>: readProfileSetDescriptionsImpl()
   * <p>
   *
   *    This method is used to read all available profile set 
   * descriptions that have been modified more recently than the specified 
   * time.   
   *
   * @param profileSetLastModifiedMsec a time value against which profile
   *        set descriptions will be compared (only those more recently
   *        modified profile set descriptions are returned).
   *
   * @returns the list of modified profile set descriptions, or an
   *          empty list if none were found.
   *
   * @throws ProfileException if an error occurred or not all
   *         the profile set descriptions could be read.
   */

  protected abstract List readProfileSetDescriptionsImpl(long profileSetLastModifiedMsec) 
    throws ProfileException;

  public List readProfileSetDescriptions(long profileSetLastModifiedMsec)
    throws ProfileException
  {
    // Negative values are rejected, 0 means no lower bound, and any positive value goes to the
    // Impl. For example, -1 throws, 0 reads every description, and 1000 asks for descriptions
    // modified after 1000 ms past the epoch.
    if (profileSetLastModifiedMsec < 0)
    {
      String msg = baseHandlerResource.getString(NEGATIVE_TIMESTAMP);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if a negative timestamp was passed...

    // If the last modified date/time value is 0, just use the
    // complete read method to get the profile set descriptions...

    List returnValue = null;

    if (profileSetLastModifiedMsec == 0)
    {
      // Routing through the public method records this call under "ReadProfileSetDescriptions"
      // with a null detail, not under "ByLastModified".
      returnValue = readProfileSetDescriptions();
    } // end of if complete profile set descriptions are needed...
    else
    {

      long startTime = System.currentTimeMillis();

      returnValue = readProfileSetDescriptionsImpl(profileSetLastModifiedMsec);

	    long endTime = System.currentTimeMillis();

      ServerStats.logTimedEvent(getStatsIndexImpl(),
                                (endTime - startTime),
                               "ReadProfileSetDescriptions", "ByLastModified");
    } // end of else time critical profile set descriptions are needed

    return returnValue;
  } // end of readProfileSetDescriptions()

  /**
   * <u>Function</u>: readProfileSetImpl()
   * <p>
   *
   *     This method is used to read the named profile set (including
   * all associated profiles).   
   * <p>
   *
   * @param name the name of the profile set to read.
   *
   * @exception ProfileException if any error occurs and the profile
   *            set cannot be properly read.
   */

  protected abstract ProfileSet readProfileSetImpl(String name)
    throws ProfileException;

  public ProfileSet readProfileSet(String name)
    throws ProfileException
  {
    if (name == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile set name is null

    if (name.length() == 0)
    {
      // Just log an event and attempt to read the empty profile set name.

      String msg = baseHandlerResource.getString(EMPTY_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the profile set is empty
   
    long startTime = System.currentTimeMillis();

    ProfileSet returnValue = readProfileSetImpl(name);

	  long endTime = System.currentTimeMillis();


    // The "Complete" detail separates this overload from the iterator-based read, which logs
    // "Partial" under the same "ReadProfileSet" label.
    ServerStats.logTimedEvent(getStatsIndexImpl(),
                              (endTime - startTime),
                              "ReadProfileSet", "Complete");

    return returnValue;
  } // end of readProfileSet()

  /**
   * <u>Function</u>: getLastModifiedImpl()
   * <p>
   *
   *    This method is used to retrieve time in milliseconds since this
   * profile was last modified.  This time will be the UTC based
   * time specifying the number of milliseconds     
   * since January 1, 1970, 00:00:00 GMT.
   *
   * @param profileSetName the fully qualified name of the profile set
   *        containing the profile whose last modified timestamp is
   *        needed.
   *
   * @param profileName the name of the profile whose lastModified
   *        timestamp is needed.
   *
   * @return a long value specifying the time in milliseconds 
   *         since January 1, 1970, 00:00:00 GMT.
   *
   * @throws ProfileException if the last modified time cannot be read
   *         for the specified profile.
   */

  protected abstract long getLastModifiedImpl(String profileSetName,
                                              String profileName)
    throws ProfileException;

  public long getLastModified(String profileSetName, String profileName)
    throws ProfileException
  {
    if (profileSetName == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile set name is null

    if (profileSetName.length() == 0)
    {
      // Just log an event and attempt to read the empty profile set name.

      String msg = baseHandlerResource.getString(EMPTY_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the profile set is empty

    if (profileName == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile name is null

    if (profileName.length() == 0)
    {
      // Just log an event and attempt to read the empty profile name.

      String msg = baseHandlerResource.getString(EMPTY_PROFILE_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the profile name is empty

    long startTime = System.currentTimeMillis();

    long returnValue = getLastModifiedImpl(profileSetName, profileName);

	  long endTime = System.currentTimeMillis();


    // The "Profile" detail separates this overload from the profile set one, which logs
    // "ProfileSet" under the same "GetLastModified" label.
    ServerStats.logTimedEvent(getStatsIndexImpl(),
                              (endTime - startTime),
                              "GetLastModified", "Profile");

    return returnValue;
  } // end of getLastModified()

  /**
   * <u>Function</u>: readProfileImpl()
   * <p>
   *
   *     This method is used to read the named profile elements.   
   * <p>
   *
   * @param profileSetName the fully qualified name of the profile set
   *        containing the profile.
   *
   * @param profileName the fully qualified name of the profile to read.
   *
   * @return the named profile or null if the profile doesn't exist.
   *
   * @exception ProfileException if any error occurs and the profile
   *            cannot be properly read.
   */

  protected abstract Profile readProfileImpl(String profileSetName, 
                                             String profileName)
    throws ProfileException;

  public Profile readProfile(String profileSetName, String profileName)
    throws ProfileException
  {
    if (profileSetName == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile set name is null

    if (profileSetName.length() == 0)
    {
      // Just log an event and attempt to read the empty profile set name.

      String msg = baseHandlerResource.getString(EMPTY_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the profile set is empty

    if (profileName == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile name is null

    if (profileName.length() == 0)
    {
      String msg = baseHandlerResource.getString(EMPTY_PROFILE_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the profile name is empty

    long startTime = System.currentTimeMillis();

    Profile returnValue = readProfileImpl(profileSetName, profileName);

	  long endTime = System.currentTimeMillis();


    ServerStats.logTimedEvent(getStatsIndexImpl(),
                              (endTime - startTime),
                              "ReadProfile", null);

    return returnValue;
  } // end of readProfile()

  /**
   * <u>Function</u>: getProfilesBySegmentImpl()
   * <p>
   *
   *     This method is used to read all profiles associated with a
   * given segment in the specified profile set.   
   * <p>
   *
   * @param profileSetName the fully qualified name of the profile set
   *        containing the desired profiles.
   *
   * @param profileSegments an iterator of the segment names (Strings)
   *        to use in reading the profiles (cannot be empty).
   *
   * @return the iterator of {@link Profile Profile} objects associated
   *         with the desired segments.
   *
   * @exception ProfileException if any error occurs during the read.
   */

  protected abstract Iterator getProfilesBySegmentImpl
                                (String profileSetName, Iterator profileSegments)
    throws ProfileException;

  public Iterator getProfilesBySegment(String profileSetName, Iterator profileSegments)
    throws ProfileException
  {
    if (profileSetName == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile set name is null

    if (profileSetName.length() == 0)
    {
      // Just log an event and attempt to read the empty profile set name.

      String msg = baseHandlerResource.getString(EMPTY_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the profile set is empty

    if (profileSegments == null)
    {
      String msg = baseHandlerResource.getString(NULL_SEGMENT_ITERATOR);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the iterator is null

    // hasNext() does not consume an element, so a non-empty iterator reaches the Impl intact. An
    // empty one returns the shared IProfileDefines.emptyIterator with no Impl call and no
    // statistics entry. getProfilesBySegmentImpl therefore never sees an empty segment iterator.
    if (!profileSegments.hasNext())
    {
      // Just log an event and return the empty iterator without
      // calling the derived storage handler.

      String msg = baseHandlerResource.getString(EMPTY_SEGMENT_ITERATOR);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);

      // The same shared empty iterator is returned to every caller that passes no segments.
      return IProfileDefines.emptyIterator;
    } 

    long startTime = System.currentTimeMillis();

    Iterator returnValue = getProfilesBySegmentImpl(profileSetName,
                                                    profileSegments);

	  long endTime = System.currentTimeMillis();


    ServerStats.logTimedEvent(getStatsIndexImpl(),
                              (endTime - startTime),
                              "GetProfilesBySegment", null);

    return returnValue;
  } // end of getProfilesBySegment()

  /**
   * <u>Function</u>: getSegmentsInUseImpl()
   * <p>
   *
   *    This method is used to obtain the segments currently used by
   * the specified profile set.
   * <p>
   *
   * @param profileSetName the fully qualified name of the profile set
   *        containing the segments.
   *
   * @return the list of segments currently being used by the profile
   *         set, possibly empty.
   *
   * @exception ProfileException if any error occurs during the read.
   */

  protected abstract List getSegmentsInUseImpl(String profileSetName)
    throws ProfileException;

  public List getSegmentsInUse(String profileSetName)
    throws ProfileException
  {
    if (profileSetName == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile set name is null

    if (profileSetName.length() == 0)
    {
      // Just log an event and attempt to read the empty profile set name.

      String msg = baseHandlerResource.getString(EMPTY_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the profile set is empty

    long startTime = System.currentTimeMillis();

    List returnValue = getSegmentsInUseImpl(profileSetName);

	  long endTime = System.currentTimeMillis();


    ServerStats.logTimedEvent(getStatsIndexImpl(),
                              (endTime - startTime),
                              "GetSegmentsInUse", null);

    return returnValue;
  } // end of getSegmentsInUse()

  /**
   * <u>Function</u>: readProfileSetImpl()
   * <p>
   *
   *     This method is used to read a partial or incomplete profile 
   * set (including the containing profile set description and the named
   * profile elements).
   * <p>
   *
   *     This method is most useful to minimize the time and memory
   * requirements needed to both read and write specific profile 
   * elements in a profile set.
   * <p>
   *
   * @param profileSetName the name of the profile set to read.
   * 
   * @param profileNames the iterator of names of the profiles to read
   *         from the profile set.
   *
   * @exception ProfileException if any error occurs and the profile
   *            cannot be properly read.
   */

  protected abstract ProfileSet readProfileSetImpl
                                 (String profileSetName,
                                  Iterator profileNames)
    throws ProfileException;

  public ProfileSet readProfileSet(String profileSetName,
                                   Iterator profileNames)
    throws ProfileException
  {
    if (profileSetName == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile set name is null

    if (profileSetName.length() == 0)
    {
      // Just log an event and attempt to read the empty profile set name.

      String msg = baseHandlerResource.getString(EMPTY_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the profile set is empty

    // Only null is rejected here. An empty profileNames iterator is not checked and goes to
    // readProfileSetImpl.
    if (profileNames == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_NAME_ITERATOR);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile names iterator is null

    long startTime = System.currentTimeMillis();

    ProfileSet returnValue = readProfileSetImpl(profileSetName, profileNames);

	  long endTime = System.currentTimeMillis();


    // The "Partial" detail keeps these timings apart from full profile set reads.
    ServerStats.logTimedEvent(getStatsIndexImpl(),
                              (endTime - startTime),
                              "ReadProfileSet", "Partial");

    return returnValue;
  } // end of readProfileSet()

  /**
   * <u>Function</u>: getChildProfilesImpl()
   * <p>
   *
   *     This method is used to create a group of profile descriptions
   * for the profiles that are immediate children of the profile
   * identified by the parent profile name.  Note that the content of 
   * the profile descriptions will depend on the onlyContainers flag.
   * <p>
   *
   * @param profileSetName the fully qualified name of the profile set
   *        containing the profiles used for the operation.
   *
   * @param parentProfileName the fully qualified name of the parent.
   *
   * @param onlyContainers only return those children that are
   *        marked as containers (if true, only containers will
   *        be returned).
   *
   * @return an iterator of the desired profile descriptions or an
   *         empty iterator (if no children exist).
   *
   * @exception ProfileException if any error occurs during the read.
   */

  protected abstract Iterator getChildProfilesImpl(String profileSetName,
                                                   String parentProfileName,
                                                   boolean onlyContainers)
    throws ProfileException;

  public Iterator getChildProfiles(String profileSetName,
                                   String parentProfileName,
                                   boolean onlyContainers)
    throws ProfileException
  {
    if (profileSetName == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile set name is null

    if (profileSetName.length() == 0)
    {
      // Just log an event and attempt to read the empty profile set name.

      String msg = baseHandlerResource.getString(EMPTY_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the profile set is empty

    if (parentProfileName == null)
    {
      String msg = 
        baseHandlerResource.getString(NULL_PROFILE_PARENT_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile parent name is null

    // An empty parent name is only logged, and the lookup is still passed to getChildProfilesImpl.
    if (parentProfileName.length() == 0)
    {
      String msg = 
        baseHandlerResource.getString(EMPTY_PROFILE_PARENT_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the parent profile name is empty

    long startTime = System.currentTimeMillis();

    Iterator returnValue = 
      getChildProfilesImpl(profileSetName, parentProfileName, 
                           onlyContainers);

	  long endTime = System.currentTimeMillis();


    ServerStats.logTimedEvent(getStatsIndexImpl(),
                              (endTime - startTime),
                              "GetChildProfiles", null);

    return returnValue;
  } // end of getChildProfiles()

  /**
   * <u>Function</u>: renameProfileImpl()
   * <p>
   *
   *     This method is used change the profile name of an existing
   * profile in the specified profile set.
   *  
   * @param profileSetName the fully qualified name of the profile set
   *        containing the profiles used for the operation.
   *
   * @param profileFullPath the fully qualified path to the profile.
   *
   * @param newProfileName the new simple profile name to use for the
   *        existing profile.
   *
   * @exception ProfileException if an error occurred during the rename.
   */

  protected abstract void renameProfileImpl(String profileSetName,
                                            String profileFullPath,
                                            String newProfileName)
    throws ProfileException;

  public void renameProfile(String profileSetName, String profileFullPath,
                            String newProfileName)
    throws ProfileException
  {
    if (profileSetName == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile set name is null

    if (profileSetName.length() == 0)
    {
      // Just log an event and attempt the rename with the empty
      // profile set name.

      String msg = baseHandlerResource.getString(EMPTY_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the profile set is empty

    // The full path is checked with the profile name messages, so its log entries refer to a
    // profile name.
    if (profileFullPath == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile name is null

    if (profileFullPath.length() == 0)
    {
      // Just log an event and attempt the rename with the empty
      // profile name.

      String msg = baseHandlerResource.getString(EMPTY_PROFILE_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the profile name is empty

    if (newProfileName == null)
    {
      String msg = baseHandlerResource.getString(NULL_NEW_PROFILE_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the new profile name is null

    // An empty new name is only logged, and the rename is still passed to renameProfileImpl.
    if (newProfileName.length() == 0)
    {
      String msg = baseHandlerResource.getString(EMPTY_NEW_PROFILE_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the new profile name is empty

    long startTime = System.currentTimeMillis();

    renameProfileImpl(profileSetName, profileFullPath, newProfileName);

	  long endTime = System.currentTimeMillis();


    ServerStats.logTimedEvent(getStatsIndexImpl(),
                              (endTime - startTime),
                              "RenameProfile", null);
  } // end of renameProfile()

  /**
   * <u>Function</u>: doesProfileSetExistImpl()
   * <p>
   *
   *     This method is used to determine if the named profile set
   * currently exists in the store.
   * <p>
   *
   * @param profileSetName the fully qualified name of the profile set to 
   *        test for existence.
   *
   * @return true if the profile set exists, false if no profile set by
   *   the specified name exists in the store, or an error occurs.
   */

  protected abstract boolean doesProfileSetExistImpl(String profileSetName);

  public boolean doesProfileSetExist(String profileSetName)
  {
    // This method has no throws clause. A null name yields false after logging, with no Impl call
    // and no statistics entry.
    boolean returnValue = false;

    if (profileSetName == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);
    } // end of if the profile set name is null
    else
    {
      if (profileSetName.length() == 0)
      {
        // Just log an event and attempt to check the empty profile set name.
  
        String msg = baseHandlerResource.getString(EMPTY_PROFILE_SET_NAME);
  
        LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
      } // end of if the profile set is empty
  
      long startTime = System.currentTimeMillis();
  
      returnValue = doesProfileSetExistImpl(profileSetName);
   
  	  long endTime = System.currentTimeMillis();
  
  
      ServerStats.logTimedEvent(getStatsIndexImpl(),
                                (endTime - startTime),
                                "DoesProfileSetExist", null);
    } // end of else the profile set was NOT null

    return returnValue;
  } // end of doesProfileSetExist()

  /**
   * <u>Function</u>: doesProfileExistImpl()
   * <p>
   *
   *     This method is used to determine if the named profile exists
   * in the specified profile set.
   *
   * @param profileSetName the fully qualified name of the profile set
   *        containing the profile to test for existence.
   *
   * @param profileName the name of the profile within the profile 
   *        collection to be confirmed.
   *
   * @return true if the profile exists, false if no profile by
   *   the specified name exists in the store or an error occurs, or if
   *   the profile set doesn't exist.
   */

  protected abstract boolean doesProfileExistImpl(String profileSetName,
                                                  String profileName);

  public boolean doesProfileExist(String profileSetName, String profileName)
  {
    if (profileSetName == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      // A null argument returns false rather than throwing, which is indistinguishable from a
      // profile that does not exist.
      return false;
    } // end of if the profile set name is null

    if (profileSetName.length() == 0)
    {
      // Just log an event and attempt to check the empty profile set name.

      String msg = baseHandlerResource.getString(EMPTY_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the profile set is empty

    if (profileName == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      // As above, a null profile name returns false with no Impl call and no timing entry.
      return false;
    } // end of if the profile name is null

    if (profileName.length() == 0)
    {
      // Just log an event and attempt to check the empty profile name.

      String msg = baseHandlerResource.getString(EMPTY_PROFILE_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the profile name is empty

    long startTime = System.currentTimeMillis();

    boolean returnValue = doesProfileExistImpl(profileSetName, profileName);
 
	  long endTime = System.currentTimeMillis();


    ServerStats.logTimedEvent(getStatsIndexImpl(),
                              (endTime - startTime),
                              "DoesProfileExist", null);

    return returnValue;
  } // end of doesProfileExist()

  /**
   * <u>Function</u>: writeProfileSetImpl()
   * <p>
   *
   *     This method is used to write the named profile set (including
   * all associated profiles).
   * <p>
   *
   * @param profileSet the profile set to write.
   *
   * @param forceChangeOverwrite unconditionally overwrite a profile
   *        set without timestamp checking.
   *
   * @exception ProfileException if any error occurs and the profile
   *            cannot be properly written.
   * @exception ProfileSetChangedException if a change occurred after
   *            the profile set read was performed and the storage
   *            handler detects that this profile set is the older
   *            of the changed profile sets.
   */

  protected abstract void writeProfileSetImpl(ProfileSet profileSet,
                                              boolean forceChangeOverwrite)
    throws ProfileException, ProfileSetChangedException;

  public void writeProfileSet(ProfileSet profileSet,
                              boolean forceChangeOverwrite)
    throws ProfileException, ProfileSetChangedException
  {
    // Only the profile set itself is checked. Its name and content are left to
    // writeProfileSetImpl.
    if (profileSet == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_SET);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile was null

    long startTime = System.currentTimeMillis();

    writeProfileSetImpl(profileSet, forceChangeOverwrite);

	  long endTime = System.currentTimeMillis();


    ServerStats.logTimedEvent(getStatsIndexImpl(),
                              (endTime - startTime),
                              "WriteProfileSet", null);
  } // end of writeProfileSet()

  /**
   * <u>Function</u>: writeProfileDataImpl()
   * <p>
   *
   *     This method is used to write the profile data values (including
   * all associated profiles) in a new profile set to the storage by
   * integrating the data values with the data values in an original 
   * profile set already in the data store.
   * <p>
   *
   * @param newProfileSet the new version of a profile set containing the 
   *        profile data values to write.
   *
   * @param oldProfileSet the old version of the same profile set to use 
   *        when updating the storage.
   *
   * @param forceChangeOverwrite unconditionally overwrite a profile
   *        set without timestamp checking.
   *
   * @exception ProfileException if any error occurs and the profile
   *            cannot be properly written.
   * @exception ProfileSetChangedException if a change occurred after
   *            the profile set read was performed and the storage
   *            handler detects that this profile set is the older
   *            of the changed profile sets.
   */

  protected abstract void writeProfileDataImpl(ProfileSet newProfileSet,
                                               ProfileSet oldProfileSet,
                                               boolean forceChangeOverwrite)
    throws ProfileException, ProfileSetChangedException;

  public void writeProfileData(ProfileSet newProfileSet,
                               ProfileSet oldProfileSet,
                               boolean forceChangeOverwrite)
    throws ProfileException, ProfileSetChangedException
  {
    // Only the new profile set is checked. A null oldProfileSet reaches writeProfileDataImpl
    // unchanged.
    if (newProfileSet == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_SET);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the new profile set was null

    long startTime = System.currentTimeMillis();

    writeProfileDataImpl(newProfileSet, oldProfileSet, forceChangeOverwrite);

	  long endTime = System.currentTimeMillis();


    ServerStats.logTimedEvent(getStatsIndexImpl(),
                              (endTime - startTime),
                              "WriteProfileData", null);
  } // end of writeProfileData()

  /**
   * <u>Function</u>: writeProfileSetImpl()
   * <p>
   *
   *     This method is used to write incremental changes in the 
   * named profile set (including all new profiles) compared to the 
   * original profile set.
   * <p>
   *
   * @param newProfileSet the new version of a profile set containing the 
   *        changes to be written.
   *
   * @param oldProfileSet the old version of the same profile set to use 
   *        when updating the storage.
   *
   * @param forceChangeOverwrite unconditionally overwrite a profile
   *        set without timestamp checking.
   *
   * @exception ProfileException if any error occurs and the profile
   *            cannot be properly written.
   * @exception ProfileSetChangedException if a change occurred after
   *            the profile set read was performed and the storage
   *            handler detects that this profile set is the older
   *            of the changed profile sets.
   */

  protected abstract void writeProfileSetImpl(ProfileSet newProfileSet,
                                              ProfileSet oldProfileSet,
                                              boolean forceChangeOverwrite)
    throws ProfileException, ProfileSetChangedException;

  public void writeProfileSet(ProfileSet newProfileSet,
                              ProfileSet oldProfileSet,
                              boolean forceChangeOverwrite)
    throws ProfileException, ProfileSetChangedException
  {
    // Only the new profile set is checked. A null oldProfileSet reaches writeProfileSetImpl
    // unchanged.
    if (newProfileSet == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_SET);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the new profile set was null

    long startTime = System.currentTimeMillis();

    writeProfileSetImpl(newProfileSet, oldProfileSet, forceChangeOverwrite);

	  long endTime = System.currentTimeMillis();


    // Both writeProfileSet overloads log under "WriteProfileSet" with a null detail, so their
    // timings share one entry name.
    ServerStats.logTimedEvent(getStatsIndexImpl(),
                              (endTime - startTime),
                              "WriteProfileSet", null);
  } // end of writeProfileSet()

  /**
   * <u>Function</u>: deleteProfileSetImpl()
   * <p>
   *
   *     This method is used to delete the entire named profile set.
   *  
   * @param profileSetName the fully qualified name of the profile set
   *        to delete.
   *
   * @return true if the store was successfully updated -- the false
   *         value will be returned if the profile set didn't exist.
   *
   * @throws ProfileException if any error occured and the profile 
   *         cannot be properly deleted.
   */

  protected abstract boolean deleteProfileSetImpl(String profileSetName)
    throws ProfileException;

  public boolean deleteProfileSet(String profileSetName)
    throws ProfileException
  {
    if (profileSetName == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile set name is null

    if (profileSetName.length() == 0)
    {
      // Just log an event and attempt to delete the empty profile set name.

      String msg = baseHandlerResource.getString(EMPTY_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the profile set is empty

    long startTime = System.currentTimeMillis();

    boolean returnValue = deleteProfileSetImpl(profileSetName);

	  long endTime = System.currentTimeMillis();


    ServerStats.logTimedEvent(getStatsIndexImpl(),
                              (endTime - startTime),
                              "DeleteProfileSet", null);

    return returnValue;
  } // end of deleteProfileSet()

  /**
   * <u>Function</u>: getLastModifiedImpl()
   * <p>
   *
   *    This method is used to retrieve time in milliseconds since this
   * profile set was last modified.  This time will be the UTC based
   * time specifying the number of milliseconds     
   * since January 1, 1970, 00:00:00 GMT.
   *
   * @param name the fully qualified name of the profile set whose
   *        lastModified timestamp is needed.
   *
   * @return a long value specifying the time in milliseconds 
   *         since January 1, 1970, 00:00:00 GMT.
   */

  protected abstract long getLastModifiedImpl(String name)
    throws ProfileException;

  public long getLastModified(String name)
    throws ProfileException
  {
    if (name == null)
    {
      String msg = baseHandlerResource.getString(NULL_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.ERROR, Component.SERVER, msg);

      throw new ProfileException(msg);
    } // end of if the profile set name is null

    if (name.length() == 0)
    {
      // Just log an event and attempt to read the empty profile set name.

      String msg = baseHandlerResource.getString(EMPTY_PROFILE_SET_NAME);

      LogEvent.writeLogEntry(Severity.DEBUG, Component.SERVER, msg);
    } // end of if the profile set is empty

    long startTime = System.currentTimeMillis();

    long returnValue = getLastModifiedImpl(name);

	  long endTime = System.currentTimeMillis();


    // The "ProfileSet" detail separates this from the per-profile overload logged as "Profile".
    ServerStats.logTimedEvent(getStatsIndexImpl(),
                              (endTime - startTime),
                              "GetLastModified", "ProfileSet");

    return returnValue;
  } // end of getLastModified()

  /**
   * <u>Function</u>: setUserName()
   * <p>
   *
   * This method sets the name of the user that is responsible for the
   * current set of operations.
   *
   * @param userName the new name of the user responsible for the
   *        operations.
   */

  public void setUserName(String userName)
  {
    // A null user name is accepted and stored after logging. getUserName then reports it as
    // "Unknown".
    if (userName == null)
    {
      String msg = baseHandlerResource.getString(NULL_USER_NAME);

      LogEvent.writeLogEntry(Severity.INFORMATION, Component.SERVER, msg);
    } // end of if the user name is null

    this.userName = userName;
  } // end of setUserName()

  /**
   * <u>Function</u>: getUserName()
   * <p>
   *
   * This method gets the name of the user that is responsible for the
   * current set of operations.
   *
   * @return the name of the user responsible for the operations.
   */

  public String getUserName()
  {
    // "Unknown" is also returned when setUserName was never called, so this method never returns
    // null.
    return (userName == null) ? "Unknown" : 
                                userName;
  } // end of getUserName()
} // end of BaseStorageHandler class definition
