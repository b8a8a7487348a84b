package com.valvatia.profiles;

import java.io.File;

/**
 * This is a differentiated version of the FileStorageHandler. The differences are:
 * First, it does not cache the storage directory.  Instead, it retrieves the path
 * from the Environment with each request.
 * <p>
 * Second, the PACKAGING_DIR is ignored.  That path should always reflect the same
 * location as the STORAGE_DIR
 */
public class MultiPathFileStorageHandler extends FileStorageHandler
{
	/**
	 * Our primary difference: do not cache it. Look it up each time.
	 */
	protected File getCachedStorageDirectory() 
	{
		// Always null, so no cached storage directory is ever reported to the base class.
		return null;
	}
	
	/**
	 * Our primary difference: do not cache it. Look it up each time.
	 */
	protected void setCachedStorageDirectory(File directory) 
	{
		// Do nothing.
	}
	
	/**
	 * Our secondary difference: never return an override. 
	 */
	protected String getPackagingDirOverride()
	{
		// Always null, so no packaging directory override is ever supplied.
		return null;
	}
}
