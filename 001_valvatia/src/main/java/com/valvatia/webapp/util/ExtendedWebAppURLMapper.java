package com.valvatia.webapp.util;

/**
 * Extended WebAppURLMapper functionality and methods for use when 
 *  implementing the URLMapperChain interface.
 * 
 * A class that implements URLMapperChain should extend this abstract
 *  class.
 *  
 * This abstract class takes care of many of the setup issues
 *  regarding correctly building a chain of URLMapperChains and
 *  determining the link to the "master" URLMapper so that the
 *  methods getURL, getStaticContentURL and addQueryParameter
 *  call that master mapper.
 */
public abstract class ExtendedWebAppURLMapper extends WebAppURLMapper 
{
	protected URLMapper previousMapper = null;

	/**
	 * Returns this when this mapper is not a URLMapperChain or has no previous mapper. Previous
	 * links must not form a cycle, or this loop never ends.
	 */
	protected URLMapper getMasterMapper()
	{
		// the master WebAppURLMapper is the first in the chain that is one of these motifs:
		// 		1. no previous mapper OR 2. the previous mapper is NOT a URLMapperChain OR 
		// 		3. implements the FundamentalURLMapper interface

		URLMapper masterMapper = this;

		while (true) 
		{
			if (masterMapper instanceof URLMapperChain) 
			{
				URLMapper prev = ((URLMapperChain) masterMapper).getPreviousURLMapper();

				if (prev == null) 
					break;

				masterMapper = prev;

				// Checked only after stepping back, so this mapper being a FundamentalURLMapper
				// does not stop the walk.
				if (masterMapper instanceof FundamentalURLMapper) {
					break;
				}
		
			} 
			else 
			{
				break;
			}
	
		}

		return masterMapper;
	}

    /**
     * Retrieves the previous URLMapper in this chain
	 * 
     */
    public URLMapper getPreviousURLMapper() 
    {
        return previousMapper;
    }
    
    /**
     * Sets the previous URLMapper in this chain to the given param
     * @param prev the previous mapper in this chain of URLMappers
     */
    public void setPreviousURLMapper(URLMapper prev)
    {
        previousMapper = prev;
    }

}
