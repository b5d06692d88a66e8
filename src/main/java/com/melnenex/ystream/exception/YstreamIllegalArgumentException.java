/*
 * Unchecked exception with code 101. Column's constructor checks use it to reject negative values,
 * and its messages start with the prefix built below.
 */
package com.melnenex.ystream.exception;

import com.melnenex.ystream.annotate.Public;

@Public
public final class YstreamIllegalArgumentException extends YstreamRuntimeException {

    private static final long serialVersionUID = 1L;

    private static final int ERROR_CODE = ErrorCode.getErrorCode(YstreamIllegalArgumentException.class);
    /**
     * Code 101 formats as "Ystream-0101 IllegalArgument: ", because %04d pads to four digits.
     */
    private static final String MSG = String.format("%s%04d IllegalArgument: ", ErrorCode.ERROR_CODE_PREFIX, ERROR_CODE);

    public YstreamIllegalArgumentException(String message) {
        super(MSG + message);
    }

    public YstreamIllegalArgumentException(String message, Throwable cause) {
        super(MSG + message, cause);
    }

    public YstreamIllegalArgumentException(Throwable cause) {
        // The message is the prefix alone, without the cause's text.
        super(MSG, cause);
    }
}
