/*
 * Checked open-failure exception with error code 1. Its messages start with the prefix built
 * below.
 */
package com.melnenex.ystream.exception;

import com.melnenex.ystream.annotate.Public;

@Public
public final class YstreamOpenException extends YstreamException {

    private static final long serialVersionUID = 1L;

    private static final int ERROR_CODE = ErrorCode.getErrorCode(YstreamOpenException.class);
    /**
     * Code 1 gives "Ystream-0001 Open failed: ", and the caller's text follows it.
     */
    private static final String MSG = String.format("%s%04d Open failed: ", ErrorCode.ERROR_CODE_PREFIX, ERROR_CODE);

    public YstreamOpenException(String message) {
        super(MSG + message);
    }

    public YstreamOpenException(String message, Throwable cause) {
        super(MSG + message, cause);
    }

    public YstreamOpenException(Throwable cause) {
        // The message is the prefix alone, without the cause's text.
        super(MSG, cause);
    }
}
