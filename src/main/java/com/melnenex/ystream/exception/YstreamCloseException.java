/*
 * Checked close-failure exception with error code 3. Every message starts with the prefix built
 * below.
 */
package com.melnenex.ystream.exception;

import com.melnenex.ystream.annotate.Public;

@Public
public final class YstreamCloseException extends YstreamException {

    private static final long serialVersionUID = 1L;

    private static final int ERROR_CODE = ErrorCode.getErrorCode(YstreamCloseException.class);
    /**
     * With code 3 this gives "Ystream-0003 Close failed: ", and the caller's message is appended
     * to it.
     */
    private static final String MSG = String.format("%s%04d Close failed: ", ErrorCode.ERROR_CODE_PREFIX, ERROR_CODE);

    public YstreamCloseException(String message) {
        super(MSG + message);
    }

    public YstreamCloseException(String message, Throwable cause) {
        super(MSG + message, cause);
    }

    public YstreamCloseException(Throwable cause) {
        // The message is the prefix alone and does not include the cause's text.
        super(MSG, cause);
    }
}
