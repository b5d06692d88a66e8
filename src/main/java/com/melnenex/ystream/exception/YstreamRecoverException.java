/*
 * Checked recovery-failure exception with error code 4. Each message starts with the fixed prefix
 * built below.
 */
package com.melnenex.ystream.exception;

import com.melnenex.ystream.annotate.Public;

@Public
public final class YstreamRecoverException extends YstreamException {

    private static final long serialVersionUID = 1L;

    private static final int ERROR_CODE = ErrorCode.getErrorCode(YstreamRecoverException.class);
    /**
     * Code 4 gives "Ystream-0004 Recover failed: " plus the caller's text.
     */
    private static final String MSG = String.format("%s%04d Recover failed: ", ErrorCode.ERROR_CODE_PREFIX, ERROR_CODE);

    public YstreamRecoverException(String message) {
        super(MSG + message);
    }

    public YstreamRecoverException(String message, Throwable cause) {
        super(MSG + message, cause);
    }

    public YstreamRecoverException(Throwable cause) {
        // The message is the prefix alone, without the cause's text.
        super(MSG, cause);
    }
}
