/*
 * Checked exception with error code 7. It is not final, so other classes may extend it.
 */
package com.melnenex.ystream.exception;

public class YstreamIoException extends YstreamException {

    private static final long serialVersionUID = 1L;

    private static final int ERROR_CODE = ErrorCode.getErrorCode(YstreamIoException.class);
    /**
     * Code 7 formats as "Ystream-0007 " followed by the label.
     */
    private static final String MSG = String.format("%s%04d SQLException: ", ErrorCode.ERROR_CODE_PREFIX, ERROR_CODE);

    public YstreamIoException(String message) {
        super(MSG + message);
    }

    public YstreamIoException(String message, Throwable cause) {
        super(MSG + message, cause);
    }

    public YstreamIoException(Throwable cause) {
        // The message is the prefix alone, without the cause's text.
        super(MSG, cause);
    }
}
