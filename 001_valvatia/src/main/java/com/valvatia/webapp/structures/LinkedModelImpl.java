package com.valvatia.webapp.structures;

import com.valvatia.factory.model.SourceModelManager;
import com.valvatia.util.IXml;
import com.valvatia.webapp.LinkedModel;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.WebAppHandle;
import com.valvatia.webapp.engine.WebAppAccessImpl;
import com.valvatia.webapp.engine.WebAppInstanceData;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;
import java.util.Map;

/**
 * Reference from one WebApp to another model. It serialises itself field by field, and
 * writeExternal and readExternal must keep the same order.
 */
public class LinkedModelImpl extends WebAppObjectBase implements
		LinkedModel, Externalizable {

	private String modelName;

	/**
	 * Field profileName.
	 */
	private String profileName;

	/**
	 * Field inheritExplicitProfile.
	 */
	private boolean inheritExplicitProfile;

	/**
	 * Being transient has no effect under Externalizable. writeExternal writes this handle itself,
	 * and only for non-singletons.
	 */
	private transient WebAppHandle webAppHandle = null;

	/**
	 * @see java.lang.Object#Object()
	 */
	public LinkedModelImpl() {
		super();
	}

	/**
	 * LinkedModelImpl constructor comment.
	 */
	public LinkedModelImpl(String name, String modelName) {
		super(name);
		// The stored model ID is always the cleaned-up form, so comparisons in setModelName
		// compare like with like.
		this.modelName = SourceModelManager.cleanUpModelID(modelName);
	}

	/**
	 * Gets the modelName.
	 * 
	 * @return Returns a String
	 */
	public String getModelName() {
		return modelName;
	}

	/**
	 * Sets the modelName.
	 * 
	 * @param modelName
	 *            The modelName to set
	 */
	public void setModelName(String modelName) {
		if (modelName != null) {
			modelName = SourceModelManager.cleanUpModelID(modelName);
		}

		// Any change of model, profile or inheritance flag drops the cached handle, so an instance
		// made for the old settings is not reused.
		if (modelName == null ? this.modelName != null : !modelName.equals(this.modelName)) {
			// only reset the handle if the modelName change (reverse of the if
			// logic)
			webAppHandle = null;
		}
		this.modelName = modelName;
	}

	/**
	 * Gets the profileName.
	 * 
	 * @return Returns a String
	 */
	public String getProfileName() {
		return profileName;
	}

	/**
	 * Sets the profileName.
	 * 
	 * @param profileName
	 *            The profileName to set
	 */
	public void setProfileName(String profileName) {
		if (!profileName.equals(this.profileName)) {
			// only reset the handle if the profileName changed (reverse of the
			// if logic)
			webAppHandle = null;
		}
		this.profileName = profileName;
		// Naming a profile explicitly always turns off inheriting the WebApp's explicit profile.
		// The handle is only reset if the name itself changed.
		this.inheritExplicitProfile = false;
	}

	/**
	 * @param set
	 *            <code>true</code> if this LinkedModel is to automatically
	 *            inherit the profile explicitly selected for the WebApp
	 * 
	 * @see LinkedModel#setInheritExplicitProfile()
	 */
	public void setInheritExplicitProfile(boolean set) {
		// The handle is cleared only on a real change of the flag. Setting the same value keeps
		// it.
		if (this.inheritExplicitProfile != set) {
			webAppHandle = null;
		}
		this.inheritExplicitProfile = set;
	}

	/**
	 * @return Returns <code>true</code> if this LinkedModel is automatically
	 *         inheriting the explicit profile selected for the WebApp
	 * @see LinkedModel#getInheritExplicitProfile()
	 */
	public boolean getInheritExplicitProfile() {
		return inheritExplicitProfile;
	}

	/**
	 * Gets our property valvatia.IsSingleton.
	 * 
	 * @return boolean, probably true
	 */
	public boolean isSingleton() {
		// A missing property counts as singleton. Any value other than "true" (in any case) makes
		// it non-singleton.
		String singleton = (String) getProperty("valvatia.IsSingleton");
		// default true
		return (singleton == null || singleton.equalsIgnoreCase("true"));

	}

	/**
	 * Set the instance of the WebApp used by the linkedmodel to the inputted
	 * WebApp
	 */
	public void setLinkedModelInstance(WebAppAccess webApp) {
		// Read before setModelName, which may null the handle.
		boolean isSingleton = this.isSingleton();

		// set the modelName in case it was reset
		setModelName(webApp.getModelName());
		// This must come after setModelName, because a changed model name clears the handle. Set
		// the other way round, the new handle would be lost.
		if (!isSingleton) {
			webAppHandle = ((WebAppAccessImpl) webApp).getWebAppHandle();
		} else {
			// don't hold a link to the handle of a a singleton as this will
			// force loading the object
			// rather than split it out.
			webAppHandle = null;
		}
	}

	/**
	 * Get the web app handle for the instance of this LinkedModel. Add ability
	 * to have instance level WebAppHandles that are only instantiated during
	 * runtime.
	 * 
	 * @return WebAppHandle For the running instance of the WebApp
	 */
	public WebAppHandle getWebAppHandle() {
		return webAppHandle;
	}

	/**
	 * Set the web app handle for the running instance of this LinkedModel.
	 * Needed for reloading the instance state when running the webapp.
	 * 
	 * @param webAppHandle
	 *            WebAppHandle for the running instance of the WebApp
	 */
	public void setWebAppHandle(WebAppHandle webAppHandle) {
		this.webAppHandle = webAppHandle;
	}

	/**
	 * @see WebAppObjectBase#setClassMembers(WebAppObjectBase)
	 */
	protected void setClassMembers(WebAppObjectBase webAppObject) {
		super.setClassMembers(webAppObject);

		// The argument must be a LinkedModelImpl.
		LinkedModelImpl linkedModel = (LinkedModelImpl) webAppObject;

		// Hashtable.clone copies the table but shares its keys and values, so later puts on either
		// map do not show in the other.
		if ((webAppObject != null) && (webAppObject.properties != null)) {

			// make a deep copy of the hash table.

			this.properties = (Map) ((Hashtable) webAppObject.properties)
					.clone();
		}

		this.modelName = linkedModel.modelName;
		this.profileName = linkedModel.profileName;
		this.inheritExplicitProfile = linkedModel.inheritExplicitProfile;
	}

	public void setStructureMembers(LinkedModelImpl linkedModel) {
		// Copies only the base-class members. Model name, profile name and the inherit flag are
		// left unchanged.
		super.setClassMembers(linkedModel);
	}

	/**
	 * @see WebAppObjectBase#newInstance()
	 */
	public Object newInstance() {
		return new LinkedModelImpl();
	}

	/***************************************************************************
	 * writeExternal Writes the contents of the state of the model
	 *
	 * @param out
	 *            Specific stream to write to
	 * 
	 * @exception IOException
	 *                Thrown if unable to write on the stream
	 **************************************************************************/
	public void writeExternal(ObjectOutput out) throws IOException {

		// call super
		super.writeExternal(out);

		// Written below so readExternal knows whether a handle object follows.
		boolean isSingleton = isSingleton();

		// write variables
		out.writeUTF(modelName != null ? modelName : "");
		// A null name is written as "", so after a round trip it reads back as an empty string,
		// not null.
		out.writeUTF(profileName != null ? profileName : "");
		out.writeBoolean(inheritExplicitProfile);
		out.writeBoolean(isSingleton);

		// don't write an instance child if we're a singleton.
		if (!isSingleton) {
			// write the webapp object. Hopefully this writes the object so that
			// it can be recaptured by readObject
			out.writeObject(webAppHandle);
		}

	} // writeExternal

	// **********************************************************************
	// readExternal - Read the object state from the stream
	// **********************************************************************

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {

		// call super
		super.readExternal(in);

		// read state for variables
		modelName = in.readUTF();
		profileName = in.readUTF();
		inheritExplicitProfile = in.readBoolean();

		// This flag decides whether one more object follows in the stream, and it must mirror the
		// check in writeExternal.
		boolean isSingleton = in.readBoolean();

		if (isSingleton) {
			// we don't have an instance child
		} else {
			// get our instance child back.

			Object o = in.readObject();

			// cast it so our reference is valid

			webAppHandle = (WebAppHandle) o;

		}
	} // readExternal

	/**
	 * @see WebAppObject#getXML()
	 */
	public IXml getXML() {
		// This becomes a <LinkedModel> node
		IXml numnode = getBaseXML("LinkedModel");

		numnode.setAttribute("ModelName", modelName);
		numnode.setAttribute("InheritExplicitProfile",
				new Boolean(inheritExplicitProfile).toString());

		// Writes the raw property value, defaulting to "true" the same way isSingleton does.
		String singleton = (String) getProperty("valvatia.IsSingleton");
		if (singleton == null) {
			singleton = "true";
		}
		numnode.setAttribute("isSingleton", singleton);

		if (profileName != null) {
			numnode.addChildWithText("ProfileName", profileName);
		}

		// Instance data appears in the XML only while a handle is held, which is never for a
		// singleton set through setLinkedModelInstance.
		if (webAppHandle != null) {
			WebAppInstanceData instanceData = webAppHandle.getInstanceData();
			IXml instanceNumNode = instanceData.getXML();
			numnode.addChildElement(instanceNumNode);
		}

		return numnode;
	} // getXML

} // LinkedModel
