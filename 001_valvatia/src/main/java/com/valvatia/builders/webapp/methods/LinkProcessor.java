/*
 * Contract for one string-to-string transformation applied to a link.
 */
package com.valvatia.builders.webapp.methods;

public interface  LinkProcessor
{
    /**
     * Declared to throw Exception, so callers must catch or propagate any checked exception.
     */
    public abstract String processLink(String link)
        throws Exception;
}
