package com.valvatia.generation.implementation;

import com.valvatia.generation.BuilderDef;

import java.io.File;

/**
* The <code>ReloadingXmlBuilderManager</code> is a specialization of the
* <code>XmlBuilderManager</code> that keeps track of the version of a Builder,
* and versions on disk are reloaded when new instances of
* <code>XmlBuilderCalls</code> are requested and their corresponding
* <code>XmlBuilderDef</code> has changed on disk.
*
 */
public class ReloadingXmlBuilderManager extends XmlBuilderManager
{

	/**
	 * Create an instance of a <code>ReloadingXmlBuilderManager</code> with the
	 * given path.
	 */
	public ReloadingXmlBuilderManager(String path)
	{
		super(path);
	}

	/**
	* Create an instance of a <code>ReloadingXmlBuilderManager</code> that has every builder def checked.
	*/
	public ReloadingXmlBuilderManager()
	{
		XmlBuilderCall.checkEveryBuilderDef();
	}

	/**
	* Gets a builder of the type <code>XmlBuilderDef</code>, reloading it when its file has changed
	*/
	public BuilderDef getBuilderDef(String builderID)
	{

		XmlBuilderDef builder = (XmlBuilderDef) super.getBuilderDef(builderID);

		if (builder == null)
		{
			// Not cached yet, so it is loaded from disk.
			builder = ((XmlBuilderDef) loadBuilder(builderID));
		}
		else
		{
			String filename = translatebuilderIDToFilename(builderID);
			File f = new File(filename);
			// The version key is compared with the file's modification time. Any mismatch reloads,
			// including an older time, or 0 when the file is missing.
			if (f.lastModified() != builder.getVersionKey())
			{
				// At level 0 the message names the builder ID.
				if (dumpInfoLevel == 0)
				{
					userMessage(0, "Loading new version of BuilderDef for ID:\n" + "   " + builderID);
				}
				else
				{
					userMessage(1, "New version of BuilderDef detected.");
				}
				builder = ((XmlBuilderDef) loadBuilder(builderID));
			}
		}

		return builder;
	}

}
