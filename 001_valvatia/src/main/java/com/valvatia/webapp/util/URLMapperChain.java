package com.valvatia.webapp.util;

/**
 * URLMapperChain - URLMapperChain is an optional interface that is implemented by any URLMapper
 * implementation that supports a chain of previous URLMappers. The purpose of this chain of
 * URLMappers is to allow a URLMapper implementation to selectively "inherit" some of it's methods
 * from a previous URLMapper in the chain.
 * 
 */
public interface URLMapperChain {

	/**
	 * Returns the previous URLMapper in the chain of URLMappers. This method is allowed to return
	 * <code>null</code> if there is no previous URLMapper in the chain.
	 * 
	 * @return the previous URLMapper in the chain, or null if there was none.
	 */
	public URLMapper getPreviousURLMapper();

	/**
	 * Sets the previoius URLMapper in the chain. This method must be called in order
	 * for a previous URLMapper to be inherited by a URLMapper implementation.
	 * 
	 * @param previousURLMapper the previous URLMapper in the chain
	 */
	public void setPreviousURLMapper(URLMapper previousURLMapper);
	
}
