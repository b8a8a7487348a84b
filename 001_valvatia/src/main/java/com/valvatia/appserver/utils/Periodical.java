package com.valvatia.appserver.utils;

/**
 * A <code>Periodical</code> must implement the <code>periodicCall</code> method, which is called
 * periodically when used by a Periodic object.
 *
 * @see Periodic
 *
 */

public interface Periodical {

    /**
     * Called repeatedly on a background thread. Periodic stops its thread on an exception, while
     * PeriodicExecution logs it and keeps scheduling.
     */
    public void periodicCall() throws Exception;
    
}
