/*
 * Checked exception base that keeps its cause in its own public field. When its stack trace is
 * printed to a stream or a writer, it prints its own trace and then the cause's trace. The
 * cause-only constructor uses the cause's toString as the message, or null when there is no cause.
 */
package com.braberix.util;

import java.io.PrintStream;
import java.io.PrintWriter;

public abstract class ChainedException extends Exception {
    /**
     * Only the printStackTrace overrides below read this field.
     */
    public final Throwable cause;

    public ChainedException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }
    
    public ChainedException(String message) {
        this(message, null);
    }
    
    public ChainedException(Throwable cause) {
        this(cause != null ? cause.toString() : null, cause);
    }
    
    public ChainedException() {
        this(null, null);
    }
    
    @Override
    public void printStackTrace(PrintStream out) {
        super.printStackTrace(out);
        if (cause != null) {
            cause.printStackTrace(out);
        }
    }

    @Override
    public void printStackTrace(PrintWriter out) {
        super.printStackTrace(out);
        if (cause != null) {
            cause.printStackTrace(out);
        }
    }
    
}
