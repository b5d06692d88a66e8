package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

/**
 * Interface that provides a way to get transaction id.
 */
@Public
public interface TransactionInterface {
    /**
     * Zero marks a missing transaction id, so a real one is expected to be nonzero.
     */
    int TRANSACTION_ID_UNSET = 0;

    /**
     * Get the transaction id.
     *
     * @return the unique identifier of transaction.
     */
    int getTransactionId();
}
