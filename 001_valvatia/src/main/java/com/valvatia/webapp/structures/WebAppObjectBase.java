/*
 * Holds the state shared by web app objects: a name, a lazily created property map, hidden and
 * runtime-created flags, the creating builder call and the owning web app. A rename notifies an
 * attached KeyChangeHandler with the old and new names before the name is changed. Cloning makes a
 * fresh instance of the runtime class and copies the members into it. Externalization writes the
 * name, hidden flag and properties only for runtime-created objects.
 */
package com.valvatia.webapp.structures;

import com.valvatia.generation.BuilderCall;
import com.valvatia.util.IXml;
import com.valvatia.util.KeyChangeHandler;
import com.valvatia.util.StringUtil;
import com.valvatia.util.XmlUtil;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.WebAppObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Base class for webapp objects.
 */

public class WebAppObjectBase implements WebAppObject, java.io.Externalizable {

	protected String name = null;
	/**
	 * Created on the first putProperty; while it is null, getProperties returns an empty iterator
	 * and getProperty returns null.
	 */
	protected Map properties = null;
	protected boolean hidden = false;
	protected boolean runtimeCreated = false;
	/**
	 * Told the old and new key on a rename; WebAppObjectList.put sets it to the list.
	 */
	protected KeyChangeHandler keyChangeHandler = null;
	/**
	 * One iterator over an empty Vector, shared by all instances that have no properties.
	 */
	private static final Iterator emptyIterator = new Vector().iterator();

	protected BuilderCall builderCall = null;
	protected WebApp webApp = null;

	public WebAppObjectBase() {
		super();
	}

	public WebAppObjectBase(String aName) {
		super();
		name = aName;
	}

	public WebAppObjectBase(String aName, boolean isPublic) {
		super();
		// The isPublic argument is not stored; isPublic returns true regardless.
		name = aName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// The handler is called only when the name differs and sees the old name, since this.name
		// is assigned afterwards. When a handler is set the new name must be non-null, because
		// equals is called on it.
		if (keyChangeHandler != null && name.equals(this.name) == false)
			keyChangeHandler.keyChanged(this.name, name);
		this.name = name;
	}

	public Iterator getProperties() {
		if (properties == null)
			return emptyIterator;
		return properties.keySet().iterator();
	}

	public Object getProperty(String key) {
		if (properties == null)
			return null;
		else
			return properties.get(key);
	}

	public void putProperty(String key, Object value) {
		if (properties == null) {
			// A map created here is a Hashtable, which throws NullPointerException on a null key
			// or value.
			properties = new Hashtable();
		}
		properties.put(key, value);
	}

	public boolean isPublic() {
		return true;
	}

	public void setPublic(boolean b) {
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean set) {
		this.hidden = set;
	}

	/** Return an xml representation of
	 * this object. 
	 */
	public IXml getXML() {
		return getBaseXML("WebAppObjectBase");
	}
	/** Return an xml representation of
	 * this object with a specified element name.
	 */
	public IXml getBaseXML(String elementName) {
		IXml xml = XmlUtil.create(elementName);

		xml.setAttribute("Name", getName());
		
		IXml props = xml.addChildElement("Properties");
		Iterator keys = getProperties();
		while(keys.hasNext()) {
			// Each property becomes a Property child holding Name and Value text, with the value
			// written through toString.
			IXml prop = props.addChildElement("Property");
			String name = (String)keys.next();
			prop.addChildWithText("Name", name);
			Object value = getProperty(name);
			prop.addChildWithText("Value", value == null ? "null" : value.toString());
		}
		
		return xml;
	}

	public Object clone() {
		WebAppObjectBase webAppObject = (WebAppObjectBase) newInstance();
		// builderCall, webApp and keyChangeHandler are not copied, so a clone starts untagged and
		// detached from any list.
		webAppObject.setClassMembers(this);
		return webAppObject;
	}

	/**
	 * Copies the members of the given object into this one.
	 */
	protected void setClassMembers(WebAppObjectBase webAppObject) {
		this.name = webAppObject.name;
		// The map is shared by reference, so a putProperty on the clone also changes the original
		// once the map exists.
		this.properties = webAppObject.properties;
		this.runtimeCreated = webAppObject.runtimeCreated;
		this.hidden = webAppObject.hidden;
	}

	public Object newInstance() {
		try {
			// Needs an accessible no-argument constructor in the runtime class; a failure becomes
			// a RuntimeException that keeps only the message.
			return (WebAppObjectBase) this.getClass().newInstance();
		} catch (IllegalAccessException ex) {
			throw new RuntimeException(ex.getMessage());
		} catch (InstantiationException ex) {
			throw new RuntimeException(ex.getMessage());
		}
	}

	public void setKeyChangeHandler(KeyChangeHandler keyChangeHandler) {
		this.keyChangeHandler = keyChangeHandler;
	}

	public boolean isRuntimeCreated() {
		return runtimeCreated;
	}

	public void setRuntimeCreated(boolean runtimeCreated) {
		this.runtimeCreated = runtimeCreated;
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		// Objects that are not runtime-created write only the flag. readExternal reads the fields
		// back in this same order, so the two methods must change together.
		out.writeBoolean(runtimeCreated);
		if (runtimeCreated) {
			// A null name is written as an empty string and reads back as empty, not null.
			out.writeUTF((name != null) ? name : "");
			out.writeBoolean(hidden);
			out.writeObject(properties);
		}
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		runtimeCreated = in.readBoolean();
		if (runtimeCreated) {
			name = in.readUTF();
			hidden = in.readBoolean();
			properties = (Map) in.readObject();
		}
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.WebAppObject#setBuilderCallId(java.lang.String)
	 * @deprecated - use setBuilderCall
	 */
	public void setBuilderCallId(String id) {
			// This method always throws; callers are expected
			// to use setBuilderCall instead.
		UnsupportedOperationException ex = new UnsupportedOperationException(StringUtil.printf(Messages.getString("WebAppObjectBase.0"), "setBuilderCall", "setBuilderCallId"));
		// The trace is printed before the throw, so it shows even if a caller catches the
		// exception.
		ex.printStackTrace();
		throw ex;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.WebAppObject#getBuilderCallId()
	 * @deprecated - use getBuilderCall
	 */
	public String getBuilderCallId() {
		String result = null;
		if (builderCall != null) {
			result = builderCall.getBuilderCallID();
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.WebAppObject#getBuilderCall()
	 */
	public BuilderCall getBuilderCall() {
		return builderCall;
	}

	/* (non-Javadoc)
	 * @see com.valvatia.webapp.WebAppObject#setBuilderCall(com.valvatia.generation.BuilderCall)
	 */
	public void setBuilderCall(BuilderCall call) {
		this.builderCall = call;

	}

	public WebApp getWebApp() {
		return webApp;
	}
	public void setWebApp(WebApp app) {
		webApp = app;
	}
}
