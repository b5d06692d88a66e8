package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

/**
 * Common type for the begin, commit, savepoint and rollback-to-savepoint records, which all share
 * LcrType.YSTREAM_XACT and are told apart only by getXactType.
 */
@Public
public interface YstreamXactInterface extends YstreamLcrInterface {
    /**
     * Get the type of transaction.
     *
     * @return transaction type
     */
    XactType getXactType();
}
