package com.valvatia.webapp.engine;

import com.valvatia.BSConfig;
import com.valvatia.generation.ProfileData;
import com.valvatia.util.IXml;
import com.valvatia.util.Semaphore;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.RegenSettings;
import com.valvatia.webapp.VariableContext;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.LinkedModelImpl;
import com.valvatia.webapp.structures.VariableImpl;
import com.valvatia.webapp.structures.VariablesImpl;
import com.valvatia.webapp.structures.WebAppObjectList;

import java.util.Iterator;

/**
 * Runtime data surrounding an instance of a WebApp.
 * It includes the WebApp itself,
 * the variables,
 * the LinkedModels,
 * the regeneration settings,
 * and the name of the current page.
 */
public class WebAppInstanceData
	implements VariableContext
{
	// Data members
	protected WebApp webApp = null; // the webApp used to create this instance, used during failover
	protected VariableContext variableContext = null; // the context executing the methods
	protected Semaphore webAppInstanceSemaphore = null;
	protected Variables variables;
	protected WebAppObjectList linkedModels;
	protected RegenSettings regenSettings;
	protected String currentPage;
	protected String explicitProfile = null;
	/**
	 * Locking is on by default. setWebApp turns it off only when the property is exactly "false".
	 */
	private boolean enableMultiRequestLock = true;
	protected boolean enableFailover = false;

	/**
	 * Field initializers run in every constructor, including the public no-arg one used for
	 * deserialization, so each object gets a fresh serial and timestamp.
	 */
	protected transient long serialNumber = getNextSerialNumber();
	protected transient long createTimestamp = System.currentTimeMillis();

	/**
	 * JVM-wide counter, advanced only inside the synchronized getNextSerialNumber.
	 */
	private static long nextSerialNumber = 1;

	/**
	 * A value below zero means the timeout has not been read from configuration yet.
	 */
	private static transient long semaphoreTimeout = -1;

	/**
	 * Default constructor for deserialization
	 */
	public WebAppInstanceData() {}


	/**
	 * Constructor taking a WebApp
	 */
	public WebAppInstanceData(WebApp webApp, RegenSettings regenSettings)
	{
		this();
		setWebApp(webApp);

		// copy any variables from the web app into here
		variables = new VariablesImpl(webApp.getVariables(), this);

		// copy any existing linked models from the webapp into here
		linkedModels = new WebAppObjectList();
		Iterator iterator = webApp.getLinkedModels();
		// A WebApp without linked models leaves the list empty.
		if (iterator != null)
			linkedModels.put(iterator);
			
		this.regenSettings = regenSettings;
	}


	/**
	 * Get the Object that contains the variables associated with this webApp
	 */
	public Variables getVariables()
	{
		return variables;
	}


	/**
	 * Set the Object that contains the variables associated with this webApp
	 */
	public void setVariables(Variables variables)
	{
		this.variables = variables;
	}


	/**
	 * Get the models associated this webapp.
	 * This includes the name of the model and its parameters.
	 */
	public WebAppObjectList getLinkedModels()
	{
		return linkedModels;
	}


	/**
	 * Set the models associated this webapp.
	 */
	public void setLinkedModels(WebAppObjectList linkedModels)
	{
		this.linkedModels = linkedModels;
	}


	/**
	 * Get the regeneration settings associated with this instance
	 */
	public RegenSettings getRegenSettings()
	{
		return regenSettings;
	}


	/**
	 * The regeneration settings associated with this instance.
	 */
	public void setRegenSettings(RegenSettings regenSettings)
	{
		this.regenSettings = regenSettings;
	}


	/**
	 * Get the static WebApp this runtime data is associated with.
	 */
	public WebApp getWebApp()
	{
		return webApp;
	}


	/**
	 * Set the static WebApp this runtime data is associated with.
	 */
	public void setWebApp(WebApp webApp)
	{
		this.webApp = webApp;
		if (webApp != null)
		{
			String enableLock = (String)webApp.getProperty("valvatia.MultiRequestLock");
			// Any value other than "false", including a missing property, enables locking. Every
			// call builds a new semaphore, replacing any earlier one.
			enableMultiRequestLock = !"false".equals(enableLock);
			if (enableMultiRequestLock)
				webAppInstanceSemaphore = new Semaphore(getSemaphoreTimeout());
		}
	}
	
	/**
	 * Restores this instance from the given WebApp after a failover.
	 */
	void restoreFromFailover(WebApp webApp)
	{
		// Runs first so webApp is set again, which makes hasFailedOver false, and the lock is
		// recreated.
		setWebApp(webApp);

		// for each existing variable update its contents
		Iterator iterator = webApp.getVariables();
		// Each WebApp variable is looked up by name in this instance. Serializable ones take its
		// structure members; others take its class members.
		while (iterator.hasNext())
		{
			VariableImpl webAppVariable = (VariableImpl) iterator.next();
			VariableImpl variable = (VariableImpl) variables.getVariable(webAppVariable.getName());
			if (variable.isSerializable())
				variable.setStructureMembers(webAppVariable);
			else
				variable.setClassMembers(webAppVariable);
		}

		// make sure all variables have the correct context
		iterator = variables.getIterator();
		while (iterator.hasNext())
		{
			String name = (String) iterator.next();
			VariableImpl variable = (VariableImpl) variables.getVariable(name);
			variable.setVariableContext(this);
		}

		// convert any existing link models into actual objects
		iterator = webApp.getLinkedModels();
		// With no list, all of the WebApp's linked models are loaded. Otherwise the existing
		// entries are refreshed by name.
		if (linkedModels == null)
		{
			linkedModels = new WebAppObjectList();
			if (iterator != null)
				linkedModels.put(iterator);
		}
		else
		{
			iterator = webApp.getLinkedModels();
			while (iterator != null && iterator.hasNext())
			{
				LinkedModelImpl webAppLinkedModel = (LinkedModelImpl) iterator.next();
				LinkedModelImpl linkedModel = (LinkedModelImpl) linkedModels.get(webAppLinkedModel.getName());
				if (linkedModel != null)
					linkedModel.setStructureMembers(webAppLinkedModel);
				else
					linkedModels.put((LinkedModelImpl) webAppLinkedModel.clone());
			}
		}
	}


	/**
	 * Get the name of the page being displayed by this webApp.
	 */
	public String getCurrentPage()
	{
		return currentPage;
	}


	/**
	 * Set the name of the page being displayed by this webApp.
	 */
	public void setCurrentPage(String currentPage)
	{
		this.currentPage = currentPage;
	}


	/**
	 * Get an XML representation of this instance
	 */
	public IXml getXML()
	{
		// create the main instance node
		IXml root = XmlUtil.create("WebAppInstance");
		root.setAttribute("ModelName", webApp.getModelName());

		// save the variables
		Iterator iterator = variables.getIterator();
		IXml xml = root.addChildElement("Variables");
		while (iterator.hasNext())
		{
			String name = (String) iterator.next();
			VariableImpl variable = (VariableImpl) variables.getVariable(name);
			IXml child = variable.getXML();
			xml.addChildElement(child);
		}

		// save the linked models
		xml = root.addChildElement("LinkedModels");
		// Linked models without a WebApp handle are left out of the XML.
		iterator = linkedModels.iterator();
		while (iterator.hasNext())
		{
			LinkedModelImpl linkedModel = (LinkedModelImpl) iterator.next();
			if (linkedModel.getWebAppHandle() == null)
				continue;
			IXml child = linkedModel.getXML();
			xml.addChildElement(child);
		}

		return root;
	}


	/**
	 * Get this object as an XML string.
	 */
	public String toString()
	{
		return getXML().toString();
	}


	void setVariableContext(VariableContext variableContext)
	{
		this.variableContext = variableContext;
	}


	/**
	 * Call a global method implemented in this webApp.
	 * Implements the VariableContext interface.
	 */
	public Object callMethod(String name)
	{
		// variableContext is null until setVariableContext is called.
		return variableContext.callMethod(name);
	}


	/**
	 * Call a global method implemented in this webapp.
	 * Implements the VariableContext interface.
	 */
	public Object callMethod(String name, Object[] args)
	{
		return variableContext.callMethod(name, args);
	}


	/**
	 * Implements VariableContext. Obtains the lock for this instance
	 * when multi-request locking is enabled.
	 */

	public void obtainLock()
	{
		// With locking disabled, obtain and release do nothing. Every obtainLock must be paired
		// with a releaseLock.
		if (enableMultiRequestLock)
			webAppInstanceSemaphore.obtain();
	}
	/**
	 * release the lock for the instance
	 */
	public void releaseLock()
	{
		if (enableMultiRequestLock)
			webAppInstanceSemaphore.release();
	}

	boolean hasFailedOver()
	{
		// webApp is null after deserialization until restoreFromFailover sets it.
		return webApp == null;
	}

	public boolean isEnableFailover()
	{
		return enableFailover;
	}


	public void setEnableFailover(boolean enableFailover)
	{
		this.enableFailover = enableFailover;
	}
	
	/**
	 * Get the ProfileData for the regenSettings.
	 */
	public ProfileData getProfileData()
	{
		ProfileData profileData = null;
		if (regenSettings != null)
		{
			profileData = regenSettings.getProfileData();
		}
		return profileData;
	}

		
	public String getExplicitProfile()
	{
		// A null or empty value triggers a lookup in the profile data, and the result is cached in
		// the field.
		if (explicitProfile != null && explicitProfile.length() > 0)
			return explicitProfile;
			
		RegenSettings regenSettings = getRegenSettings();
		if (regenSettings != null)
		{
			ProfileData profileData = regenSettings.getProfileData();
			
			if(profileData != null)
			{
				explicitProfile = profileData.getExplicitProfiles();
			}
		}
		return explicitProfile;
	}
	public void setExplicitProfile(String explicitProfile)
	{
		this.explicitProfile = explicitProfile;
	}

	

	/**
	 * Get a unique identifier that can be used to distinguish different
	 * instances of this WebApp. Returns the WebApp's unique key qualified by
	 * the creation timestamp and a serial number. The serial number starts at 1
	 * for the first instance in the JVM and increments for every additional
	 * instance created in that JVM.
	 * This method is intended to be used by clients to distinguish between
	 * different WebApp instances for management purposes.
	 *
	 * The ID is cleaned. All non-alphanumeric chars are replaced with _xxxx, where
	 * xxxx is the 4-digit, lowercase hex code of the character.
	 * All hex characters are in the set of (0-9,a-f).
	 *
	 * @return an alphanumeric instance identifier
	 */
	public String getInstanceID()
	{					
		// Key "m1", timestamp 0xff and serial 1 give "m1_ff_1". After cleaning this is
		// "m1_005fff_005f1", since every "_" separator is escaped too.
		String id = StringUtil.strcat(
			webApp.getUniqueKey(),
			"_",
			Long.toHexString(createTimestamp),
			"_",
			Long.toHexString(serialNumber));
		return cleanIdentifier(id);
	}

	private String cleanIdentifier(String id)
	{
		// post-process the id into a character-only string
		StringBuffer sb = new StringBuffer(id.length() + 8);
		char[] idchars = id.toCharArray();
		for (int i = 0; i < idchars.length; i++)
		{
			// A char widens to 0..0xFFFF, so four hex digits cover every value. forDigit with
			// radix 16 yields lowercase letters.
			int c = idchars[i];
			if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9')
				sb.append((char) c);
			else
			{
				sb.append('_');
				sb.append(Character.forDigit((c >> 12) & 0xf, 16)); // hi nibble of hi byte
				sb.append(Character.forDigit((c >> 8) & 0xf, 16)); // lo nibble of hi byte
				sb.append(Character.forDigit((c >> 4) & 0xf, 16)); // hi nibble of lo byte
				sb.append(Character.forDigit(c & 0xf, 16)); // lo nibble of lo byte
			}
		}
		return sb.toString();
	}

	/**
	 * Get the next serial number.
	 * The first serial number is '1',
	 * and this is autoincremented for each new instance
	 * created in this JVM.
	 */
	private static synchronized long getNextSerialNumber()
	{
		// Post-increment returns the current value and then advances it, so the first call returns
		// 1.
		return nextSerialNumber++;
	}

	private long getSemaphoreTimeout()
	{
		if (semaphoreTimeout < 0)
		{
			synchronized (getClass())
			{
				if (semaphoreTimeout < 0)
				{
					//default to 45 seconds
					Integer value = BSConfig.getPropertyInt("valvatia.session.semaphore.timeOut");
					// The configured value is in seconds and stored in milliseconds. A property of
					// 30 gives 30000; a missing property gives 45000.
					semaphoreTimeout = 1000 * (value != null ? value.longValue() : 45);
				}
			}
		}
		return semaphoreTimeout;
	}
	/**
	 * Store an attribute into the request context so that it will be
	 * retrievable by code in other WebApps within the same request.  It is
	 * recommended that the existing extension mechanisms be used instead of
	 * this whenever possible (for example, external functions, shared variables,
	 * custom adapters).
	 *
	 * @param key
	 * @param value
	 */
	public void setRequestAttribute(String key, Object value)
	{
		// Keys are prefixed with the model name, so different models do not collide. Model
		// "Orders" with key "x" gives "valvatia.webApp.Instance.Orders.x". Instances of the same
		// model share the key.
		key = StringUtil.strcat("valvatia.webApp.Instance.", webApp.getModelName(),".", key);
		variableContext.setRequestAttribute(key,value);
	}

	/**
	 * Get an attribute that was place in the request context previously.
	 * See the note for {@link #setRequestAttribute(String, Object)}.
	 *
	 * @param key
	 */
	public Object getRequestAttribute(String key)
	{
		key = StringUtil.strcat("valvatia.webApp.Instance.", webApp.getModelName(),".", key);
		return variableContext.getRequestAttribute(key);
	}

}
