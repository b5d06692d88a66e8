/*
 * Checked exception with error code 2, whose messages start with a fixed prefix and then the
 * caller's text.
 */
package com.melnenex.ystream.exception;

import com.melnenex.ystream.annotate.Public;

@Public
public final class YstreamLinkException extends YstreamException {

    private static final long serialVersionUID = 1L;

    private static final int ERROR_CODE = ErrorCode.getErrorCode(YstreamLinkException.class);
    /**
     * Code 2 formats as "Ystream-0002 " followed by the label.
     */
    private static final String MSG = String.format("%s%04d YstreamLinkException failed: ", ErrorCode.ERROR_CODE_PREFIX, ERROR_CODE);

    public YstreamLinkException(String message) {
        super(MSG + message);
    }

    public YstreamLinkException(String message, Throwable cause) {
        super(MSG + message, cause);
    }

    public YstreamLinkException(Throwable cause) {
        // The message is the prefix alone, without the cause's text.
        super(MSG, cause);
    }
}
