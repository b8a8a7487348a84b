package com.valvatia.profiles.storagehandler;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;
import com.valvatia.profiles.Profile;
import com.valvatia.profiles.ProfileDefEntry;
import com.valvatia.profiles.ProfileSet;
import com.valvatia.profiles.ProfileValue;
import com.valvatia.util.Message;

import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * This class is the base class for all audit handler implementations. It
 * performs a variety of common functions implemented as final methods. It also
 * defines constants and abstract methods for the key elements that define an
 * audit handler implementation. The base class's public and protected final
 * methods implement common capabilities utilized by the public APIs of any
 * audit handler implementation. Subclasses must override the protected
 * <code>*Impl</code> methods to provide the audit handler
 * implementation-specific logic.
 *
 * This class also handles much of the logging associated with the audit
 * handler's methods.
 */
public abstract class BaseAuditHandler
{
        /**
	 * The version value to use when the audit handler implementation's
	 * version information is unavailable.
	 */
	private static final String UNKNOWN_AUDIT_HANDLER_VERSION = 
		"Unknown";

        /**
	 * The provider value to use when the audit handler implementation's
	 * provider information is unavailable.
	 */
	private static final String UNKNOWN_AUDIT_HANDLER_PROVIDER = 
		"Unknown";

        /**
	 * The user name to use when the caller provides a null user name.
	 */
	private static final String UNKNOWN_USER_NAME = 
		"Unknown";

	/**
	 * Action codes accepted by every change method. validateAction rejects anything outside
	 * ADDED_ACTION through DELETED_ACTION, so a new code must keep the range contiguous or that
	 * check must change with it.
	 */
	public static final int ADDED_ACTION = 0;
	public static final int CHANGED_ACTION = 1;
	public static final int DELETED_ACTION = 2;

	/**
         * The name of the resource bundle for this class.
         */
        private static final String BASE_RESOURCE_FILE_NAME =
                "com.valvatia.profiles.storagehandler.BaseAuditHandlerBundle";

        /**
         * The list of messages provided by this class's resource file. Used
         * for the sanity checking of the resource file's content.
         */

	private static final String USING_AUDIT_HANDLER = "USING_AUDIT_HANDLER";
	private static final String INVALID_ACTION = "INVALID_ACTION";
	private static final String NULL_PROFILE_SET = "NULL_PROFILE_SET";
	private static final String NULL_ENTRY = "NULL_ENTRY";
	private static final String NULL_MODEL = "NULL_MODEL";
	private static final String NULL_PROFILE = "NULL_PROFILE";
	private static final String NULL_VALUE = "NULL_VALUE";
	private static final String NULL_SEGMENT = "NULL_SEGMENT";
	private static final String NULL_USER_NAME = "NULL_USER_NAME";
	private static final String NULL_PROFILE_SET_NAME = "NULL_PROFILE_SET_NAME";
	private static final String NULL_MESSAGE = "NULL_MESSAGE";
	private static final String NULL_PROFILE_NAME = "NULL_PROFILE_NAME";
	private static final String NULL_NEW_PROFILE_NAME = "NULL_NEW_PROFILE_NAME";

        /**
         * Every key listed here must exist in the base bundle or initialization aborts. A new
         * message key belongs both in the constants above and in this array.
         */
        private static final String[] baseMessageNameArray =
        {
                USING_AUDIT_HANDLER,
                INVALID_ACTION,
		NULL_PROFILE_SET,
		NULL_ENTRY,
		NULL_MODEL,
		NULL_PROFILE,
		NULL_VALUE,
		NULL_SEGMENT,
		NULL_USER_NAME,
		NULL_PROFILE_SET_NAME,
		NULL_MESSAGE,
		NULL_PROFILE_NAME,
		NULL_NEW_PROFILE_NAME
        };

	/**
         * The resource bundle for base audit handler messages.
         */
	private static ResourceBundle baseHandlerResource;

        /**
         * Subclasses implement this <code>Impl</code> method instead of the
         * public version, <code>getAuditHandlerVersion()</code>. This rule
         * applies to all of the public interfaces specified by this audit
         * handler's present associated base class.
         *
         * @see #getAuditHandlerVersion
         */
	protected abstract String getAuditHandlerVersionImpl();

        /**
         * Typical usage of this method is to record the version of the audit
         * handler implementation. Any audit handler capability requiring
         * different behavior across versions of a particular audit handler
         * implementation can use this method for detecting version-specific
         * behavior.
         *
         * @return a non-<code>null</code> <code>String</code> to
         *         identify the running audit handler's version
         */
	public String getAuditHandlerVersion()
	{
		// A null or empty version from the subclass becomes "Unknown", so callers and the startup
		// log line never see null.
		String version = getAuditHandlerVersionImpl();
		return ((version == null) || (0 == version.length()))
                    ? UNKNOWN_AUDIT_HANDLER_VERSION
		    : version;
	}

	/**
         * Subclasses implement this <code>Impl</code> method instead of the
         * public version, <code>getAuditHandlerProvider()</code>. This rule
         * applies to all of the public interfaces specified by this audit
         * handler's present associated base class.
         *
         * @see #getAuditHandlerProvider
         */
	protected abstract String getAuditHandlerProviderImpl();

        /**
         * Returns a non-<code>null</code> <code>String</code> to identify
         * the present audit handler implementation's provider. Typical usage
         * of this method is to log the provider providing a particular audit
         * handler implementation in use.
         *
         * @return a non-<code>null</code> <code>String</code> to identify
         *         the provider of the present audit handler implementation
         */
	public String getAuditHandlerProvider()
	{
		// Same fallback as the version: null or empty becomes "Unknown".
		String provider = getAuditHandlerProviderImpl();
		return ((provider == null) || (0 == provider.length()))
                    ? UNKNOWN_AUDIT_HANDLER_PROVIDER
		    : provider;
	}

        /**
         * Loads the base resource bundle for this class and logs an
	 * informative message. Callers hold the class lock to prevent multiple
	 * threads from duplicating this work.
         */
	private void initializeBaseResources ()
                throws AuditHandlerException
	{
		try
		{
			// The bundle lives in a static field shared by all instances. Once it is loaded, later
			// initializations skip the load, the content check and the log line.
			if (baseHandlerResource != null)
				return;

			// Load this class's resource bundle.

			ResourceBundle bundle =
                                ResourceBundle.getBundle(BASE_RESOURCE_FILE_NAME);

                        // Perform sanity checking against the resource bundle's
                        // content.

                        if (! Utilities.sanityCheckBundleContent (getClass().getName(),
                                BASE_RESOURCE_FILE_NAME,
                                bundle,
                                baseMessageNameArray))
                        {
                                // The content check failed, so initialization stops here rather
                                // than running with messages that later lookups would not find.
                                String message = Message.format(
                                        "Aborting the initialization of class {0} due to inconsistencies in the "
                                        + "resource bundle named {1}.",
                                        getClass().getName(),
                                        BASE_RESOURCE_FILE_NAME);

                                throw(new AuditHandlerException(message));
                        }

			baseHandlerResource = bundle;

			// Record this audit handler.

			String message = Message.format(baseHandlerResource,
				USING_AUDIT_HANDLER,
				getAuditHandlerVersion(),
				getClass().getName(),
				getAuditHandlerProvider());

			final int logLevel = Severity.INFORMATION;
			final int logComponent = Component.SERVER;
			LogEvent.writeLogEntry (logLevel, logComponent, message);
		}

		catch (MissingResourceException mre)
		{
			// The message is built from a literal pattern because the bundle it would come from
			// could not be loaded.
			String message = Message.format(
				"Resource file {0} was not found for class {1}.",
				BASE_RESOURCE_FILE_NAME,
				getClass().getName());

			LogEvent.writeLogEntry (Severity.SEVERE, Component.SERVER, message);
			throw(new AuditHandlerException(message));
		}

		catch (StorageHandlerException she)
		{
			// Failures from the bundle check arrive as StorageHandlerException. They are rewrapped
			// with only their message, so callers of this class see one exception type.
			throw(new AuditHandlerException(she.getMessage()));
		}
	}

	/**
         * Subclasses implement this abstract version of the
         * <code>initialize()</code> method instead of the public version.
         * Subclasses generally implement this abstract method only if the
         * model document provides no initialization parameters for the
         * implementation class.
         *
         * @see BaseAuditHandler#initialize()
         */
	protected abstract void initializeImpl()
		throws AuditHandlerException;

        /**
         * Initializes this audit handler.
         *
	 * @exception AuditHandlerException when initialization fails
         */
	protected void initialize()
		throws AuditHandlerException
	{
		// A null properties object routes to the no-argument initializeImpl().
		initialize(null);
	}

	/**
         * Subclasses implement this abstract version of the
         * <code>initialize(Properties)</code> method instead of the public
         * version.
         *
         * @see BaseAuditHandler#initialize(Properties)
         */
	protected abstract void initializeImpl(Properties initializationProperties)
		throws AuditHandlerException;

        /**
         * Initializes the audit handler.
         *
         * @exception AuditHandlerException when initialization fails
         */
	protected void initialize (Properties initializationProperties)
		throws AuditHandlerException
	{
		// Load the base resources, which logs initial information.

		synchronized (BaseAuditHandler.class)
		{
			initializeBaseResources();
		}

		// A subclass gets exactly one of the two Impl hooks, never both. That call always comes
		// after the base bundle is loaded and the handler is logged.
		if (initializationProperties == null)
			initializeImpl();
		else
			initializeImpl (initializationProperties);
	}

	/**
	 * Accepts 0, 1 or 2. For example, 3 or -1 is logged and thrown with the INVALID_ACTION
	 * message.
	 */
	private void validateAction (int action)
		throws AuditHandlerException
	{
		if ((action < ADDED_ACTION) || (action > DELETED_ACTION))
		{
			String message = baseHandlerResource.getString(INVALID_ACTION);

			final int logLevel = Severity.ERROR;
			final int logComponent = Component.SERVER;
			LogEvent.writeLogEntry (logLevel, logComponent, message);
			throw(new AuditHandlerException(message));
		}
	}

	/**
	 * Throws with the bundle message named by missingMessage when component is null. Only null is
	 * rejected, so an empty string passes. The message comes from the base bundle, so initialize()
	 * must have run before any change method is called.
	 */
	private void validateComponent (
		Object component,
		String missingMessage)
		throws AuditHandlerException
	{
		if (component == null)
		{
			String message = baseHandlerResource.getString(missingMessage);

			final int logLevel = Severity.ERROR;
			final int logComponent = Component.SERVER;
			LogEvent.writeLogEntry (logLevel, logComponent, message);
			throw(new AuditHandlerException(message));
		}
	}

	/**
	 * commit and rollback pass straight to the subclass with no validation.
	 */
	protected abstract void commitImpl ();

	public void commit()
		throws AuditHandlerException
	{
		commitImpl ();
	}

	protected abstract void rollbackImpl ();

	public void rollback()
		throws AuditHandlerException
	{
		rollbackImpl ();
	}

	protected abstract void profileSetAttributesChangeImpl (
		String userName,
		int action,
		ProfileSet profileSet,
		ProfileSet oldProfileSet);

	/**
	 * All public change methods follow the same order: check the action, replace a null user name
	 * with "Unknown", reject null required arguments, then delegate. The old-value argument is
	 * never checked and may be null.
	 */
	public void profileSetAttributesChange (
		String userName,
		int action,
		ProfileSet profileSet,
		ProfileSet oldProfileSet)
		throws AuditHandlerException
	{
		// Validate the action and profileSet parameters.

		validateAction (action);
		userName = (userName == null) ? UNKNOWN_USER_NAME : userName;
		validateComponent (profileSet, NULL_PROFILE_SET);

		// Delegate to the implementation-specific BEAN.

		profileSetAttributesChangeImpl (userName,
			action,
			profileSet,
			oldProfileSet);
	}


	protected abstract void profileSetChangeImpl (
		String userName,
		int action,
		ProfileSet profileSet,
		ProfileSet oldProfileSet);

	public void profileSetChange (
		String userName,
		int action,
		ProfileSet profileSet,
		ProfileSet oldProfileSet)
		throws AuditHandlerException
	{
		// Validate the action and profileSet parameters.

		validateAction (action);
		userName = (userName == null) ? UNKNOWN_USER_NAME : userName;
		validateComponent (profileSet, NULL_PROFILE_SET);

		// Delegate to the implementation-specific BEAN.

		profileSetChangeImpl (userName,
			action,
			profileSet,
			oldProfileSet);
	}

	protected abstract void profileSetChangeImpl (
		String userName,
		int action,
		String profileSetName);

	/**
	 * Name-only variant. The name must not be null, but an empty name is accepted.
	 */
	public void profileSetChange (
		String userName,
		int action,
		String profileSetName)
		throws AuditHandlerException
	{
		// Validate the action and profileSet parameters.

		validateAction (action);
		userName = (userName == null) ? UNKNOWN_USER_NAME : userName;
		validateComponent (profileSetName, NULL_PROFILE_SET_NAME);

		// Delegate to the implementation-specific BEAN.

		profileSetChangeImpl (userName,
			action,
			profileSetName);
	}

	protected abstract void entryChangeImpl (
		String userName,
		int action,
		ProfileSet profileSet,
		ProfileDefEntry entry,
		ProfileDefEntry oldEntry);

	/**
	 * Both the profile set and the entry are required; oldEntry may be null.
	 */
	public void entryChange (
		String userName,
		int action,
		ProfileSet profileSet,
		ProfileDefEntry entry,
		ProfileDefEntry oldEntry)
		throws AuditHandlerException
	{
		// Validate the action and profileSet parameters.

		validateAction (action);
		userName = (userName == null) ? UNKNOWN_USER_NAME : userName;
		validateComponent (profileSet, NULL_PROFILE_SET);
		validateComponent (entry, NULL_ENTRY);

		// Delegate to the implementation-specific BEAN.

		entryChangeImpl (userName,
			action,
			profileSet,
			entry,
			oldEntry);
	}

	protected abstract void modelChangeImpl (
		String userName,
		int action,
		ProfileSet profileSet,
		String model);

	/**
	 * The model string is required along with the profile set; an empty model string passes.
	 */
	public void modelChange (
		String userName,
		int action,
		ProfileSet profileSet,
		String model)
		throws AuditHandlerException
	{
		// Validate the action and profileSet parameters.

		validateAction (action);
		userName = (userName == null) ? UNKNOWN_USER_NAME : userName;
		validateComponent (profileSet, NULL_PROFILE_SET);
		validateComponent (model, NULL_MODEL);

		// Delegate to the implementation-specific BEAN.

		modelChangeImpl (userName,
			action,
			profileSet,
			model);
	}

	protected abstract void profileAttributesChangeImpl (
		String userName,
		int action,
		ProfileSet profileSet,
		Profile profile,
		Profile oldProfile);

	public void profileAttributesChange (
		String userName,
		int action,
		ProfileSet profileSet,
		Profile profile,
		Profile oldProfile)
		throws AuditHandlerException
	{
		// Validate the action and profileSet parameters.

		validateAction (action);
		userName = (userName == null) ? UNKNOWN_USER_NAME : userName;
		validateComponent (profileSet, NULL_PROFILE_SET);
		validateComponent (profile, NULL_PROFILE);

		// Delegate to the implementation-specific BEAN.

		profileAttributesChangeImpl (userName,
			action,
			profileSet,
			profile,
			oldProfile);
	}

	protected abstract void profileChangeImpl (
		String userName,
		int action,
		ProfileSet profileSet,
		Profile profile,
		Profile oldProfile);

	public void profileChange (
		String userName,
		int action,
		ProfileSet profileSet,
		Profile profile,
		Profile oldProfile)
		throws AuditHandlerException
	{
		// Validate the action and profileSet parameters.

		validateAction (action);
		userName = (userName == null) ? UNKNOWN_USER_NAME : userName;
		validateComponent (profileSet, NULL_PROFILE_SET);
		validateComponent (profile, NULL_PROFILE);

		// Delegate to the implementation-specific BEAN.

		profileChangeImpl (userName,
			action,
			profileSet,
			profile,
			oldProfile);
	}

	protected abstract void valueChangeImpl (
		String userName,
		int action,
		ProfileSet profileSet,
		Profile profile,
		ProfileValue value,
		ProfileValue oldValue);

	/**
	 * The profile set, profile and value are checked in that order, so the first null one decides
	 * which message is thrown.
	 */
	public void valueChange (
		String userName,
		int action,
		ProfileSet profileSet,
		Profile profile,
		ProfileValue value,
		ProfileValue oldValue)
		throws AuditHandlerException
	{
		// Validate the action and profileSet parameters.

		validateAction (action);
		userName = (userName == null) ? UNKNOWN_USER_NAME : userName;
		validateComponent (profileSet, NULL_PROFILE_SET);
		validateComponent (profile, NULL_PROFILE);
		validateComponent (value, NULL_VALUE);

		// Delegate to the implementation-specific BEAN.

		valueChangeImpl (userName,
			action,
			profileSet,
			profile,
			value,
			oldValue);
	}

	protected abstract void segmentChangeImpl (
		String userName,
		int action,
		ProfileSet profileSet,
		Profile profile,
		String segment);

	/**
	 * The segment name is required in addition to the profile set and profile.
	 */
	public void segmentChange (
		String userName,
		int action,
		ProfileSet profileSet,
		Profile profile,
		String segment)
		throws AuditHandlerException
	{
		// Validate the action and profileSet parameters.

		validateAction (action);
		userName = (userName == null) ? UNKNOWN_USER_NAME : userName;
		validateComponent (profileSet, NULL_PROFILE_SET);
		validateComponent (profile, NULL_PROFILE);
		validateComponent (segment, NULL_SEGMENT);

		// Delegate to the implementation-specific BEAN.

		segmentChangeImpl (userName,
			action,
			profileSet,
			profile,
			segment);
	}

	protected abstract void profileRenameImpl (
		String userName,
		String profileSetName,
		String profileName,
		String newProfileName);

	/**
	 * Renames carry no action code, so validateAction is not applied. All three names are
	 * required.
	 */
	public void profileRename (
		String userName,
		String profileSetName,
		String profileName,
		String newProfileName)
		throws AuditHandlerException
	{
		// Validate the parameters.

		userName = (userName == null) ? UNKNOWN_USER_NAME : userName;
		validateComponent (profileSetName, NULL_PROFILE_SET_NAME);
		validateComponent (profileName, NULL_PROFILE_NAME);
		validateComponent (newProfileName, NULL_NEW_PROFILE_NAME);

		// Delegate to the implementation-specific BEAN.

		profileRenameImpl (userName,
			profileSetName,
			profileName,
			newProfileName);
	}

	protected abstract void messageImpl (String userName, String message);

	/**
	 * The message text is required; a null userName falls back to "Unknown".
	 */
	public void message (String userName, String message)
		throws AuditHandlerException
	{
		// Validate the parameters.

		userName = (userName == null) ? UNKNOWN_USER_NAME : userName;
		validateComponent (message, NULL_MESSAGE);

		// Delegate to the implementation-specific BEAN.

		messageImpl (userName, message);
	}
}
