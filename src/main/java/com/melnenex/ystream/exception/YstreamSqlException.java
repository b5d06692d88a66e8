/*
 * Checked exception with error code 6. It is not final, and each message starts with the prefix
 * built below.
 */
package com.melnenex.ystream.exception;

import com.melnenex.ystream.annotate.Public;

@Public
public class YstreamSqlException extends YstreamException {

    private static final long serialVersionUID = 1L;

    private static final int ERROR_CODE = ErrorCode.getErrorCode(YstreamSqlException.class);
    /**
     * Code 6 formats as "Ystream-0006 SQLException: ".
     */
    private static final String MSG = String.format("%s%04d SQLException: ", ErrorCode.ERROR_CODE_PREFIX, ERROR_CODE);

    public YstreamSqlException(String message) {
        super(MSG + message);
    }

    public YstreamSqlException(String message, Throwable cause) {
        super(MSG + message, cause);
    }

    public YstreamSqlException(Throwable cause) {
        // The message is the prefix alone, without the cause's text.
        super(MSG, cause);
    }
}
