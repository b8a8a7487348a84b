package com.valvatia.generation;

/**
 * Takes the same initialize and phaseComplete calls as GenHandler, but it is initialized per
 * container rather than per builder call.
 */
public interface DomainHandler
{
    /** Runtime initialization of the domain object */

    public void initialize(GenContext context, GenContainer container);

    /** Used to mark the completion of a particular generation phase */

    public void phaseComplete(String phase, boolean errors);
}
