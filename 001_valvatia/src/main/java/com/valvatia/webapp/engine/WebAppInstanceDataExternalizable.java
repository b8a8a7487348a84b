package com.valvatia.webapp.engine;

import com.valvatia.BSBootstrapConfig;
import com.valvatia.util.DynamicClassLoader;
import com.valvatia.util.WrappedException;
import com.valvatia.webapp.RegenSettings;
import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebApp;
import com.valvatia.webapp.structures.WebAppObjectList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * webApp is not written, so after readExternal hasFailedOver is true until restoreFromFailover
 * runs. readExternal must read fields in the same order writeExternal writes them.
 */
public class WebAppInstanceDataExternalizable extends WebAppInstanceData implements Externalizable
{
	private BSBootstrapConfig config;
	private byte[] serializedVariableData;

	/** Default constructor for deserialization */
	public WebAppInstanceDataExternalizable() {}

	/**
	 * Constructor taking a WebApp
	 */
	public WebAppInstanceDataExternalizable(WebApp webApp, RegenSettings regenSettings)
	{
		super(webApp, regenSettings);
		enableFailover = true;
		config = BSBootstrapConfig.getInstance();
	}

	/**
	 * Custom write externalizable method for serializing this WebAppInstanceData object
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// serialize the enableFailover flag first
		out.writeBoolean(enableFailover);

		// then the bootstrap config
		out.writeObject(config);

		// write the variables into a byte stream
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Variables go into their own byte array so they can be decoded later through the dynamic
		// class loader in restoreFromFailover, not during readExternal.
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(variables);
		oos.close();
		out.writeObject(baos.toByteArray());

		// write the bundled objects
		out.writeObject(linkedModels);
		out.writeObject(regenSettings);
		// writeUTF rejects null, so a null page is written as "" and reads back as "" rather than
		// null.
		out.writeUTF(currentPage != null ? currentPage : "");
	}

	/**
	 * Custom read externalizable method for de-serializing this WebAppInstanceData object
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		enableFailover = in.readBoolean();
		config = (BSBootstrapConfig)in.readObject();
		serializedVariableData = (byte[]) in.readObject();
		linkedModels = (WebAppObjectList) in.readObject();
		regenSettings = (RegenSettings) in.readObject();
		currentPage = in.readUTF();
	}

	/**
	 * Restore this object after deserialization by evaluating the WebApp
	 * and initializing variables.
	 */
	void restoreFromFailover(WebApp webApp)
	{
		// The bytes are decoded once and then cleared, so a later restore keeps the current
		// variables.
		if (serializedVariableData != null)
		{
			try
			{
				ByteArrayInputStream bais = new ByteArrayInputStream(serializedVariableData);

				// resolve classes of the variables through the dynamic class loader
				ObjectInputStream in = new ObjectInputStream(bais)
				{
					protected Class resolveClass(
						ObjectStreamClass desc)
						throws IOException, ClassNotFoundException
					{
						return DynamicClassLoader.loadClass(desc.getName());
					}
				};

				variables = (Variables) in.readObject();
				in.close();
				serializedVariableData= null;
			}
			catch (Exception ioe)
			{
				// Any failure, including a missing class, is rethrown wrapped.
				throw new WrappedException(ioe);
			}
		}
		// Must run after the variables are decoded, because the superclass iterates over them.
		super.restoreFromFailover(webApp);
	}
}
