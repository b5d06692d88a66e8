/*
 * Unchecked exception with code 100, which ErrorCode itself throws when a class has no code. Its
 * own static lookup succeeds because the class is listed.
 */
package com.melnenex.ystream.exception;

import com.melnenex.ystream.annotate.Public;

@Public
public class YstreamUnexpectedException extends YstreamRuntimeException {

    private static final long serialVersionUID = 1L;

    private static final int ERROR_CODE = ErrorCode.getErrorCode(YstreamUnexpectedException.class);
    /**
     * Code 100 formats as "Ystream-0100 Unexpected exceptions: ".
     */
    private static final String MSG = String.format("%s%04d Unexpected exceptions: ", ErrorCode.ERROR_CODE_PREFIX, ERROR_CODE);

    public YstreamUnexpectedException(String message) {
        super(MSG + message);
    }

    public YstreamUnexpectedException(String message, Throwable cause) {
        super(MSG + message, cause);
    }

    public YstreamUnexpectedException(Throwable cause) {
        // The message is the prefix alone, without the cause's text.
        super(MSG, cause);
    }
}
