package com.valvatia.util;

/**
 * Interface that any system tracing implementation should use.
 */
public interface SystemTrace {
    /**
     * Trace type codes passed to append. The values are not contiguous.
     */
    static final int MODEL = 1;
    static final int METHOD = 3;
    static final int PAGE = 4;


    static final int REGEN = 9;
    static final int COMPILE = 10;
    static final int INSTANTIATE = 11;
    /** Ends the trace. */
    public void endTrace();

    /** Appends the text for the given trace type. */
    public SystemTrace append(int traceType, String str1);
    
    public void setModelName(String modelName);
    
    public void enableTracing();
    
    public void addDebugText(String text);
}
