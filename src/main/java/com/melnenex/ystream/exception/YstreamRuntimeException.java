/*
 * Abstract unchecked base. Its two constructors are package-private, so only classes in this
 * package can extend it, and it has no no-arg or cause-only form.
 */
package com.melnenex.ystream.exception;

import com.melnenex.ystream.annotate.Internal;

/**
 * Unchecked exception.
 */
@Internal
public abstract class YstreamRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    YstreamRuntimeException(String message) {
        super(message);
    }

    YstreamRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
