/*
 * Maps each exception class in this package to a numeric error code, which the exception classes
 * turn into their message prefix. Codes 1 to 7 go to subclasses of YstreamException, and codes 100
 * to 102 go to subclasses of YstreamRuntimeException.
 */
package com.melnenex.ystream.exception;

import com.melnenex.ystream.annotate.Public;

@Public
enum ErrorCode {

    YstreamOpenExceptionType(YstreamOpenException.class, 1),
    YstreamLinkExceptionType(YstreamLinkException.class, 2),
    YstreamCloseExceptionType(YstreamCloseException.class, 3),
    YstreamRecoverExceptionType(YstreamRecoverException.class, 4),
    YstreamCheckpointException(YstreamCheckpointException.class, 5),
    YstreamSqlException(YstreamSqlException.class, 6),
    YstreamIoException(YstreamIoException.class, 7),

    YstreamUnexpectedExceptionType(YstreamUnexpectedException.class, 100),
    YstreamIllegalArgumentException(YstreamIllegalArgumentException.class, 101),
    YstreamUnsupportedOperationException(YstreamUnsupportedOperationException.class, 102);

    public static final String ERROR_CODE_PREFIX = "Ystream-";
    /**
     * Cached once because values() returns a fresh array copy on every call.
     */
    private static final ErrorCode[] ERROR_CODES = ErrorCode.values();
    private final Class<? extends Exception> clazz;
    private final int code;

    ErrorCode(Class<? extends Exception> clazz, int code) {
        this.clazz = clazz;
        this.code = code;
    }

    /**
     * Linear scan that matches by exact class equality, so a subclass of a listed class finds
     * nothing. Each exception class calls this from its static initializer, so a class missing
     * from this enum throws here and fails to initialize.
     */
    static int getErrorCode(Class<? extends Exception> e) {
        for (ErrorCode errorCode : ERROR_CODES) {
            if (errorCode.getClazz().equals(e)) {
                return errorCode.getCode();
            }
        }
        throw new YstreamUnexpectedException("error code not define.");
    }

    private Class<? extends Exception> getClazz() {
        return clazz;
    }

    private int getCode() {
        return code;
    }
}
