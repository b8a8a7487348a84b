package com.valvatia.generation;

import com.valvatia.util.IXml;

/**
 * Main interface used to convert one builder call to another
 * builder def.
 */
public interface BuilderCallConverter 
{
    /**
     * BuilderCallConverterManager calls this with the whole mapping element, copy children
     * included, before the converter is registered and before any convert.
     */
    void configure(IXml configData);
    
    /** 
     * Converts the builder call to the given builder def.
     * 
     * @param bc the original builder call
     * @param toDefID the ID of the builder def to convert to
     */
    public void convert(BuilderCall bc, String toDefID);

}
