package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

@Public
public enum LcrType {
    /**
     * These constants carry no explicit codes, so their order is their ordinal and reordering them
     * changes each ordinal.
     */
    YSTREAM_METADATA,

    /**
     * ddl operations info
     */
    YSTREAM_DDL,

    /**
     * dml operations info
     */
    YSTREAM_DML,

    YSTREAM_CHUNK,

    YSTREAM_XACT,

    /**
     * seq hwm info for client
     */
    YSTREAM_SEQ_HWM

}
