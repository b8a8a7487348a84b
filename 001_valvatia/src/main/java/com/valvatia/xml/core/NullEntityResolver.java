package com.valvatia.xml.core;

import java.io.ByteArrayInputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 *
 * An entity resolver that doesn't go get the DTD.
 * 
 */
public class NullEntityResolver implements EntityResolver {

    static final byte[] bs = "".getBytes(); //$NON-NLS-1$
    
    /**
     * Every entity, including an external DTD, resolves to an empty stream, so nothing is fetched
     * and anything it would define is absent.
     */
    public InputSource resolveEntity(String publicId, String systemId) {

        // just return an empty stream no matter what the entity
        return new InputSource(new ByteArrayInputStream(bs));
    }
    
}
