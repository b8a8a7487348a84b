/*
 * Holds one cached generation result with its source and optional profile data, plus a use count
 * and a last-use time.
 */
package com.valvatia.common;

import com.valvatia.generation.GenerationSource;
import com.valvatia.model.IProfileData;

class CacheEntry
{
	int           useCount;
	long          lastUsedTimeStamp;
	GenerationSource   template;
	Object        regenResult;
	IProfileData profileData;
	
	CacheEntry( GenerationSource template, Object regenResult )
	{
		this.template = template;
		this.regenResult = regenResult;
		// Stamped at creation, so a new entry starts as the most recently used one.
		this.lastUsedTimeStamp = System.currentTimeMillis();
	}

	CacheEntry( GenerationSource template, Object regenResult, IProfileData profileData )
	{
		this( template, regenResult );
		this.profileData = profileData;
	}
} // CacheEntry
