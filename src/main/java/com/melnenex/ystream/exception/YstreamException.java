/*
 * Abstract checked base that adds no state. Each protected constructor passes its arguments
 * unchanged to the matching Exception constructor, so only subclasses can create instances.
 */
package com.melnenex.ystream.exception;

import com.melnenex.ystream.annotate.Public;

/**
 * Checked exception.
 */
@Public
public abstract class YstreamException extends Exception {

    private static final long serialVersionUID = 1L;

    protected YstreamException() {
        super();
    }

    protected YstreamException(String message) {
        super(message);
    }

    protected YstreamException(String message, Throwable cause) {
        super(message, cause);
    }

    protected YstreamException(Throwable cause) {
        super(cause);
    }

    /**
     * Lets a subclass turn off suppression or stack-trace capture through Exception's
     * four-argument constructor.
     */
    protected YstreamException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
