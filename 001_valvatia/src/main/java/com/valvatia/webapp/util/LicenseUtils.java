package com.valvatia.webapp.util;

import com.valvatia.BSConfig;
import com.valvatia.webapp.engine.WebAppRuntimeException;

/**
 * Licence checks of the factory. This code holds no full licence: every installation runs as a
 * trial, which starts at the install time recorded as the trial ID (property
 * valvatia.settings.trialID in valvatia.properties, written by SetTimeStamp) and lasts
 * TRIAL_DAYS days.
 */
public class LicenseUtils {

	/** The property that holds the trial ID. */
	public static final String TRIAL_ID_PROPERTY = "valvatia.settings.trialID";

	/** Length of the trial period in days. */
	public static final int TRIAL_DAYS = 60;

	private static final long TRIAL_MILLIS = TRIAL_DAYS * 24L * 60L * 60L * 1000L;

	/**
	 * Returns the trial ID for an installation made now: the current time in milliseconds.
	 */
	public static String getCurrentTimeStamp()
	{
		return String.valueOf(System.currentTimeMillis());
	}

	/** Every installation is a trial. */
	public static boolean isTrialFactoryLicense()
	{
		return true;
	}

	/** A trial licence does not cover the use of profiling. */
	public static boolean isProfilingRestricted()
	{
		return isTrialFactoryLicense();
	}

	/**
	 * Throws WebAppRuntimeException unless the trial ID is present, readable, not in the future
	 * and not older than the trial period.
	 */
	public static void verifyTrialDuration()
	{
		String trialID = BSConfig.getProperty(TRIAL_ID_PROPERTY);
		if (trialID == null || trialID.trim().length() == 0)
		{
			throw new WebAppRuntimeException("The trial ID (" + TRIAL_ID_PROPERTY + ") is missing: run com.valvatia.webapp.util.SetTimeStamp to install one.");
		}
		long installTime;
		try
		{
			installTime = Long.parseLong(trialID.trim());
		}
		catch (NumberFormatException e)
		{
			throw new WebAppRuntimeException("The trial ID (" + TRIAL_ID_PROPERTY + ") is not readable.");
		}
		long now = System.currentTimeMillis();
		if (installTime > now)
		{
			throw new WebAppRuntimeException("The trial ID (" + TRIAL_ID_PROPERTY + ") lies in the future.");
		}
		if (now - installTime > TRIAL_MILLIS)
		{
			throw new WebAppRuntimeException("The trial period of " + TRIAL_DAYS + " days has expired.");
		}
	}
}
