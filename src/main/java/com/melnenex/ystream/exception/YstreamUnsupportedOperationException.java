/*
 * Unchecked exception with code 102. It is not final, and its messages start with the prefix built
 * below.
 */
package com.melnenex.ystream.exception;

import com.melnenex.ystream.annotate.Public;

@Public
public class YstreamUnsupportedOperationException extends YstreamRuntimeException {

    private static final long serialVersionUID = 1L;

    private static final int ERROR_CODE = ErrorCode.getErrorCode(YstreamUnsupportedOperationException.class);
    /**
     * Code 102 formats as "Ystream-0102 UnsupportedOperation: ", and the caller's text is appended
     * to it.
     */
    private static final String MSG = String.format("%s%04d UnsupportedOperation: ", ErrorCode.ERROR_CODE_PREFIX, ERROR_CODE);

    public YstreamUnsupportedOperationException(String message) {
        super(MSG + message);
    }

    public YstreamUnsupportedOperationException(String message, Throwable cause) {
        super(MSG + message, cause);
    }

    public YstreamUnsupportedOperationException(Throwable cause) {
        // The message is the prefix alone, without the cause's text.
        super(MSG, cause);
    }
}
