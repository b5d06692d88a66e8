/*
 * Checked exception with error code 5. Its message is a fixed code prefix followed by the caller's
 * text.
 */
package com.melnenex.ystream.exception;

public final class YstreamCheckpointException extends YstreamException {

    private static final long serialVersionUID = 1L;

    private static final int ERROR_CODE = ErrorCode.getErrorCode(YstreamCheckpointException.class);
    /**
     * Built once per class: code 5 with %04d gives "Ystream-0005 " followed by the label.
     */
    private static final String MSG = String.format("%s%04d Recover failed: ", ErrorCode.ERROR_CODE_PREFIX, ERROR_CODE);

    public YstreamCheckpointException(String message) {
        super(MSG + message);
    }

    public YstreamCheckpointException(String message, Throwable cause) {
        super(MSG + message, cause);
    }

    public YstreamCheckpointException(Throwable cause) {
        // The message is the prefix alone; the cause's text is not copied into it.
        super(MSG, cause);
    }
}
