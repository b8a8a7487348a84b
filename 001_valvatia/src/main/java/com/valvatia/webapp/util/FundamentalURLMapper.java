package com.valvatia.webapp.util;

/**
 * Marker interface for WebAppURLMappers that act as the master mapper
 *  of a chain.
 *  
 * Derived mappers inherit from ExtendedWebAppURLMapper and those that
 *  want to be "in a chain" can simply implement the URLMapperChain
 *  interface; when searching for the master mapper, the chain stops
 *  at a mapper that implements this interface.
 * 
 * This interface is NOT implemented by InnerActionURLMapper.
 */
public interface FundamentalURLMapper
{	// a default interface of 'just to-distinguish' mappers for a WebApp
}
