/*
 * Runtime exception that wraps another throwable and reports through it. Constructors that take a
 * target call unwrapException, which follows nested WrappedException and InvocationTargetException
 * targets down to the innermost cause and adopts any property map found on the way. getMessage,
 * toString and the printStackTrace overloads then describe that innermost target. getProperty and
 * putProperty give a lazily created key-value map that travels with the exception.
 */
package com.valvatia.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Exception wrapper base class.
 */

public class WrappedException extends RuntimeException {
    /**
     * Shared by reference with a wrapped WrappedException that has properties, so a put on either
     * one is seen by both.
     */
    private Map properties = null;
    protected Throwable target = null;

    /**
     * Creates an exception with the given message and no target.
     */
    public WrappedException(String msg) {
        super(msg);
    }

    public WrappedException(Throwable target) {
        this(target, null);
    }

    public WrappedException(Throwable target, String msg) {
        super(msg == null ? target.getMessage() : msg);

        this.target = target;

        unwrapException(target);
    }

    /**
     * Recurses one level per wrapper: for W1 wrapping W2 wrapping an IOException, target ends as
     * the IOException, and a property map on W2 replaces one taken from W1, so the deepest
     * non-null map wins.
     */
    protected void unwrapException(Throwable target) {
        Throwable ex = null;

        if (target instanceof WrappedException) {
            ex = ((WrappedException) target).getTargetException();

            if (ex != null) {
                this.target = ex;
            }

            if (((WrappedException) target).properties != null) {
                properties = ((WrappedException) target).properties;
            }

        } else if (target instanceof InvocationTargetException) {
            ex = ((InvocationTargetException) target).getTargetException();

            if (ex != null) {
                this.target = ex;
            }
        }

        if (ex != null) {
            unwrapException(ex);
        }
    }

    public Throwable getTargetException() {
        return target;
    }

    public void printStackTrace() {
        printStackTrace(System.err);
    }

    public void printStackTrace(PrintStream ps) {
        // Holding the stream lock keeps the printed trace together when other threads print to the
        // same stream.
        synchronized (ps) {
            if (target != null) {
                target.printStackTrace(ps);
            } else {
                super.printStackTrace(ps);
            }
        }
    }

    public void printStackTrace(PrintWriter pw) {
        synchronized (pw) {
            if (target != null) {
                target.printStackTrace(pw);
            } else {
                super.printStackTrace(pw);
            }
        }
    }

    public String toString() {
        String result = super.toString();

        if (target != null) {
            result = result
                    + " "
                    + StringUtil
                            .printf(
                                    Messages.getString("WrappedException.0"), //$NON-NLS-1$
                                    target);
        }

        return result;
    }

    /**
     * Falls back from the given message to the target's message, and if that is null or empty, to
     * the target's class name.
     */
    public String getMessage() {
        if (target != null) {
            String msg = super.getMessage();

            if (msg == null) {
                msg = target.getMessage();
            }

            if (msg == null || msg.length() == 0) {
                msg = target.getClass().getName();
            }

            return msg;
        } else {
            return super.getMessage();
        }
    }

    public Object getProperty(String key) {
        if (properties == null) {
            return null;
        }

        return properties.get(key);
    }

    public void putProperty(String key, Object value) {
        if (properties == null) {
            properties = new Hashtable();
        }

        properties.put(key, value);
    }
}
// EOF
