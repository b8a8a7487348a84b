package com.valvatia.xml.core;

import com.valvatia.xml.XMLException;

/**
 * Interface for a ObjectWalker.
 * <p>
 * <b>THIS INTERFACE IS NOT THREAD SAFE -- DO NOT SHARE INSTANCES OF THIS INTERFACE BETWEEN THREADS</b>
 */
public interface ObjectWalker extends SAXProducer {

	/**
	 * Walks the object and generates SAX events on the object.
	 * 
	 * @param object
	 *            The object to walk.
	 * 
	 * @exception XMLException
	 *                If an exception occurs while generating SAX events
	 *                on the object.
	 */
	public void walk(Object object)
			throws XMLException;
}
