package com.valvatia.profiles.storagehandler;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.profiles.IXmlDataAccess;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.IXml;
import com.valvatia.util.Message;
import com.valvatia.util.XmlUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * This is the default implementation of the audit handler.  You can subclass
 * this to include whatever logic you want.  This implementation produces no data to
 * a stable store, but will write information to the LogEvent subsystem of the
 * application server.
 */
public class LoggingAuditHandlerImpl extends BaseAuditHandler
{
    // The handler constants
    private  static final String HANDLER_VERSION    = "1.0.0";
    private  static final String HANDLER_PROVIDER   = "ExampleVendor";

    // Static constants
    private static final String RESOURCE_FILE_NAME = "com.valvatia.profiles.storagehandler.LoggingAuditHandlerBundle";
    private static final String ADDED_ACTION_VERB = "ADDED_ACTION_VERB";
    private static final String CHANGED_ACTION_VERB = "CHANGED_ACTION_VERB";
    private static final String DELETED_ACTION_VERB = "DELETED_ACTION_VERB";
    private static final String PROFILE_SET_CHANGE = "PROFILE_SET_CHANGE";
    private static final String PROFILE_SET_ATTRIBUTE_CHANGE = "PROFILE_SET_ATTRIBUTE_CHANGE";
    private static final String PROFILE_SET_ATTRIBUTE_CHANGE_NEW_ATTRIBUTES = "PROFILE_SET_ATTRIBUTE_CHANGE_NEW_ATTRIBUTES";
    private static final String ENTRY_CHANGE = "ENTRY_CHANGE";
    private static final String ENTRY_CHANGE_NEW_ENTRY = "ENTRY_CHANGE_NEW_ENTRY";
    private static final String MODEL_CHANGE = "MODEL_CHANGE";
    private static final String PROFILE_CHANGE = "PROFILE_CHANGE";
    private static final String PROFILE_ATTRIBUTE_CHANGE = "PROFILE_ATTRIBUTE_CHANGE";
    private static final String PROFILE_ATTRIBUTE_CHANGE_NEW_ATTRIBUTES = "PROFILE_ATTRIBUTE_CHANGE_NEW_ATTRIBUTES";
    private static final String VALUE_CHANGE = "VALUE_CHANGE";
    private static final String VALUE_CHANGE_NEW_VALUE = "VALUE_CHANGE_NEW_VALUE";
    private static final String SEGMENT_CHANGE = "SEGMENT_CHANGE";
    private static final String XML_NOT_AVAILABLE = "XML_NOT_AVAILABLE";
    private static final String PROFILE_RENAME = "PROFILE_RENAME";
    private static final String GENERIC_MESSAGE = "GENERIC_MESSAGE";
    
    /**
     * This key list is handed to the bundle sanity check on first load. A new message key constant
     * must be added here too, or a bundle lacking it is not caught at initialization.
     */
    private static final String[] messageNameArray =
    {
        ADDED_ACTION_VERB,
        CHANGED_ACTION_VERB,
        DELETED_ACTION_VERB,
        PROFILE_SET_CHANGE,
        PROFILE_SET_ATTRIBUTE_CHANGE,
        PROFILE_SET_ATTRIBUTE_CHANGE_NEW_ATTRIBUTES,
        ENTRY_CHANGE,
        ENTRY_CHANGE_NEW_ENTRY,
        MODEL_CHANGE,
        PROFILE_CHANGE,
        PROFILE_ATTRIBUTE_CHANGE,
        PROFILE_ATTRIBUTE_CHANGE_NEW_ATTRIBUTES,
        VALUE_CHANGE,
        VALUE_CHANGE_NEW_VALUE,
        SEGMENT_CHANGE,
        XML_NOT_AVAILABLE,
        PROFILE_RENAME,
        GENERIC_MESSAGE,
    } ;

    
    // The resource bundle for this class
    private static java.util.ResourceBundle handlerResource = null;    
    
    // Used for logging purposes only
    private  static  String         hostName = null;
 
    // Read from the resource file
    private String addedActionVerb;
    /**
     * Like the other verbs, this is set only by initializeResources. It stays null if
     * initialization failed.
     */
    private String changedActionVerb;
    private String deletedActionVerb;
  
    // We use  ThreadLocal to make this code reentrant so that the same object
    // can be used to audit multiple threads
    //
    // To guarantee uniqueness, we use the
    // host-name : thread-id : transaction-number : time : user-name fields and concatenate
   
    // Thread local that stores an integer representing the number of transactions
    // for this thread.  Thread locals are guaranteed to be unique for each running thread
    private static final ThreadLocal transactionContext = new ThreadLocal()
    {
        // This runs on a thread's first get, so each thread starts counting at 0. Numbers are
        // unique only within a thread, which is why the thread name is part of the id.
        protected Object initialValue()
        {
            return new Integer(0) ;
        }     
    } ;    
    
    private static void incrementTransactionNumber()
    {    
        // No need for sync we access a thread local
        int number = ((Integer)transactionContext.get()).intValue() + 1 ;        
        // Integer is immutable, so a new object is stored. Past Integer.MAX_VALUE the count wraps
        // to a negative number.
        transactionContext.set(new Integer(number)) ;
    }
    
    /**
     * Builds the transaction id '[host.thread.transaction.timestamp.user]'.
     */
    private static String getTransactionId(String userName)
    {
        // For example, host "hostA", thread "main", three earlier commits on this thread, time
        // 1234 and user "bob" give "[hostA.main.3.1234.bob]". Fields are joined by dots without
        // escaping, and a null user or an unset host name appears as "null".
        StringBuffer buffer = new StringBuffer() ;
        
        // The transaction number is a thread local, so each thread reads its own value
        buffer.append('[') ;
        buffer.append(hostName) ;
        buffer.append('.') ;
        buffer.append(Thread.currentThread().getName()) ;
        buffer.append('.') ;
        // The number is only read here, never advanced. Only commitImpl increments it, so every
        // message queued in one transaction carries the same number. Messages queued after a
        // rollback reuse the number of the discarded ones, so uniqueness between them rests on the
        // millisecond time and the other fields.
        buffer.append(((Integer)transactionContext.get()).intValue()) ;
        buffer.append('.') ;
        buffer.append(System.currentTimeMillis()) ;
        buffer.append('.') ;
        buffer.append(userName) ;
        buffer.append(']') ;
        
        return buffer.toString() ;
    }
  
    // This is a ThreadLocal so that this code is thread safe and reentrant
    private static final ThreadLocal transactionMessages = new ThreadLocal()
    {
        // Each thread gets its own list. Events queued on a thread are written or discarded only
        // by commitImpl or rollbackImpl on that same thread, and a commit on another thread never
        // sees them.
        protected Object initialValue()
        {
            return new ArrayList() ;
        }     
    } ;
    
    /**
     * This returns the thread's live list, not a copy, and callers add to it directly.
     */
    private static ArrayList getTransactionMessages()
    {
        return (ArrayList)transactionMessages.get() ;
    }    
    
    // Methods called by the parent audit handler class
    /**
     * Returns the version of the backend audit handler
     *
     * @return string representing the version of the backend audit handler
     */
    protected String getAuditHandlerVersionImpl()
    {
        return HANDLER_VERSION ;
    }

    /**
     * Returns the provider of the audit handler
     *
     * @return the provider of the audit handler
     */
    protected String getAuditHandlerProviderImpl()
    {
        return HANDLER_PROVIDER ;
    }
    
    /**
     * Determines the host name used in transaction ids
     */
    private synchronized void initializeHostName()
    {
        try
        {
            // hostName is static, so the lookup runs once and later instances reuse the cached
            // name.
            if (hostName == null)
            {
                hostName = InetAddress.getLocalHost().getHostName() ;
            }
        }
        catch (UnknownHostException uhe)
        {
            // The fallback keeps transaction ids from carrying a null host when the local name
            // cannot be resolved. It is cached like a real name and never retried.
            hostName = "unknown-host";
        }
    }
    
    /**
     * Loads the resource bundle and the action verbs
     */
    private synchronized void initializeResources() throws AuditHandlerException
    {
        try
        {
            // Load in the resources from the resource bundle
            if (handlerResource == null)
            {
                // The bundle is static, so it is loaded and checked once per class. Later
                // instances go straight to reading the verbs.
                java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle(RESOURCE_FILE_NAME) ;
                
                // Perform sanity check on bundle's data
                if (!Utilities.sanityCheckBundleContent(getClass().getName(), RESOURCE_FILE_NAME, bundle, messageNameArray))
                {
                    // This is thrown before the verbs are read, so the constructor fails rather
                    // than returning a handler without verbs.
                    String message = Message.format("Aborting the initialization of class {0} due to inconsistencies in the resource bundle named {1}.", getClass().getName(), RESOURCE_FILE_NAME) ;
                    throw new AuditHandlerException(message) ;
                }
                handlerResource = bundle ;
            }
 
            // The verbs are instance fields, so they are read on every initialization, even when
            // the bundle was already loaded.
            addedActionVerb = handlerResource.getString(ADDED_ACTION_VERB) ; 
            changedActionVerb = handlerResource.getString(CHANGED_ACTION_VERB) ; 
            deletedActionVerb = handlerResource.getString(DELETED_ACTION_VERB) ; 
                 
        }
        catch (MissingResourceException mre)
        {
            // getBundle throws MissingResourceException for a missing bundle, and getString throws
            // it for a missing key. Both cases land here under the same file-not-found text.
            String message = Message.format("Resource file {0} was not found for class {1}.",RESOURCE_FILE_NAME,getClass().getName()) ;
            LogEvent.writeLogEntry(Severity.SEVERE,Component.SERVER, message);
            throw new AuditHandlerException(message) ;
        } 
        catch (StorageHandlerException she)
        {
            // This is rewrapped so initialization only ever throws AuditHandlerException. Only the
            // original exception's message is kept.
            throw new AuditHandlerException(she.getMessage()) ;
        }
        
    }    
    
    /**
     * Initializes the audit handler
     */
    protected void initializeImpl() throws AuditHandlerException
    {
        // This delegates with null properties. The Properties overload here does not read its
        // argument, so null is harmless.
        initializeImpl(null) ;
    }
    
    /**
     * Initializes the audit handler - this has params for further customization
     */
    protected void initializeImpl(Properties properties)  throws AuditHandlerException
    {
       // Determine the host name used in transaction ids
       initializeHostName() ; 
       
       // Load the resources from the resource file
       initializeResources() ;
    }
    
    /**
     * Default constructor
     */
    public LoggingAuditHandlerImpl() throws AuditHandlerException
    {
        // If you need custom properties in the constructor
        // override the initialize(Properties) method
        initialize() ;
    }
    
    /**
     * Constructor with properties
     */
    public LoggingAuditHandlerImpl(Properties properties) throws AuditHandlerException
    {
        // If you need custom properties in the constructor
        // override the initialize(Properties) method
        initialize(properties) ;
    }
    
    // PRIVATE METHODS
    // Action codes: 0 = added, 1 = changed, 2 = deleted
    private String getActionVerb(int action)
    {
        // Codes 0, 1 and 2 map to the localized verbs. Any other code yields the literal "Unknown"
        // instead of throwing.
        switch (action)
        {
            case ADDED_ACTION:
                return addedActionVerb ;
                
            case CHANGED_ACTION:
                return changedActionVerb ;
                
            case DELETED_ACTION:
                return deletedActionVerb ;
                
            default:
                return "Unknown" ;
        }
    }
    
    /**
     * Xml value info for changes that need old and new values
     */
    private String getAsIxml(IXmlDataAccess component, boolean getAll)
    {
        // A null component yields null, which MessageFormat renders as the text "null". A failure
        // inside getAsIXml or toString becomes the XML_NOT_AVAILABLE message, so one bad component
        // never aborts the audit call. handlerResource must already be loaded for that message.
        String xmlString = null ;
        
        try
        {
            // Create the xml value
            if (component != null)
            {
                // Every caller in this class passes getAll as false.
                xmlString = component.getAsIXml(getAll).toString();
            }
        }
        catch (Exception e)
        {
            // The xml is not available
            xmlString = Message.format(handlerResource, XML_NOT_AVAILABLE, e.getMessage()) ;
        }
    
        return xmlString ;
    }

    /**
     * Xml value info for changes that need old and new values
     */
    private String getAsIxml(ProfileSet profileSet)
    {
        // A null profile set yields null. Any failure while reading it or building the XML becomes
        // the XML_NOT_AVAILABLE message, as above.
        String xmlString = null ;
        
        try
        {
            // Create the xml value
            if (profileSet != null)
            {
                String description = profileSet.getDescription() ;
                String lastModifiedBy = profileSet.getLastModifiedBy() ;
                String selectionClass = profileSet.getProfileSelectionClass() ;
                String valueClass = profileSet.getValueClass() ;
                // This is stored as the literal attribute text "true" or "false".
                String isQualified = (profileSet.useQualifiedProfileNames() ) ? "true" : "false"  ;               
                IXml xmlProfileSet  = XmlUtil.create("ProfileSet") ;
                
                // Set the profile set xml information
                xmlProfileSet.setAttribute("name", profileSet.getName()) ; 
                xmlProfileSet.setAttribute("useQualifiedProfileNames", isQualified) ; 
                
                // Optional children are left out when null instead of being written empty.
                if(description != null) xmlProfileSet.addChildWithText("Description", description);
                if(lastModifiedBy != null) xmlProfileSet.addChildWithText("LastModifiedBy", lastModifiedBy);
                if(selectionClass != null) xmlProfileSet.addChildWithText("ProfileSelectionClass", selectionClass);
                if(valueClass != null) xmlProfileSet.addChildWithText("ValueClass", valueClass);
                
                // Get the xml value               
                xmlString = xmlProfileSet.toString() ;
            }
        }
        catch (Exception e)
        {
            // The xml is not available
            xmlString = Message.format(handlerResource, XML_NOT_AVAILABLE, e.getMessage()) ;
        }
    
        return xmlString ;
    }

    /**
     * Xml value info for changes that need old and new values
     */
    private String getAsIxml(Profile profile)
    {
        // A null profile yields null, and failures become the XML_NOT_AVAILABLE message, as for
        // profile sets.
        String xmlString = null ;
        
        try
        {
            // Create the xml value
            if (profile != null)
            {
                String parent = profile.getParent() ;
                // The timestamp is written as a plain decimal long; for example, 42 becomes "42".
                String lastModified = Long.toString(profile.getLastModified()) ;
                String isContainer = (profile.isContainer()) ? "true" : "false" ;
                IXml xmlProfile  = XmlUtil.create("Profile") ;
                
                // Set the profile xml information
                xmlProfile.setAttribute("name", profile.getName()) ;       
                // The parent attribute is omitted for a null parent, while the other attributes
                // are always written.
                if(parent != null) xmlProfile.setAttribute("parent", parent);                
                xmlProfile.setAttribute("last_modified", lastModified) ;      
                xmlProfile.setAttribute("isContainer", isContainer) ;      
                                
                // Get the xml value               
                xmlString = xmlProfile.toString() ;
            }
        }
        catch (Exception e)
        {
            // The xml is not available
            xmlString = Message.format(handlerResource, XML_NOT_AVAILABLE, e.getMessage()) ;
        }
    
        return xmlString ;
    }    
    
    /**
     * Writes the transaction messages to the log
     */
    protected void commitImpl()
    {
        ArrayList uncommitedMessages = getTransactionMessages() ;
        
        // The list is cleared and the counter advanced only after every message has been written.
        // An exception from writeLogEntry therefore leaves the queued messages and the transaction
        // number as they were.
        Iterator messages = uncommitedMessages.listIterator() ;
            
        // Log the messages for this transaction
        while (messages.hasNext())
        {
            // Only Strings are ever added to the list in this class, so the cast holds.
            String message = (String) messages.next() ;
            
            // Let's just route this information to the appserver
            LogEvent.writeLogEntry(Severity.WARNING,Component.PROFILING,message);
         
        }
        
        // Reset the messages pool for this transaction
        uncommitedMessages.clear() ;
        
        // Increment the transaction number for this thread
        incrementTransactionNumber() ;
    }
  
    /**
     * Clears the transaction messages
     */
    protected void rollbackImpl()
    {
        // Reset the messages pool for this transaction
        getTransactionMessages().clear() ;
    }

    /**
     * Models profile set attribute changes.
     */
    protected void profileSetAttributesChangeImpl(String userName, int action, ProfileSet profileSet, ProfileSet oldProfileSet)
    {
                
        // Now, build the message and log it
        if (oldProfileSet == null)
        {
            // Build the message for the attribute change
            getTransactionMessages().add(Message.format(handlerResource, PROFILE_SET_ATTRIBUTE_CHANGE, 
                                                        getTransactionId(userName),
                                                        getActionVerb(action),  
                                                        profileSet.getName(),
                                                        getAsIxml(profileSet))) ;
        }
        else
        {
            // Build the message for the attribute change with old and new attributes
            getTransactionMessages().add(Message.format(handlerResource, PROFILE_SET_ATTRIBUTE_CHANGE_NEW_ATTRIBUTES, 
                                                        getTransactionId(userName),
                                                        getActionVerb(action),
                                                        profileSet.getName(),
                                                        getAsIxml(oldProfileSet),
                                                        getAsIxml(profileSet))) ;
        
        }
    }
    
    /**
     * Models the creating/deleting of a profile set.
     */
    protected void profileSetChangeImpl(String userName, int action, ProfileSet profileSet, ProfileSet oldProfileSet)
    {
        // Build the message for the profile set change
        getTransactionMessages().add(Message.format(handlerResource, PROFILE_SET_CHANGE, 
                                                     getTransactionId(userName),
                                                     getActionVerb(action),
                                                     profileSet.getName())) ;
    }    
    
    /**
     * Models the creating/deleting of a profile set.
     */
    protected void profileSetChangeImpl(String userName, int action, String profileSetName)
    {
        // Build the message for the profile set change
        getTransactionMessages().add(Message.format(handlerResource, PROFILE_SET_CHANGE, 
                                                    getTransactionId(userName),
                                                    getActionVerb(action),
                                                    profileSetName)) ;
    }
    
    /**
     * Models the entry changes.
     */
   protected void entryChangeImpl(String userName, int action, ProfileSet profileSet, ProfileDefEntry entry, ProfileDefEntry oldEntry)
    {
        // Now, build the message and log it
        Object[] args = null ;
        // This is formatted with MessageFormat directly, so the argument order is the contract
        // with the bundle text. {0} is the id, {1} the verb, {2} the entry name and {3} the
        // profile set name. The entry XML follows in {4}, or the old XML in {4} and the new in
        // {5}.
        String message = null ;
                
        // Now build the message
        if (oldEntry == null)
        {
            // Get the entry change message format
            message = handlerResource.getString(ENTRY_CHANGE) ;
            args = new Object[] { getTransactionId(userName),
                                  getActionVerb(action),
                                  entry.getName(),
                                  profileSet.getName(),                            
                                  getAsIxml(entry, false) } ;
        }
        else
        {
            // Get the entry change new entry message format
            message = handlerResource.getString(ENTRY_CHANGE_NEW_ENTRY) ;
            args = new Object[] { getTransactionId(userName),
                                  getActionVerb(action),
                                  entry.getName(),
                                  profileSet.getName(),                            
                                  getAsIxml(oldEntry, false),
                                  getAsIxml(entry, false) } ;
        }
                
        // Format and get the message
        getTransactionMessages().add(MessageFormat.format(message, args)) ;
    }  
    
    /**
     * Models the profile set model attributes changes.
     */
    protected void modelChangeImpl(String userName, int action, ProfileSet profileSet,String model)
    {
        // Build a message that represents the the model change
        getTransactionMessages().add(Message.format(handlerResource, MODEL_CHANGE, 
                                                     getTransactionId(userName),
                                                     getActionVerb(action), 
                                                     model,
                                                     profileSet.getName())) ;
    }
    
    /**
     * Models profile attribute changes.
     */
    protected void profileAttributesChangeImpl(String userName, int action, ProfileSet profileSet, Profile profile,  Profile oldProfile)
    {
    	// Now, build the message and log it
        Object[] args = null ;
        // This follows the same order contract as entries. {0} is the id, {1} the verb, {2} the
        // profile name and {3} the profile set name. The XML follows in {4}, or the old in {4} and
        // the new in {5}.
        String message = null ;
                
        // Now build the message
        if (oldProfile == null)
        {
            // Get the attribute change message format
            message = handlerResource.getString(PROFILE_ATTRIBUTE_CHANGE) ;
            args = new Object[] { getTransactionId(userName),
                                  getActionVerb(action),
                                  profile.getName(),
                                  profileSet.getName(),                            
                                  getAsIxml(profile) } ;
        }
        else
        {
            // Get the attribute change new attributes message format
            message = handlerResource.getString(PROFILE_ATTRIBUTE_CHANGE_NEW_ATTRIBUTES) ;
            args = new Object[] { getTransactionId(userName),
                                  getActionVerb(action),
                                  profile.getName(),
                                  profileSet.getName(),                            
                                  getAsIxml(oldProfile),
                                  getAsIxml(profile)} ;
        }
                
        // Format and get the message
        getTransactionMessages().add(MessageFormat.format(message, args)) ;
 }
    
    /**
     * Models the creating/deleting of a profile.
     */
    protected void profileChangeImpl(String userName, int action, ProfileSet profileSet, Profile profile,  Profile oldProfile)
    {
        // Build the message for the profile change
        getTransactionMessages().add(Message.format(handlerResource, PROFILE_CHANGE, 
                                                     getTransactionId(userName),
                                                     getActionVerb(action), 
                                                     profile.getName(),
                                                     profileSet.getName())) ;
    }
    
    /**
     * Models the changing of a profile value.
     */
    protected void valueChangeImpl(String userName, int action, ProfileSet profileSet, Profile profile, ProfileValue value, ProfileValue oldValue)
    {
        // Now, build the message and log it
        Object[] args = null ;
        // Value messages add one field. {2} is the value name, {3} the profile name and {4} the
        // profile set name. The XML follows in {5}, or the old in {5} and the new in {6}.
        String message = null ;
                
        // Now build the message
        if (oldValue == null)
        {
            // Get the value change message format
            message = handlerResource.getString(VALUE_CHANGE) ;
            args = new Object[] { getTransactionId(userName),
                                  getActionVerb(action),
                                  value.getName(),
                                  profile.getName(),                            
                                  profileSet.getName(),
                                  getAsIxml(value, false) } ;
        }
        else
        {
            // Get the value change new value message format
            message = handlerResource.getString(VALUE_CHANGE_NEW_VALUE) ;
            args = new Object[] { getTransactionId(userName),
                                  getActionVerb(action),
                                  value.getName(),
                                  profile.getName(),                            
                                  profileSet.getName(),
                                  getAsIxml(oldValue, false),
                                  getAsIxml(value, false)} ;
        }
                
        // Format and get the message
        getTransactionMessages().add(MessageFormat.format(message, args)) ;
    }
    
    /**
     * Models the changing of a segment.
     */
    protected void segmentChangeImpl(String userName, int action, ProfileSet profileSet, Profile profile, String segment)
    {
        // Build the message for the segment change
        getTransactionMessages().add(Message.format(handlerResource, SEGMENT_CHANGE, 
                                                         getTransactionId(userName),
                                                         getActionVerb(action), 
                                                         segment,
                                                         profile.getName(), 
                                                         profileSet.getName())) ;
    }

    /**
     * Models the changing of a profile name.
     */
    protected void profileRenameImpl(String userName, String profileSetName, String profileName, String newName)
    {
        // Build the message for the profile rename
        getTransactionMessages().add(Message.format(handlerResource, PROFILE_RENAME, 
                                                    getTransactionId(userName),
                                                    profileName, 
                                                    newName, 
                                                    profileSetName)) ;
    }

    /**
     * Logs a free-form message.
     */
    protected void messageImpl(String userName, String message)
    {
        getTransactionMessages().add(Message.format(handlerResource, GENERIC_MESSAGE, 
                                                    getTransactionId(userName),
                                                    message)) ;
    }    
    
    
    
}
