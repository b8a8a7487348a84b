package com.valvatia.profiles.storagehandler;

import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;

import java.util.Properties;

/**
 * This audit handler discards every event. All hooks are empty, nothing is queued or written, and
 * initialization cannot fail. Use it where a handler object is required but no audit output is
 * wanted.
 */
public class NullAuditHandlerImpl extends BaseAuditHandler
{
    // The handler constants
    private  static final String HANDLER_VERSION    = "1.0.0";
    private  static final String HANDLER_PROVIDER   = "ExampleVendor";
    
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
     * Initializes the audit handler
     */
    protected void initializeImpl() throws AuditHandlerException
    {
        // This delegates with null properties. The Properties overload ignores its argument, so
        // null is harmless.
        initializeImpl(null) ;
    }
    
    /**
     * Initializes the audit handler - this has params for further customization
     */
    protected void initializeImpl(Properties properties)  throws AuditHandlerException
    {
    }
    
    /**
     * Default constructor
     */
    public NullAuditHandlerImpl() throws AuditHandlerException
    {
      // If you need custom properties in the constructor
      // override the initialize(Properties) method
      initialize() ;
    }
    
    /**
     * Constructor with properties
     */
    public NullAuditHandlerImpl(Properties properties) throws AuditHandlerException
    {
      // If you need custom properties in the constructor
      // override the initialize(Properties) method
      initialize(properties) ;
    }
    
    /**
     * The event methods never record anything, so there is nothing to write here.
     */
    protected void commitImpl()
    {
    }
  
    /**
     * Likewise there is nothing to discard, and a rollback leaves no state behind.
     */
    protected void rollbackImpl()
    {
       
    }
    
    /**
     * Models profile set attribute changes.
     */
    protected void profileSetAttributesChangeImpl(String userName, int action, ProfileSet profileSet, ProfileSet oldProfileSet)
    {
    }
    
    /**
     * Models the creating/deleting of a profile set.
     */
    protected void profileSetChangeImpl(String userName, int action, ProfileSet profileSet, ProfileSet oldProfileSet)
    {
         
    }    
    
    /**
     * Models the creating/deleting of a profile set.
     */
    protected void profileSetChangeImpl(String userName, int action, String profileSetName)
    {
         
    }
    
   /**
     * Models the entry changes.
     */
    protected void entryChangeImpl(String userName, int action, ProfileSet profileSet, ProfileDefEntry entry, ProfileDefEntry oldEntry)
    {
      
    }  
    
    /**
     * Models the profile set model attributes changes.
     */
    protected void modelChangeImpl(String userName, int action, ProfileSet profileSet,String model)
    {
       
    }
    
    /**
     * Models profile attribute changes.
     */
    protected void profileAttributesChangeImpl(String userName, int action, ProfileSet profileSet, Profile profile,  Profile oldProfile)
    {
       
    }
    
    /**
     * Models the creating/deleting of a profile.
     */
    protected void profileChangeImpl(String userName, int action, ProfileSet profileSet, Profile profile,  Profile oldProfile)
    {
       
    }
    
    /**
     * Models the changing of a profile value.
     */
    protected void valueChangeImpl(String userName, int action, ProfileSet profileSet, Profile profile, ProfileValue value, ProfileValue oldValue)
    {
       
    }
    
    /**
     * Models the changing of a segment.
     */
    protected void segmentChangeImpl(String userName, int action, ProfileSet profileSet, Profile profile, String segment)
    {
      
    }
    
    /**
     * Models the changing of a profile name.
     */
    protected void profileRenameImpl(String userName, String profileSetName, String profileName, String newName)
    {
       
    }
    
    
    /**
     * Logs a free-form message.
     */
    protected void messageImpl(String userName, String message)
    {
        
    }
}
