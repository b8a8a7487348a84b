package com.valvatia.profiles;

import com.valvatia.appserver.logmanager.Component;
import com.valvatia.appserver.logmanager.LogEvent;
import com.valvatia.appserver.logmanager.Severity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the profile selection handlers: keeps the properties of the handler descriptor and
 * offers the two checks the handlers share, an explicitly named profile and the profile that
 * matches a list of segments (roles).
 */
public abstract class SelectionHandlerBase implements ProfileSelection
{
	/**
	 * The properties of the handler descriptor (ProfileSelectionHandlerManager), never null.
	 */
	protected Map properties = new HashMap();

	/**
	 * Also satisfies SegmentList.init for the handlers that are segment lists too.
	 */
	public void init(Map props)
	{
		if (props != null)
		{
			properties = props;
		}
	}

	/**
	 * True when a profile was named explicitly and the profile set holds a profile of that name.
	 */
	protected boolean validateExplicitProfile(HttpServletRequest request, String explicitProfileName, ProfileSet profileSet, Iterator segments)
	{
		if (explicitProfileName == null || explicitProfileName.length() == 0 || profileSet == null)
		{
			return false;
		}
		return profileSet.getProfile(explicitProfileName) != null;
	}

	/**
	 * Returns the name of the profile the storage finds for the segments, or "Default" when none
	 * matches.
	 */
	protected String getProfileBySegment(String profileSetName, Iterator segments)
	{
		try
		{
			Iterator profiles = new ProfileSetStorageManager().getProfilesBySegment(profileSetName, segments);
			if (profiles != null && profiles.hasNext())
			{
				return ((ProfileDescription) profiles.next()).getName();
			}
		}
		catch (ProfileException e)
		{
			LogEvent.writeLogEntry(Severity.ERROR, Component.PROFILING, e.getMessage());
		}
		return "Default";
	}
}
