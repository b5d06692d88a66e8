package com.melnenex.ystream.result;

import com.melnenex.ystream.annotate.Public;

@Public
public interface YstreamBeginInterface extends YstreamXactInterface {
    /**
     * Whether the transaction is a big transaction;
     * when BigTransaction is true, means only part of this transaction can be received in Ystream,
     * Or it means all lcr for this transaction has been pushed into Ystream.
     *
     * @return true or false
     */
    boolean isBigTransaction();

    /**
     * Whether the transaction is a empty transaction
     *
     * @return true or false
     */
    boolean isEmptyTransaction();

    /**
     * Get the lfn of the transaction
     *
     * @return the lfn
     */
    long getLfn();
}
